/*
 * Item whose hover tooltip gets one translatable line per key passed to the constructor, in the
 * order given; with no keys it adds nothing.
 */
package org.dorvovan.kingdoms.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class LoreItem extends Item {
    private final String[] tooltipKeys;

    public LoreItem(Properties properties, String... tooltipKeys) {
        super(properties);
        this.tooltipKeys = tooltipKeys;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Lines are appended after what the tooltip already holds, and the stack, context and flag
        // are not consulted.
        for (String key : tooltipKeys) {
            tooltip.add(Component.translatable(key));
        }
    }
}
