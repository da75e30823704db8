/*
 * A research laboratory block. It records its placing player as owner and opens ResearchMenu when
 * used. Its block entity ticks on the server. When the block becomes a different block, its item
 * handler is drained into the world through InventoryDropHelper.
 */
package org.dorvovan.kingdoms.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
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
import net.neoforged.neoforge.items.IItemHandler;

import org.dorvovan.kingdoms.block.entity.ResearchLaboratoryBlockEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.menu.ResearchMenu;
import org.dorvovan.kingdoms.util.InventoryDropHelper;

public class ResearchLaboratoryBlock extends Block implements EntityBlock {
    public ResearchLaboratoryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ResearchLaboratoryBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client side and other block entity types get no ticker, so the cast to
        // ResearchLaboratoryBlockEntity always matches.
        if (level.isClientSide() || type != ModBlockEntities.RESEARCH_LABORATORY.get()) return null;
        return (lvl, blockPos, blockState, blockEntity) -> ResearchLaboratoryBlockEntity.serverTick(lvl, blockPos, blockState, (ResearchLaboratoryBlockEntity) blockEntity);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide() && placer instanceof Player player && level.getBlockEntity(pos) instanceof ResearchLaboratoryBlockEntity lab) {
            // The owner is the placing player's UUID, whether or not that player is in a nation.
            // Placers that are not players set no owner.
            lab.setOwner(player.getUUID());
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // The menu title is this block's own name. The position goes into the buffer for the
            // client-side ResearchMenu and is passed directly to the server-side one.
            serverPlayer.openMenu(new SimpleMenuProvider((id, inv, p) -> new ResearchMenu(id, inv, pos), getName()),
                    buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.getBlock() != newState.getBlock() && !level.isClientSide() && level.getBlockEntity(pos) instanceof ResearchLaboratoryBlockEntity lab) {
            // Large stacks leave at most one item stack per slot and call.
            IItemHandler inventory = lab.getItemHandler(null);
            // Slots are drained in order, and the inner loop repeats until the current slot reads
            // empty. For example, 150 items of a 64-stack item take three calls: 64, 64 and 22.
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                while (!inventory.getStackInSlot(slot).isEmpty()) {
                    InventoryDropHelper.dropHandler(level, pos, inventory);
                }
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
