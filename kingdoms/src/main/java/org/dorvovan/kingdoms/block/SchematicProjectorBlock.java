/*
 * A projector block that opens SchematicProjectorMenu when used with anything but a schematic in
 * the main hand. A held schematic falls through to the item instead. Its block entity ticks on the
 * server. When the block becomes a different block, the item in slot 0 is spawned and then
 * dropStoredItems is called.
 */
package org.dorvovan.kingdoms.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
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

import org.dorvovan.kingdoms.block.entity.SchematicProjectorBlockEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.item.SchematicItem;
import org.dorvovan.kingdoms.menu.SchematicProjectorMenu;

public class SchematicProjectorBlock extends Block implements EntityBlock {
    public SchematicProjectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SchematicProjectorBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned on the client or for other types, which keeps the cast to
        // SchematicProjectorBlockEntity valid.
        if (level.isClientSide() || type != ModBlockEntities.SCHEMATIC_PROJECTOR.get()) return null;
        return (lvl, blockPos, blockState, blockEntity) -> SchematicProjectorBlockEntity.serverTick(lvl, blockPos, blockState, (SchematicProjectorBlockEntity) blockEntity);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // A held schematic is loaded by SchematicItem.useOn, which runs only when the block passes.
        if (player.getMainHandItem().getItem() instanceof SchematicItem) return InteractionResult.PASS;
        // The position is written for the client-side menu, while the server-side menu gets pos
        // directly.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider((id, inv, p) -> new SchematicProjectorMenu(id, inv, pos), getName()),
                    buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Slot 0 is spawned at the block center, but only on the server and only when the
        // projector holds something. dropStoredItems is then called on either side. Both steps run
        // before super.onRemove removes the block entity.
        if (state.getBlock() != newState.getBlock() && level.getBlockEntity(pos) instanceof SchematicProjectorBlockEntity projector) {
            if (!level.isClientSide() && !projector.isEmpty()) {
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, projector.removeItemNoUpdate(0)));
            }
            projector.dropStoredItems();
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
