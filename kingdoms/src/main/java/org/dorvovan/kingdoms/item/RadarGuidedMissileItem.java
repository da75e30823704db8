/*
 * Fires a one-shot strike at a contact tracked by the radar of the player's nation. On the server,
 * use checks in turn that the player belongs to a nation, that RadarNetworkService finds a tracked
 * contact from the player's position, and that the contact is a war target. Any failed check sends
 * an action-bar message and returns fail without using up the item. A successful strike explodes
 * at the contact's position, alerts the contact's nation and consumes one item outside creative
 * mode.
 */
package org.dorvovan.kingdoms.item;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.NationalAlert;
import org.dorvovan.kingdoms.nation.RadarNetworkService;

public class RadarGuidedMissileItem extends Item {
    public RadarGuidedMissileItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) return InteractionResultHolder.sidedSuccess(stack, true);

        // The pattern bindings give the server-only types the nation, radar and explosion calls
        // below need; if either check fails the use fails.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.fail(stack);
        }
        Optional<Nation> nation = NationManager.getNationForPlayer(serverPlayer.getUUID());
        if (nation.isEmpty()) {
            serverPlayer.displayClientMessage(Component.translatable("chat.kingdoms.missile_no_nation"), true);
            return InteractionResultHolder.fail(stack);
        }

        Optional<RadarNetworkService.TrackedContact> tracked = RadarNetworkService.findTrackedContact(serverLevel, nation.get().getId(), serverPlayer.blockPosition());
        if (tracked.isEmpty()) {
            serverPlayer.displayClientMessage(Component.translatable("chat.kingdoms.missile_no_contact"), true);
            return InteractionResultHolder.fail(stack);
        }

        Entity target = tracked.get().contact();
        if (!RadarNetworkService.isWarTarget(nation.get().getId(), target)) {
            serverPlayer.displayClientMessage(Component.translatable("chat.kingdoms.missile_no_war_target"), true);
            return InteractionResultHolder.fail(stack);
        }

        // The explosion is credited to the player as its source, has power 3.5, starts no fire and
        // uses block interaction, so it can break blocks.
        serverLevel.explode(serverPlayer, target.getX(), target.getY(), target.getZ(), 3.5F, false, Level.ExplosionInteraction.BLOCK);

        String targetNation = RadarNetworkService.contactNationId(target);
        // A contact with no nation id is still struck, but no alert is raised.
        if (!targetNation.isEmpty()) {
            // The alert goes to the target nation with CRITICAL severity; its id string combines
            // the attacking nation's id and the target's UUID.
            NationManager.raiseAlert(
                targetNation,
                NationalAlert.Severity.CRITICAL,
                "MISSILE",
                "INCOMING MISSILE STRIKE",
                nation.get().getName() + " launched a radar-guided strike at " + RadarNetworkService.contactName(target),
                serverLevel.dimension().location().toString(),
                target.blockPosition(),
                "missile:" + nation.get().getId() + ":" + target.getUUID(),
                10_000L
            );
        }

        serverPlayer.displayClientMessage(Component.translatable("chat.kingdoms.missile_launched", RadarNetworkService.contactName(target)), true);
        // instabuild is the creative flag, so creative players keep the missile; only this success
        // path consumes it.
        if (!serverPlayer.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }
}
