/*
 * A recycler block whose block entity serves as both the menu provider and the inventory. Using
 * the block opens that menu, and the block entity ticks on the server. Breaking the block spawns
 * every non-empty slot as an item entity.
 */
package org.dorvovan.kingdoms.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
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

import org.dorvovan.kingdoms.block.entity.RecyclerBlockEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;

public class RecyclerBlock extends Block implements EntityBlock {
    public RecyclerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RecyclerBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != ModBlockEntities.RECYCLER.get()) return null;
        // No ticker is returned on the client or for other types, which keeps the cast to
        // RecyclerBlockEntity valid.
        return (lvl, blockPos, blockState, blockEntity) -> RecyclerBlockEntity.serverTick(lvl, blockPos, blockState, (RecyclerBlockEntity) blockEntity);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof RecyclerBlockEntity recycler) {
            // The block entity itself is passed to openMenu as the provider. The position is
            // written so the client-side menu can find the same block entity.
            serverPlayer.openMenu(recycler, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.getBlock() != newState.getBlock() && !level.isClientSide() && level.getBlockEntity(pos) instanceof RecyclerBlockEntity recycler) {
            // Each slot is emptied with removeItemNoUpdate before super.onRemove drops the block
            // entity, and empty stacks are skipped. Items spawn at the block's center: pos (10,
            // 64, -3) gives (10.5, 64.5, -2.5).
            for (int slot = 0; slot < recycler.getContainerSize(); slot++) {
                ItemStack stack = recycler.removeItemNoUpdate(slot);
                if (!stack.isEmpty()) {
                    level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
                }
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
