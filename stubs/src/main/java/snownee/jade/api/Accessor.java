// Stand-in for Jade's Accessor (what the player looks at, with the server's data for it), which cannot be downloaded here.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public interface Accessor<T extends HitResult> {
    Level getLevel();

    CompoundTag getServerData();
}
