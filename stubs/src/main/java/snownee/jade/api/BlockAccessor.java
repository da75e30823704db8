// Stand-in for Jade's BlockAccessor, which cannot be downloaded here.
package snownee.jade.api;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockAccessor extends Accessor<BlockHitResult> {
    BlockEntity getBlockEntity();
}
