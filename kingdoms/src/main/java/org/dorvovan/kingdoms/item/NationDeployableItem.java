/*
 * Item that spawns a mob of the supplied type on top of the clicked block. This happens on the
 * server, and only for a player who belongs to a nation. Turrets and military NPCs record that
 * player as owner, and the stack shrinks by one unless the player builds instantly.
 */
package org.dorvovan.kingdoms.item;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.nation.NationManager;

/** Deploys a nation-owned unit on the clicked block. */
public class NationDeployableItem<T extends Mob> extends Item {
    private final Supplier<EntityType<T>> type;

    public NationDeployableItem(Supplier<EntityType<T>> type, Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // On the client this reports success without acting. A server-side use with no player
        // returns CONSUME but spawns nothing and keeps the stack.
        if (level.isClientSide() || player == null) return InteractionResult.sidedSuccess(level.isClientSide());
        if (NationManager.getNationForPlayer(player.getUUID()).isEmpty()) {
            player.displayClientMessage(Component.literal("You must belong to a nation to deploy units."), true);
            return InteractionResult.FAIL;
        }
        T unit = type.get().create(level);
        // If create yields null, the use fails and the stack is kept.
        if (unit == null) return InteractionResult.FAIL;
        BlockPos pos = context.getClickedPos();
        // The unit is centred on the clicked block's top face: a click on (10, 64, -3) places it
        // at (10.5, 65, -2.5).
        unit.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        // Only these two classes get an owner; any other mob type spawns with no owner set.
        if (unit instanceof TurretEntity turret) {
            turret.setOwner(player.getUUID());
        } else if (unit instanceof MilitaryNpcEntity soldier) {
            soldier.setOwner(player.getUUID());
        }
        level.addFreshEntity(unit);
        if (!player.getAbilities().instabuild) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
