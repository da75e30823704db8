/*
 * Item that, when used, has the server send S2COpenNationDashboardPayload(true) to the using
 * player. The use itself neither consumes nor changes the held stack.
 */
package org.dorvovan.kingdoms.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.dorvovan.kingdoms.network.S2COpenNationDashboardPayload;

/** Opens the nation founding wizard; NationManager consumes the charter when the nation is founded. */
public class RoyalCharterItem extends Item {
    public RoyalCharterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only a ServerPlayer receives the packet, so the client-side call sends nothing and just
        // reports success.
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new S2COpenNationDashboardPayload(true));
        }
        // sidedSuccess yields SUCCESS on the client and CONSUME on the server, and the held stack
        // is returned as it is.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}
