// Stand-in for Minecraft's Rotation, which cannot be downloaded here.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

/** Quarter turns clockwise, in ordinal order. */
public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    public Direction rotate(Direction d) {
        return d.get2DDataValue() < 0 ? d : Direction.from2DDataValue(d.get2DDataValue() + ordinal());
    }

    public Rotation getRotated(Rotation other) {
        return values()[(ordinal() + other.ordinal()) & 3];
    }

    public static Rotation getRandom(RandomSource random) {
        return values()[random.nextInt(4)];
    }
}
