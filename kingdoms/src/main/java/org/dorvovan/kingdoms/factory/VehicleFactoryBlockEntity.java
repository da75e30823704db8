/*
 * Vehicle factory state. The catalog comes from ExternalProductionCatalog.vehicles at the current
 * tier. Both the input check and the completion step rebuild the selected product's output for the
 * owning nation, then pass it with the product's scrap and fragment costs to the base class.
 */
package org.dorvovan.kingdoms.factory;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.integration.ExternalFactoryProduct;
import org.dorvovan.kingdoms.integration.ExternalProductionCatalog;

/**
 * Factory that produces the selected vehicle or vehicle munition (external mod products, else the Kingdoms prototype).
 */
public class VehicleFactoryBlockEntity extends BaseFactoryBlockEntity {
    public VehicleFactoryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VEHICLE_FACTORY.get(), pos, state);
        // This is assigned after super returns, so it replaces whatever the base constructor left
        // in schematicId.
        this.schematicId = ResourceLocation.fromNamespaceAndPath("kingdoms", "vehicle_assembly");
    }

    @Override
    protected List<ExternalFactoryProduct> getProductionCatalog() {
        return ExternalProductionCatalog.vehicles(tier);
    }

    @Override
    protected boolean hasProductionInputs() {
        ExternalFactoryProduct product = getSelectedProduct();
        // Production waits unless an order is queued, a product is selected, and canProduce
        // accepts the output and both costs. A null product ends the check before createOutput
        // runs.
        return hasQueuedOrders() && product != null
                && canProduce(product.createOutput(level, getOwningNationId()), product.scrapCost(), product.fragmentCost());
    }

    @Override
    protected void onProductionComplete() {
        ExternalFactoryProduct product = getSelectedProduct();
        // The queued order completes only when finishProduction reports success; a failed finish
        // leaves the order queued.
        if (product != null && finishProduction(product.createOutput(level, getOwningNationId()), product.scrapCost(), product.fragmentCost())) {
            completeQueuedOrder();
        }
    }
}
