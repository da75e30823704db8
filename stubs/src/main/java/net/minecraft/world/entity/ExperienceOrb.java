// Stand-in for Minecraft's ExperienceOrb (the orbs lie where they drop; nothing collects them), which cannot be downloaded here.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private static final int[] ORB_SIZES = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    // splits amount into orbs of the game's sizes
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        // Each chunk always becomes a new orb here, whereas the game first tries to merge it into
        // an orb already nearby.
        while (amount > 0) {
            int size = 1;
            for (int orbSize : ORB_SIZES) {
                if (amount >= orbSize) {
                    size = orbSize;
                    break;
                }
            }
            amount -= size;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, size));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Value", value);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        value = tag.getInt("Value");
    }
}
