/*
 * A reusable machine block. Its block entity factory, block entity type and server ticker are all
 * supplied at construction, so one class serves several machine kinds. Right-clicking opens
 * IndustrialMachineMenu under the given title. When the block is replaced by a different block,
 * the machine drops its stored items.
 */
package org.dorvovan.kingdoms.block;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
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

import org.dorvovan.kingdoms.block.entity.IndustrialMachineBlockEntity;
import org.dorvovan.kingdoms.menu.IndustrialMachineMenu;

public class IndustrialMachineBlock extends Block implements EntityBlock {
    private final Component title;
    /**
     * Builds the block entity. Any IndustrialMachineBlockEntity subclass is accepted.
     */
    private final BiFunction<BlockPos, BlockState, ? extends IndustrialMachineBlockEntity> factory;
    /**
     * This is held as a supplier and resolved only inside getTicker, because a block entity type
     * may not exist yet when the block is constructed.
     */
    private final Supplier<BlockEntityType<?>> type;
    private final BlockEntityTicker<IndustrialMachineBlockEntity> ticker;

    public IndustrialMachineBlock(BlockBehaviour.Properties properties, Component title,
            BiFunction<BlockPos, BlockState, ? extends IndustrialMachineBlockEntity> factory,
            Supplier<BlockEntityType<?>> type, BlockEntityTicker<IndustrialMachineBlockEntity> ticker) {
        super(properties);
        this.title = title;
        this.factory = factory;
        this.type = type;
        this.ticker = ticker;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.apply(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The unchecked cast holds because the ticker is returned only when the requested type
        // equals this block's own type, whose entities come from factory as
        // IndustrialMachineBlockEntity.
        if (level.isClientSide() || type != this.type.get()) return null;
        return (BlockEntityTicker<T>) ticker;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // The position is written to the opening buffer so the client-side menu can locate the
            // same block. The server-side menu receives pos directly.
            serverPlayer.openMenu(new SimpleMenuProvider((id, inv, p) -> new IndustrialMachineMenu(id, inv, pos), title),
                    buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // This runs on both sides and only when the block becomes a different block.
        // dropStoredItems is called before super.onRemove removes the block entity.
        if (state.getBlock() != newState.getBlock() && level.getBlockEntity(pos) instanceof IndustrialMachineBlockEntity machine) {
            machine.dropStoredItems();
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
