/*
 * Makes radar-guided missiles from 32 scrap and 8 tech fragments, one per queued order, on a
 * 400-step cycle, validated against the kingdoms:missile_factory schematic. Its input check feeds
 * the base class's run decision each tick. The completion hook checks research again and consumes
 * inputs through finishProduction, then removes one queued order only if a missile was actually
 * made.
 */
package org.dorvovan.kingdoms.factory;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.nation.NationManager;

/**
 * Factory that produces radar-guided missiles once the owning nation has researched rocketry.
 */
public class MissileFactoryBlockEntity extends BaseFactoryBlockEntity {
    private static final int SCRAP_PER_MISSILE = 32;
    private static final int FRAGMENTS_PER_MISSILE = 8;

    public MissileFactoryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MISSILE_FACTORY.get(), pos, state);
        // Set in the constructor so updateIntegrity can find the schematic before any load.
        this.schematicId = ResourceLocation.fromNamespaceAndPath("kingdoms", "missile_factory");
    }

    @Override
    protected boolean hasProductionInputs() {
        // All three conditions must hold for the base tick to run and spend energy: an order
        // waiting, rocketry researched by the chunk's owner, and full inputs with room in the
        // output slot.
        return hasQueuedOrders()
                && hasRocketryResearch()
                && canProduce(
                ModItems.RADAR_GUIDED_MISSILE.get(),
                SCRAP_PER_MISSILE,
                FRAGMENTS_PER_MISSILE
        );
    }

    @Override
    protected int getProductionCycleLength() {
        return 400;
    }

    @Override
    protected void onProductionComplete() {
        // Research is checked again at completion because chunk ownership or research can change
        // during the 400 steps. If this fails, the cycle's progress is already lost and the order
        // stays queued.
        if (hasRocketryResearch() && finishProduction(
                ModItems.RADAR_GUIDED_MISSILE.get(),
                SCRAP_PER_MISSILE,
                FRAGMENTS_PER_MISSILE
        )) {
            completeQueuedOrder();
        }
    }

    private boolean hasRocketryResearch() {
        // Off a server level, the factory never counts as researched.
        if (level instanceof ServerLevel serverLevel) {
            String dimension = serverLevel.dimension().location().toString();
            // Chunk owner leads to nation, and nation leads to the rocketry flag. An unclaimed
            // chunk or an unknown nation gives false.
            return NationManager.getNationOwnerOfChunk(dimension, worldPosition.getX() >> 4, worldPosition.getZ() >> 4)
                    .flatMap(NationManager::getNation)
                    .map(n -> n.hasResearched("kingdoms:rocketry"))
                    .orElse(false);
        }
        return false;
    }
}
