/*
 * Jade tooltip provider for the research lab block. It reads the "Inventory" compound that
 * ResearchLabDataProvider puts into the server data. For slot indices 0 to 9 it decodes an item
 * stack and a long amount. Each slot with a non-empty stack and a positive amount adds a row: the
 * item icon followed by its grouped count.
 */
package org.dorvovan.kingdoms.block.entity.providers;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElementHelper;

public class ResearchLabComponentProvider implements IBlockComponentProvider {

    public static final ResearchLabComponentProvider INSTANCE = new ResearchLabComponentProvider();

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        CompoundTag inventory = accessor.getServerData().getCompound("Inventory");

        IElementHelper helper = IElementHelper.get();
        // Only ten slots are read. A slot with no entry yields an empty compound and a zero
        // amount, so it is skipped by the check below.
        for (int i = 0; i < 10; i++) {
            long amount = inventory.getLong("Amount_" + i);
            net.minecraft.world.item.ItemStack stack = net.minecraft.world.item.ItemStack.parseOptional(
                    accessor.getLevel().registryAccess(),
                    inventory.getCompound("Item_" + i)
            );
            if (!stack.isEmpty() && amount > 0) {
                tooltip.add(helper.item(stack));
                // The default locale sets the separator. For example, an amount of 1234567 shows
                // as " 1,234,567x" under an English locale.
                tooltip.append(Component.literal(" " + String.format("%,d", amount) + "x"));
            }
        }
    }

    @Override
    public ResourceLocation getUid() {
        // Same id as ResearchLabDataProvider's, so both providers share one key.
        return ResourceLocation.fromNamespaceAndPath("kingdoms", "research_lab");
    }
}
