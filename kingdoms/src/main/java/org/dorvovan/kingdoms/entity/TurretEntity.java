/*
 * Runs a player-ownable gun mob that picks targets through a nearest-attackable goal filtered by
 * shouldAttack. On each server tick it fires an energy projectile when cooldown, range, line of
 * sight and ammunition all allow. Friend-or-foe decisions use the owner UUID and NationManager's
 * friendship check. An owned turret also re-targets every 20 ticks toward its nation's nearest
 * attack order. Ammunition is spent one per shot and refilled through supplyAmmunition up to a cap
 * of 240, and both it and the owner are saved to NBT.
 */
package org.dorvovan.kingdoms.entity;

import java.util.Comparator;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.dorvovan.kingdoms.entity.projectile.GasterBlasterEntity;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.TacticalOrder;

public class TurretEntity extends Mob {
    /**
     * Stored squared (24 blocks) so it compares directly with distanceToSqr, with no square root.
     */
    private static final double ATTACK_RANGE_SQ = 24.0D * 24.0D;
    /**
     * Ticks between shots; at 20 ticks per second this is 1.25 seconds.
     */
    private static final int ATTACK_INTERVAL = 25;
    private static final float ATTACK_DAMAGE = 8.0F;
    private static final int BLASTER_LIFE = 60;

    private int attackCooldown = 0;
    /**
     * A new turret starts at 160 of 240 rounds, which is also the value used when a save has no
     * ammunition entry.
     */
    private int ammunition = 160;
    @Nullable
    private UUID ownerUUID;

    public TurretEntity(EntityType<? extends Mob> entityType, Level level) {
        super(entityType, level);
    }

    public void setOwner(@Nullable UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    @Nullable
    public UUID getOwner() {
        return ownerUUID;
    }

    public boolean hasOwner() {
        return ownerUUID != null;
    }

    public int getAmmunition() {
        return ammunition;
    }

    public int getMaximumAmmunition() {
        return 240;
    }

    /**
     * Negative offers count as zero, and intake stops at the free capacity. The return value is
     * what was taken, so the caller can keep the rest; for example, holding 200 and offered 100
     * accepts 40 and ends at 240.
     */
    public int supplyAmmunition(int offered) {
        int accepted = Math.min(Math.max(0, offered), getMaximumAmmunition() - ammunition);
        ammunition += accepted;
        return accepted;
    }

    public boolean shouldAttack(LivingEntity target) {
        if (target == null || !target.isAlive() || target.isRemoved() || target == this) return false;

        if (target instanceof MilitaryNpcEntity soldier) {
            // An unowned turret only hits unowned soldiers. An owned one hits unowned soldiers and
            // soldiers whose owner is not friendly to its own.
            if (ownerUUID == null) return soldier.getOwner() == null;
            return soldier.getOwner() == null || !NationManager.arePlayersFriendly(ownerUUID, soldier.getOwner());
        }

        if (target instanceof TurretEntity turret) {
            // Unowned turrets never target turrets. Owned turrets only target turrets that have an
            // owner who is not friendly.
            if (ownerUUID == null) return false;
            return turret.getOwner() != null && !NationManager.arePlayersFriendly(ownerUUID, turret.getOwner());
        }

        // Monsters are valid targets whether or not the turret has an owner.
        if (target instanceof Monster) return true;

        // Only owned turrets consider players, and then only unfriendly ones, so an unowned turret
        // ignores all players.
        if (target instanceof Player player && ownerUUID != null) {
            return !NationManager.arePlayersFriendly(ownerUUID, player.getUUID());
        }
        return false;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected void registerGoals() {
        // The goal checks every 10 ticks, requires sight, does not require a path to the target,
        // and applies shouldAttack to every candidate.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::shouldAttack));
    }

    @Override
    public void tick() {
        super.tick();
        // All combat logic is server-only, and a dead turret does nothing, including its cooldown
        // countdown.
        if (level().isClientSide || !isAlive()) return;
        if (attackCooldown > 0) attackCooldown--;

        // Runs before getTarget is read, so a target chosen from an attack order is used on this
        // same tick.
        prioritizeAttackOrder();

        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || target.isRemoved()) return;
        if (distanceToSqr(target) > ATTACK_RANGE_SQ) return;
        if (!getSensing().hasLineOfSight(target)) return;

        getLookControl().setLookAt(target, 15.0F, 15.0F);
        // Without ammunition the turret still turns to face the target but never fires. The
        // cooldown resets before firing.
        if (attackCooldown <= 0 && ammunition > 0) {
            attackCooldown = ATTACK_INTERVAL;
            ammunition--;
            fireAt(target);
        }
    }

    private void prioritizeAttackOrder() {
        // Runs only once every 20 ticks, only for owned turrets, and only on the server.
        if (ownerUUID == null || tickCount % 20 != 0 || !(level() instanceof ServerLevel serverLevel)) return;
        Nation nation = NationManager.getNationForPlayer(ownerUUID).orElse(null);
        if (nation == null) return;
        // Looks for the nation's attack order nearest the turret within 64, matched by this
        // level's dimension id.
        TacticalOrder order = NationManager.findNearestAttackOrder(
                nation.getId(), serverLevel.dimension().location().toString(), blockPosition(), 64).orElse(null);
        if (order == null) return;
        // Candidates come from a 24-block box around the turret, not a sphere. The one chosen is
        // closest to the order's target position rather than to the turret, and if there are none
        // the current target is kept.
        serverLevel.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(24.0D), this::shouldAttack).stream()
                .min(Comparator.comparingDouble(target -> target.blockPosition().distSqr(order.target())))
                .ifPresent(this::setTarget);
    }

    private void fireAt(LivingEntity target) {
        Vec3 from = getEyePosition();
        // Aims from eye to eye, so the shot follows the line already confirmed by the
        // line-of-sight check.
        Vec3 dir = target.getEyePosition().subtract(from).normalize();
        GasterBlasterEntity blaster = GasterBlasterEntity.create(level(), this, from, dir, 1.0F, ATTACK_DAMAGE, BLASTER_LIFE);
        level().addFreshEntity(blaster);
        // A null player sends the sound to every nearby listener; a pitch of 0.7 lowers the
        // crossbow sound.
        level().playSound(null, blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 1.0F, 0.7F);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The owner key is written only when an owner exists, matching the hasUUID check when
        // loading.
        if (ownerUUID != null) tag.putUUID("OwnerUUID", ownerUUID);
        tag.putInt("Ammunition", ammunition);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("OwnerUUID")) ownerUUID = tag.getUUID("OwnerUUID");
        // A loaded value is clamped to 0..240 (a saved 500 becomes 240), and a missing key falls
        // back to the starting 160.
        ammunition = tag.contains("Ammunition") ? Math.max(0, Math.min(getMaximumAmmunition(), tag.getInt("Ammunition"))) : 160;
    }
}
