/*
 * Defines the missile factory block. It reuses the access and removal rules of
 * UtilityFactoryBlock, creates a MissileFactoryBlockEntity for each placed block, and runs it
 * through the shared BaseFactoryBlockEntity tick.
 */
package org.dorvovan.kingdoms.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.factory.BaseFactoryBlockEntity;
import org.dorvovan.kingdoms.factory.MissileFactoryBlockEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;

public class MissileFactoryBlock extends UtilityFactoryBlock {
    public MissileFactoryBlock(BlockBehaviour.Properties properties) { super(properties, "facility_controller_menu", Component.literal("Missile Factory Dashboard"));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MissileFactoryBlockEntity(pos, state);
    }

@Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is given on the client or for any other block entity type, so the cast in the
        // lambda below only ever receives missile factory entities on the server.
        if (level.isClientSide() || type != ModBlockEntities.MISSILE_FACTORY.get()) return null;
        return (lvl, blockPos, blockState, blockEntity) -> BaseFactoryBlockEntity.tick(lvl, blockPos, blockState, (MissileFactoryBlockEntity) blockEntity);
    }
}
