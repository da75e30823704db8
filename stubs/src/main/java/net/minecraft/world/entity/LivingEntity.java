// Stand-in for Minecraft's LivingEntity, which cannot be downloaded here.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private int deathTime;
    private int invulnerableTime;
    private float lastHurt;
    public float yHeadRot;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.getSupplier(type);
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR);
    }

    /**
     * Gives only the type's base value, whereas the game's value also includes modifiers such as
     * those from armour and effects.
     */
    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && !isDeadOrDying();
    }

    public void heal(float amount) {
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    // armour-reduced damage; within the 10 ticks after a hit only damage above that hit's counts
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) {
            return false;
        }
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
        }
        lastHurt = amount;
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        // Armour toughness, protection enchantments, the resistance effect and absorption are left
        // out, and no NeoForge damage event is posted, unlike the game.
        dealt *= 1.0F - Math.max(armor * 0.2F, Math.min(20.0F, armor - dealt / 2.0F)) / 25.0F;
        setHealth(health - dealt);
        hurtMarked = true;
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    // no loot or kill credit in the stand-in; tickDeath removes the body
    public void die(DamageSource source) {
    }

    // pushed away from (x, z) by strength, less the knockback resistance
    public void knockback(double strength, double x, double z) {
        // No NeoForge knockback event is posted here, so nothing can change or cancel the push as
        // it can in the game.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        while (x * x + z * z < 1.0E-5) {
            x = (Math.random() - Math.random()) * 0.01;
            z = (Math.random() - Math.random()) * 0.01;
        }
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = entity.getEyePosition();
        return to.distanceTo(from) <= 128.0 && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ---- held items ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    // the arm animation is the client's
    public void swing(InteractionHand hand) {
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        serverAiStep();
        travel();
    }

    // removed 20 ticks after dying
    protected void tickDeath() {
        if (++deathTime >= 20) {
            discard();
        }
    }

    protected void serverAiStep() {
    }

    // moves by the motion under gravity and friction; landing after a fall fires LivingFallEvent
    protected void travel() {
        Vec3 motion = getDeltaMovement();
        move(motion);
        if (onGround()) {
            if (fallDistance > 0.0F) {
                causeFallDamage(fallDistance, 1.0F);
            }
            fallDistance = 0.0F;
        } else if (motion.y < 0.0) {
            fallDistance -= (float) motion.y;
        }
        // Friction is fixed at plain-block values and fluids are ignored, whereas the game takes
        // the slipperiness of the block below and handles water and lava.
        double friction = onGround() ? 0.546 : 0.91;
        double vy = onGround() && motion.y < 0.0 ? 0.0 : motion.y;
        setDeltaMovement(motion.x * friction, (vy - 0.08) * 0.98, motion.z * friction);
        double dx = getX() - xo;
        double dz = getZ() - zo;
        walkAnimation.update((float) Math.min(Math.sqrt(dx * dx + dz * dz) * 4.0, 1.0), 0.4F);
    }

    protected void causeFallDamage(float distance, float multiplier) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (!event.isCanceled()) {
            int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
            if (damage > 0) {
                // The damage source is generic here, whereas the game deals fall damage, so checks
                // on the damage type see a different source.
                hurt(damageSources().generic(), damage);
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
    }
}
