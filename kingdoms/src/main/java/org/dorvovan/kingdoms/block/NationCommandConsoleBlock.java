/*
 * A plain block with no block entity. When used on the server, it tells the clicking player's
 * client to open the nation dashboard.
 */
package org.dorvovan.kingdoms.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.network.S2COpenNationDashboardPayload;

public class NationCommandConsoleBlock extends Block {
    public NationCommandConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // The boolean sent is whether the player has no nation. The lookup's isEmpty() gives
            // true for a player who belongs to no nation and false for a member.
            PacketDistributor.sendToPlayer(serverPlayer,
                    new S2COpenNationDashboardPayload(NationManager.getNationForPlayer(serverPlayer.getUUID()).isEmpty()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
