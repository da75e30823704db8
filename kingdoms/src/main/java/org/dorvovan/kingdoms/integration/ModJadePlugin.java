package org.dorvovan.kingdoms.integration;

import org.dorvovan.kingdoms.block.ResearchLaboratoryBlock;
import org.dorvovan.kingdoms.block.entity.ResearchLaboratoryBlockEntity;
import org.dorvovan.kingdoms.block.entity.providers.ResearchLabComponentProvider;
import org.dorvovan.kingdoms.block.entity.providers.ResearchLabDataProvider;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade HUD plugin for custom block tooltips
 * Displays Research Lab configuration
 *
 * @see ResearchLabDataProvider for data collection
 * @see ResearchLabComponentProvider for display rendering
 */
@WailaPlugin
public class ModJadePlugin implements IWailaPlugin {

    /**
     * Server-side data is registered against the block entity class, since the provider reads from
     * the laboratory's block entity.
     */
    @Override
    public void register(IWailaCommonRegistration registration) {
        // Register data provider for Research Laboratory Block Entity
        registration.registerBlockDataProvider(
                ResearchLabDataProvider.INSTANCE,
                ResearchLaboratoryBlockEntity.class
        );
    }

    /**
     * The client HUD component is registered against the block class rather than the block entity
     * class. It only takes effect in registerClient, which runs on the client.
     */
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Register component provider to display data on HUD
        registration.registerBlockComponent(
                ResearchLabComponentProvider.INSTANCE,
                ResearchLaboratoryBlock.class
        );
    }
}
