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

import org.dorvovan.kingdoms.init.ModEntities;

public class SpectralSwordEntity extends AbstractHurtingProjectile {
	private static final String TAG_DAMAGE = "SwordDamage";
	private static final String TAG_LIFE = "SwordLife";

	private float swordDamage = 8.0f;
	private int lifeLeft = 55;

	public SpectralSwordEntity(final EntityType<? extends SpectralSwordEntity> type, final Level level) {
		super(type, level);
		// With zero acceleration and an inertia of 1.0, the sword keeps its launch velocity for
		// its whole life.
		this.accelerationPower = 0.0D;
	}

	/**
	 * The direction should be a unit vector: speed scales it into blocks per tick, and asin needs
	 * dir.y within [-1,1] to give a real pitch.
	 */
	public static SpectralSwordEntity create(final Level level, final LivingEntity owner, final Vec3 pos, final Vec3 dir, final float speed, final float damage, final int life) {
		final SpectralSwordEntity sword = new SpectralSwordEntity(ModEntities.SPECTRAL_SWORD.get(), level);
		sword.setOwner(owner);
		sword.setPos(pos.x, pos.y, pos.z);
		sword.setDeltaMovement(dir.scale(speed));
		sword.swordDamage = damage;
		sword.lifeLeft = life;

		// Yaw is atan2(x, z), so dir (0,0,-1) faces 180 degrees. Pitch is asin(-y), so an upward
		// dir (0,1,0) gives -90.
		sword.setYRot((float)Math.toDegrees(Math.atan2(dir.x, dir.z)));
		sword.setXRot((float)Math.toDegrees(Math.asin(-dir.y)));

		return sword;
	}

	public int getLifeLeft() {
		return this.lifeLeft;
	}

	@Override
	protected void defineSynchedData(final SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
	}

	protected float getInertia() {
		return 1.0F;
	}

	protected float getLiquidInertia() {
		return 1.0F;
	}

	protected boolean shouldBurn() {
		return false;
	}

	public boolean hurt(final DamageSource source, final float amount) {
		return false;
	}

	@Override
	protected boolean canHitEntity(final Entity entity) {
		// Any living entity other than another sword is a valid target, with no filtering by owner
		// type.
		return super.canHitEntity(entity) && entity instanceof LivingEntity && !(entity instanceof SpectralSwordEntity);
	}

	@Override
	protected void onHitEntity(final EntityHitResult hitResult) {
		super.onHitEntity(hitResult);

		if (this.level().isClientSide) {
			return;
		}

		final Entity target = hitResult.getEntity();
		final Entity owner = this.getOwner();
		// The owner is never damaged, even when the sword passes back through it.
		if (!(target instanceof LivingEntity living) || living.is(owner)) {
			return;
		}

		final DamageSource source = owner instanceof LivingEntity livingOwner
				? this.damageSources().mobAttack(livingOwner)
				: this.damageSources().magic();

		living.hurt(source, this.swordDamage);
		// Knockback pushes away from the given x/z. Passing the negated velocity therefore pushes
		// the target along the sword's travel, at strength 0.6.
		living.knockback(0.6D, -this.getDeltaMovement().x, -this.getDeltaMovement().z);
	}

	/**
	 * With an empty body the sword passes through terrain, and no discard happens on either block
	 * or entity hits.
	 */
	protected void onHitBlock(final BlockHitResult hitResult) {
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide) {
			return;
		}

		// A life of 55 survives 55 decrements and is removed on the 56th server tick.
		if (this.lifeLeft-- <= 0) {
			this.discard();
			return;
		}

		// An end-rod particle is emitted every fourth tick, a sparser trail than one per tick.
		if (this.level() instanceof ServerLevel serverLevel && this.tickCount % 4 == 0) {
			final Vec3 pos = this.position();
			serverLevel.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 1, 0.05D, 0.05D, 0.05D, 0.0D);
		}
	}

	@Override
	public void addAdditionalSaveData(final CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putFloat(TAG_DAMAGE, this.swordDamage);
		tag.putInt(TAG_LIFE, this.lifeLeft);
	}

	@Override
	public void readAdditionalSaveData(final CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// Missing keys leave the field defaults (8.0 damage, 55 ticks) in place.
		if (tag.contains(TAG_DAMAGE)) {
			this.swordDamage = tag.getFloat(TAG_DAMAGE);
		}
		if (tag.contains(TAG_LIFE)) {
			this.lifeLeft = tag.getInt(TAG_LIFE);
		}
	}
}
