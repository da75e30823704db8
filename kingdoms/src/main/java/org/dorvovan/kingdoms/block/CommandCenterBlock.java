/*
 * A factory-style block that claims the block's province for the placing player's nation, but only
 * when NationManager allows an anchor there. When the block is removed, it reports that province's
 * command center as offline. Its block entity ticks only on the server.
 */
package org.dorvovan.kingdoms.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.nation.NationManager;

public class CommandCenterBlock extends UtilityFactoryBlock {
    public CommandCenterBlock(BlockBehaviour.Properties properties) {
        // The menu key and the dashboard title are passed up to UtilityFactoryBlock.
        super(properties, "facility_controller_menu", Component.literal("Command Center Dashboard"));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CommandCenterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels and any other block entity type get no ticker. This is also why the cast
        // to CommandCenterBlockEntity below holds.
        if (level.isClientSide() || type != ModBlockEntities.COMMAND_CENTER.get()) return null;
        return (lvl, blockPos, blockState, blockEntity) -> CommandCenterBlockEntity.serverTick(lvl, blockPos, blockState, (CommandCenterBlockEntity) blockEntity);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // An owner is set only when all of these hold: the code is on the server, the placer is a
        // player, the player belongs to a nation, and the province check passes. In any other case
        // this method sets no owner.
        if (!level.isClientSide() && placer instanceof Player player && level.getBlockEntity(pos) instanceof CommandCenterBlockEntity center) {
            NationManager.getNationForPlayer(player.getUUID()).ifPresent(nation -> {
                // The dimension is passed as its id string, e.g. minecraft:overworld, together
                // with the position.
                if (NationManager.canEstablishCommandCenterAnchor(nation.getId(), level.dimension().location().toString(), pos)) {
                    center.setOwningNation(nation.getId(), nation.getName(), player.getUUID());
                } else {
                    player.displayClientMessage(Component.literal("Another nation already administers this province."), true);
                }
            });
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to a different block counts, so a state change that keeps this block
        // leaves the province online. The block entity is read here, before super.onRemove removes
        // it.
        if (state.getBlock() != newState.getBlock() && !level.isClientSide() && level.getBlockEntity(pos) instanceof CommandCenterBlockEntity center) {
            NationManager.markProvinceCommandCenterOffline(center.getOwningNation(), level.dimension().location().toString(), pos);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
