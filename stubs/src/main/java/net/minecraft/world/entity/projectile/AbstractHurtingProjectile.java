// Stand-in for Minecraft's AbstractHurtingProjectile, which cannot be downloaded here.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected float getInertia() {
        // The stub uses this inertia in water too; Minecraft switches to a lower liquid inertia
        // there.
        return 0.95F;
    }

    // flies one step: hits the nearest entity on the way, else the first block, then moves on (gone with its shooter)
    @Override
    public void tick() {
        Entity owner = getOwner();
        if (!level().isClientSide() && owner != null && owner.isRemoved()) {
            discard();
            return;
        }
        super.tick();
        Vec3 motion = getDeltaMovement();
        Vec3 from = position();
        Vec3 to = from.add(motion);
        if (!level().isClientSide()) {
            HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (hit.getType() != HitResult.Type.MISS) {
                to = hit.getLocation();
            }
            Entity struck = null;
            double nearest = Double.MAX_VALUE;
            AABB area = new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(1.0);
            for (Entity entity : level().getEntities(this, area, this::canHitEntity)) {
                double fraction = hitFraction(entity.getBoundingBox().inflate(0.3), from, to);
                if (fraction >= 0.0 && fraction < nearest) {
                    nearest = fraction;
                    struck = entity;
                }
            }
            if (struck != null) {
                hit = new EntityHitResult(struck);
            }
            if (hit.getType() != HitResult.Type.MISS) {
                onHit(hit);
            }
            if (isRemoved()) {
                return;
            }
        }
        motion = getDeltaMovement();
        setDeltaMovement(motion.add(motion.normalize().scale(accelerationPower)).scale(getInertia()));
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    // where along from->to the segment enters the box (0..1), or -1
    private static double hitFraction(AABB box, Vec3 from, Vec3 to) {
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double enter = 0.0;
        double exit = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0E-9) {
                if (start[i] < min[i] || start[i] > max[i]) {
                    return -1.0;
                }
            } else {
                double a = (min[i] - start[i]) / delta[i];
                double b = (max[i] - start[i]) / delta[i];
                enter = Math.max(enter, Math.min(a, b));
                exit = Math.min(exit, Math.max(a, b));
            }
        }
        return enter <= exit ? enter : -1.0;
    }
}
