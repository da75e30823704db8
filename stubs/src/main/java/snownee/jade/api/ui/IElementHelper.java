// Stand-in for Jade's IElementHelper; an item element reads as "count x name".
package snownee.jade.api.ui;

import net.minecraft.world.item.ItemStack;

public interface IElementHelper {
    static IElementHelper get() {
        return stack -> () -> stack.getCount() + " x " + stack.getHoverName().getString();
    }

    IElement item(ItemStack stack);
}
