/*
 * Plain BlockItem subclass that places the block it was constructed with and adds no behavior of
 * its own.
 */
package org.dorvovan.kingdoms.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class NationCommandConsoleItem extends BlockItem {
    public NationCommandConsoleItem(Block block, Properties properties) {
        super(block, properties);
    }
}
