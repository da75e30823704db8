/*
 * Describes one factory recipe: its id, name, minimum tier, scrap and fragment costs, and output
 * kind, id and count, with createOutput handing the record to ExternalStackFactory.create, which
 * picks the build path from outputKind.
 */
package org.dorvovan.kingdoms.integration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.dorvovan.kingdoms.factory.FactoryTier;

public record ExternalFactoryProduct(
        String id,
        String displayName,
        FactoryTier minimumTier,
        int scrapCost,
        int fragmentCost,
        OutputKind outputKind,
        ResourceLocation outputId,
        int outputCount
) {
    public enum OutputKind {
        DIRECT_ITEM,
        TACZ_GUN,
        TACZ_AMMO,
        SUPERB_VEHICLE
    }

    public ItemStack createOutput(Level level, String nationId) {
        return ExternalStackFactory.create(this, level, nationId);
    }
}
