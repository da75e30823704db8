/*
 * A radar block whose block entity is tied to the placing player's nation and ticks only on the
 * server. Using the block reads the block entity's nearest contact and reports it, with its
 * distance, on the action bar.
 */
package org.dorvovan.kingdoms.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.dorvovan.kingdoms.block.entity.RadarStationBlockEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.nation.NationManager;

public class RadarStationBlock extends Block implements EntityBlock {
    public RadarStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarStationBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels and foreign block entity types get no ticker, so the cast to
        // RadarStationBlockEntity only ever sees this block's own entity.
        if (level.isClientSide() || type != ModBlockEntities.RADAR_STATION.get()) return null;
        return (lvl, blockPos, blockState, blockEntity) -> RadarStationBlockEntity.serverTick(lvl, blockPos, blockState, (RadarStationBlockEntity) blockEntity);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Ownership is the placer's nation id and name. A player outside any nation leaves the
        // radar without an owner set by this method.
        if (!level.isClientSide() && placer instanceof Player player && level.getBlockEntity(pos) instanceof RadarStationBlockEntity radar) {
            NationManager.getNationForPlayer(player.getUUID()).ifPresent(nation ->
                    radar.setOwningNation(nation.getId(), nation.getName()));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof RadarStationBlockEntity radar) {
            // An empty contact name means nothing was found. Otherwise, a contact named Raider at
            // 37 reads "Radar contact: Raider at 37 blocks."
            player.displayClientMessage(Component.literal(radar.getNearestContact().isEmpty()
                    ? "Radar: no hostile contacts."
                    : "Radar contact: " + radar.getNearestContact() + " at " + radar.getNearestContactDistance() + " blocks."), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
