package org.dorvovan.kingdoms.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.dorvovan.kingdoms.factory.BaseFactoryBlockEntity;

/**
 * Exposed API for factory structures.
 * Provides API calls to register custom factory types and query facility state.
 */
public interface FactoryAPI {

    /**
     * Registers a custom factory controller type with its block entity class.
     * @param factoryTypeId The resource location ID of the factory.
     * @param factoryTileClass The corresponding block entity class.
     */
    void registerFactoryType(ResourceLocation factoryTypeId, Class<?> factoryTileClass);

    /**
     * Retrieves structural integrity of a facility.
     * @param level The level.
     * @param controllerPos The multiblock master controller position.
     * @return Structural integrity of the facility. Returns 0.0 if the facility does not exist.
     */
    float getFacilityIntegrity(Level level, BlockPos controllerPos);

    /**
     * Checks if a facility is currently operational.
     */
    boolean isFacilityOperational(Level level, BlockPos controllerPos);

    /**
     * Returns the global API singleton.
     */
    static FactoryAPI getInstance() {
        // Same holder pattern as BlueprintAPI. A null INSTANCE is replaced with a fresh
        // FactoryAPIImpl.
        if (InstanceHolder.INSTANCE == null) {
            InstanceHolder.INSTANCE = new FactoryAPIImpl();
        }
        return InstanceHolder.INSTANCE;
    }

    /**
     * Singleton holder.
     */
    class InstanceHolder {
        public static FactoryAPI INSTANCE = new FactoryAPIImpl();
    }

    /**
     * Core implementation of factory APIs.
     */
    class FactoryAPIImpl implements FactoryAPI {
        /**
         * Registering the same factory type ID again overwrites the class stored for it.
         */
        private final Map<ResourceLocation, Class<?>> factoryRegistry = new ConcurrentHashMap<>();

        @Override
        public void registerFactoryType(ResourceLocation factoryTypeId, Class<?> factoryTileClass) {
            factoryRegistry.put(factoryTypeId, factoryTileClass);
        }

        @Override
        public float getFacilityIntegrity(Level level, BlockPos controllerPos) {
            // A null level, an empty position and a non-factory block entity all give 0.0,
            // matching the contract above.
            if (level == null) return 0.0f;
            BlockEntity be = level.getBlockEntity(controllerPos);
            // Only block entities extending BaseFactoryBlockEntity are recognised. The class map
            // above is not consulted.
            if (be instanceof BaseFactoryBlockEntity factory) {
                return factory.getStructuralIntegrity();
            }
            return 0.0f;
        }

        @Override
        public boolean isFacilityOperational(Level level, BlockPos controllerPos) {
            // Follows the same fallbacks as getFacilityIntegrity, with false in place of 0.0.
            if (level == null) return false;
            BlockEntity be = level.getBlockEntity(controllerPos);
            if (be instanceof BaseFactoryBlockEntity factory) {
                return factory.isOperational();
            }
            return false;
        }
    }
}
