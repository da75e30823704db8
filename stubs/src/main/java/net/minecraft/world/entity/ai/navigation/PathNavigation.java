// Stand-in for Minecraft's PathNavigation (straight towards the target, no path finding), which cannot be downloaded here.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    @Nullable
    private Vec3 target;
    @Nullable
    private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speedModifier;
        // Always true here, whereas the game returns false when no path can be found.
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier);
        this.targetEntity = entity;
        return true;
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    // walks the mob towards the target at movement speed x speed modifier blocks a tick, facing where it goes
    public void tick() {
        if (targetEntity != null) {
            // The entity's position is read again each tick, whereas the game's path stays aimed
            // where the entity stood when moveTo was called.
            target = targetEntity.isAlive() ? targetEntity.position() : null;
        }
        if (target == null) {
            return;
        }
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.5) {
            stop();
            return;
        }
        double step = Math.min(distance, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier);
        mob.setDeltaMovement(dx / distance * step, mob.getDeltaMovement().y, dz / distance * step);
        mob.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
    }
}
