/*
 * Server-side half of the research lab tooltip. It asks the lab block entity for its Jade data and
 * stores that compound under "Inventory", which ResearchLabComponentProvider reads back.
 */
package org.dorvovan.kingdoms.block.entity.providers;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.dorvovan.kingdoms.block.entity.ResearchLaboratoryBlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;

public class ResearchLabDataProvider implements IServerDataProvider<BlockAccessor> {

    public static final ResearchLabDataProvider INSTANCE = new ResearchLabDataProvider();

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // Any other block entity adds nothing. The client then reads an empty compound and shows
        // no item rows.
        if (accessor.getBlockEntity() instanceof ResearchLaboratoryBlockEntity lab) {
            CompoundTag inventory = lab.getJadeData(accessor.getLevel().registryAccess());
            data.put("Inventory", inventory);
        }
    }

    @Override
    public ResourceLocation getUid() {
        return ResourceLocation.fromNamespaceAndPath("kingdoms", "research_lab");
    }
}
