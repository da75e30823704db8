// Stand-in for Minecraft's TargetGoal, which cannot be downloaded here.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

// keeps the mob's target while it lives within follow range (and, when it must be seen, is seen within 60 ticks)
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private int unseenTicks;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        // Unlike Minecraft's, allies and invulnerable players are not dropped here.
        if (target == null || !target.isAlive() || mob.distanceToSqr(target) > getFollowDistance() * getFollowDistance()) {
            return false;
        }
        if (mustSee && !mob.getSensing().hasLineOfSight(target)) {
            return ++unseenTicks <= 60;
        }
        unseenTicks = 0;
        return true;
    }

    @Override
    public void start() {
        unseenTicks = 0;
    }

    @Override
    public void stop() {
        mob.setTarget(null);
    }
}
