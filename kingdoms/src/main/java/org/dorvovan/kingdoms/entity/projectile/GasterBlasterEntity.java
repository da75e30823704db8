/*
 * Defines a short-lived projectile that flies in a straight line at fixed speed, damages the first
 * living target it is allowed to hit, pushes that target along its flight, and then disappears. It
 * also disappears on hitting a block or when its tick budget runs out. The factory method sets
 * owner, position, velocity and facing. The owner's type decides which entities count as valid
 * targets. Damage and remaining life are written to and read from saved data, so a reloaded
 * projectile keeps both values.
 */
package org.dorvovan.kingdoms.entity.projectile;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.init.ModEntities;

public class GasterBlasterEntity extends AbstractHurtingProjectile {
	private static final String TAG_DAMAGE = "BlasterDamage";
	private static final String TAG_LIFE = "BlasterLife";

	/**
	 * Default values apply only when the entity is built without the factory, for example when
	 * loaded from saved data that lacks these keys.
	 */
	private float blasterDamage = 6.0f;
	private int lifeLeft = 40;

	public GasterBlasterEntity(final EntityType<? extends GasterBlasterEntity> type, final Level level) {
		super(type, level);
		// Zero acceleration means the projectile adds no thrust, so it keeps the velocity given in
		// create.
		this.accelerationPower = 0.0D;
	}

	/**
	 * The speed argument scales dir into blocks per tick, so dir should be a unit vector. For
	 * example, dir (0,0,1) with speed 1.5 gives velocity (0,0,1.5).
	 */
	public static GasterBlasterEntity create(final Level level, final LivingEntity owner, final Vec3 pos, final Vec3 dir, final float speed, final float damage, final int life) {
		final GasterBlasterEntity blaster = new GasterBlasterEntity(ModEntities.GASTER_BLASTER.get(), level);
		blaster.setOwner(owner);
		blaster.setPos(pos.x, pos.y, pos.z);
		blaster.setDeltaMovement(dir.scale(speed));
		blaster.blasterDamage = damage;
		blaster.lifeLeft = life;

		// Yaw comes from atan2(x, z): dir (1,0,0) gives 90 degrees and (0,0,1) gives 0. Pitch is
		// asin(-y), so y must lie in [-1,1] or the result is NaN.
		blaster.setYRot((float)Math.toDegrees(Math.atan2(dir.x, dir.z)));
		blaster.setXRot((float)Math.toDegrees(Math.asin(-dir.y)));

		return blaster;
	}

	public int getLifeLeft() {
		return this.lifeLeft;
	}

	public int getMaxLife() {
		return 40;
	}

	@Override
	protected void defineSynchedData(final SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
	}

	/**
	 * An inertia of 1.0 leaves velocity unscaled each tick, in air and in liquid, so the
	 * projectile never slows down.
	 */
	protected float getInertia() {
		return 1.0F;
	}

	protected float getLiquidInertia() {
		return 1.0F;
	}

	protected boolean shouldBurn() {
		return false;
	}

	/**
	 * Returning false makes the projectile ignore all damage, so it cannot be shot down or
	 * deflected.
	 */
	public boolean hurt(final DamageSource source, final float amount) {
		return false;
	}

	@Override
	protected boolean canHitEntity(final Entity entity) {
		if (!super.canHitEntity(entity)) {
			return false;
		}
		if (!(entity instanceof LivingEntity living)) {
			return false;
		}
		if (entity instanceof GasterBlasterEntity) {
			return false;
		}
		final Entity owner = this.getOwner();
		// An NPC or turret owner filters out targets that its own shouldAttack rejects. Any other
		// owner, or no owner, allows every living entity.
		if (owner instanceof MilitaryNpcEntity soldier) {
			return soldier.shouldAttack(living);
		}
		if (owner instanceof TurretEntity turret) {
			return turret.shouldAttack(living);
		}
		return true;
	}

	@Override
	protected void onHitEntity(final EntityHitResult hitResult) {
		super.onHitEntity(hitResult);

		if (this.level().isClientSide) {
			return;
		}

		final Entity target = hitResult.getEntity();
		final Entity owner = this.getOwner();
		// This skips the owner, and any non-living entity, even if canHitEntity let it through.
		if (!(target instanceof LivingEntity living) || living.is(owner)) {
			return;
		}

		// With no living owner the hit counts as magic damage, so no mob is credited with the
		// attack.
		final DamageSource source = owner instanceof LivingEntity livingOwner
				? this.damageSources().mobAttack(livingOwner)
				: this.damageSources().magic();

		living.hurt(source, this.blasterDamage);

		final Vec3 velocity = this.getDeltaMovement();
		if (velocity.lengthSqr() > 0.0D) {
			// This adds a fixed push of 0.25 along the flight direction, whatever the speed.
			// Setting hurtMarked makes the server send the changed velocity to clients.
			living.setDeltaMovement(living.getDeltaMovement().add(velocity.normalize().scale(0.25D)));
			living.hurtMarked = true;
		}

		this.discard();
	}

	protected void onHitBlock(final BlockHitResult hitResult) {
		if (!this.level().isClientSide) {
			this.discard();
		}
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide) {
			return;
		}

		// The post-decrement means life 40 passes 40 checks (40 down to 1) and is discarded on the
		// 41st server tick, when the value 0 is read.
		if (this.lifeLeft-- <= 0) {
			this.discard();
			return;
		}

		// A soul particle is emitted on every even tickCount, at half the tick rate.
		if (this.level() instanceof ServerLevel serverLevel && this.tickCount % 2 == 0) {
			final Vec3 pos = this.position();
			serverLevel.sendParticles(ParticleTypes.SOUL, pos.x, pos.y, pos.z, 1, 0.05D, 0.05D, 0.05D, 0.0D);
		}
	}

	@Override
	public void addAdditionalSaveData(final CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putFloat(TAG_DAMAGE, this.blasterDamage);
		tag.putInt(TAG_LIFE, this.lifeLeft);
	}

	@Override
	public void readAdditionalSaveData(final CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		if (tag.contains(TAG_DAMAGE)) {
			this.blasterDamage = tag.getFloat(TAG_DAMAGE);
		}
		if (tag.contains(TAG_LIFE)) {
			this.lifeLeft = tag.getInt(TAG_LIFE);
		}
	}
}
