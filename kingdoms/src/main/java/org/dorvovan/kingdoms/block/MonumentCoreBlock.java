/*
 * Defines the monument core block, whose block entity holds capture state and ticks only on the
 * server. An empty-hand right-click on the server asks the core to capture for the player and
 * reports the outcome. It then reports the core's online or offline status, the controlling nation
 * name and the configured radar bonus.
 */
package org.dorvovan.kingdoms.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.block.entity.MonumentCoreBlockEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;

public class MonumentCoreBlock extends Block implements EntityBlock {
    public MonumentCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MonumentCoreBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null on the client and for other block entity types, so serverTick only receives
        // MonumentCoreBlockEntity instances.
        if (level.isClientSide() || type != ModBlockEntities.MONUMENT_CORE.get()) return null;
        return (lvl, blockPos, blockState, blockEntity) -> MonumentCoreBlockEntity.serverTick(lvl, blockPos, blockState, (MonumentCoreBlockEntity) blockEntity);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof MonumentCoreBlockEntity core) {
            // The core's capture result decides the message: a false result is reported as needing
            // a claim, and the status line follows in either case.
            if (core.capture(serverPlayer)) {
                serverPlayer.displayClientMessage(Component.translatable("chat.kingdoms.monument_captured", core.getControllingNationName()), true);
            } else {
                serverPlayer.displayClientMessage(Component.translatable("chat.kingdoms.monument_need_claim"), true);
            }
            String stateKey = core.isActive() ? "chat.kingdoms.monument_online" : "chat.kingdoms.monument_offline";
            serverPlayer.displayClientMessage(Component.translatable("chat.kingdoms.monument_status", Component.translatable(stateKey), core.getControllingNationName(), Config.monumentRadarBonus), true);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the click counts
        // as handled on both sides.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
