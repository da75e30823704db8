// Stand-in for Minecraft's NearestAttackableTargetGoal, which cannot be downloaded here.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

// now and then (one tick in randomInterval) targets the nearest living T in follow range that the selector accepts
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final int randomInterval;
    @Nullable
    private final Predicate<LivingEntity> selector;
    @Nullable
    private LivingEntity target;

    /**
     * mustReach is ignored here, whereas the game then also requires that a path to the candidate
     * can be found.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.selector = selector;
    }

    @Override
    public boolean canUse() {
        // The game first halves randomInterval through reducedTickDelay, so this stub picks
        // targets less often.
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
            return false;
        }
        double range = getFollowDistance();
        target = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range), candidate ->
                        candidate != mob && candidate.isAlive() && !(candidate instanceof Player player && player.isCreative())
                                && mob.distanceToSqr(candidate) <= range * range
                                && (selector == null || selector.test(candidate))
                                && (!mustSee || mob.getSensing().hasLineOfSight(candidate)))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return target != null;
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}
