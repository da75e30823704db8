// Stand-in for Minecraft's RangedAttackGoal, which cannot be downloaded here.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

// closes in on the mob's target until in range and seen for 5 ticks, then attacks every attackInterval ticks
public class RangedAttackGoal extends Goal {
    private final Mob mob;
    private final RangedAttackMob rangedAttackMob;
    @Nullable
    private LivingEntity target;
    private int attackTime = -1;
    private final double speedModifier;
    private int seeTime;
    private final int attackInterval;
    private final float attackRadius;

    /**
     * Unlike Minecraft's goal, this one sets no MOVE or LOOK flags.
     */
    public RangedAttackGoal(RangedAttackMob rangedAttackMob, double speedModifier, int attackInterval, float attackRadius) {
        this.rangedAttackMob = rangedAttackMob;
        // A RangedAttackMob that is no Mob fails here with ClassCastException; Minecraft first
        // throws IllegalArgumentException if it is no LivingEntity.
        this.mob = (Mob) rangedAttackMob;
        this.speedModifier = speedModifier;
        this.attackInterval = attackInterval;
        this.attackRadius = attackRadius;
    }

    @Override
    public boolean canUse() {
        LivingEntity candidate = mob.getTarget();
        if (candidate != null && candidate.isAlive()) {
            target = candidate;
            return true;
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        return canUse() || target != null && target.isAlive() && !mob.getNavigation().isDone();
    }

    @Override
    public void stop() {
        target = null;
        seeTime = 0;
        attackTime = -1;
    }

    @Override
    public void tick() {
        double distanceSqr = mob.distanceToSqr(target);
        boolean canSee = mob.getSensing().hasLineOfSight(target);
        seeTime = canSee ? seeTime + 1 : 0;
        if (distanceSqr <= attackRadius * attackRadius && seeTime >= 5) {
            mob.getNavigation().stop();
        } else {
            mob.getNavigation().moveTo(target, speedModifier);
        }
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        float distanceFactor = (float) Math.sqrt(distanceSqr) / attackRadius;
        if (--attackTime == 0) {
            if (!canSee) {
                return;
            }
            rangedAttackMob.performRangedAttack(target, Math.max(0.1F, Math.min(1.0F, distanceFactor)));
            attackTime = attackInterval;
        } else if (attackTime < 0) {
            attackTime = attackInterval;
        }
    }
}
