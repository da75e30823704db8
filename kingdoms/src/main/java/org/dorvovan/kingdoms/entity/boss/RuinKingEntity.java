/*
 * Runs a server-side boss mob with a health-driven phase, a boss bar, spoken lines and a
 * tick-driven attack state machine. On each server tick, tick() first secures a target, then
 * advances the phase, refreshes the bar, may speak, and finally steps the attack logic, in that
 * order. The attack logic keeps its progress in shared fields (state, timers, cast counters, dash
 * direction), so moves such as a slam or a volley span many ticks and end back in IDLE with a
 * cooldown. A phase change heals, announces and teleports the boss, and the phase also picks the
 * attack weights and dialogue pool and scales most damage values and movement speed.
 */
package org.dorvovan.kingdoms.entity.boss;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.entity.projectile.GasterBlasterEntity;
import org.dorvovan.kingdoms.entity.projectile.SpectralSwordEntity;
import org.dorvovan.kingdoms.network.S2CBossDialoguePayload;

public class RuinKingEntity extends Monster {

    /**
     * Radius in blocks for targeting, follow range, boss bar visibility and the phase and death
     * messages; it is squared wherever it is compared with distanceToSqr.
     */
    private static final double BOSS_RANGE      = 64.0;
    /**
     * Squared distance, equal to 3.5 blocks; inside it an idle boss whose cooldown has run out
     * slashes instead of choosing a larger attack.
     */
    private static final double MELEE_RANGE_SQ  = 12.25;
    /**
     * Only living players closer than this many blocks receive the spoken lines.
     */
    private static final double CUTSCENE_RANGE  = 32.0;
    /**
     * Each new gap is this plus nextInt(TALK_INTERVAL_VARIANCE), so 260 to 359 ticks.
     */
    private static final int    TALK_INTERVAL        = 260; // ~13 seconds
    private static final int    TALK_INTERVAL_VARIANCE = 100;

    /**
     * The pool is picked from the stored phase field: SECOND_LINES and FINAL_LINES for those
     * phases, and this pool for any other phase.
     */
    private static final String[] FIRST_LINES = {
        "boss.kingdoms.ruin_king.line1",
        "boss.kingdoms.ruin_king.line2",
        "boss.kingdoms.ruin_king.line3"
    };
    private static final String[] SECOND_LINES = {
        "boss.kingdoms.shattered_king.line1",
        "boss.kingdoms.shattered_king.line2",
        "boss.kingdoms.shattered_king.line3"
    };
    private static final String[] FINAL_LINES = {
        "boss.kingdoms.hollow_king.line1",
        "boss.kingdoms.hollow_king.line2",
        "boss.kingdoms.hollow_king.line3"
    };

    /**
     * Starts with the first phase's name and yellow; readAdditionalSaveData and updatePhase
     * overwrite the name and color, and updateBossBar maintains the set of viewers.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            BossPhase.FIRST.displayName(),
            BossEvent.BossBarColor.YELLOW,
            BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Highest phase reached so far; updatePhase only moves it to a higher ordinal, so healing back
     * above a threshold does not return it to an earlier phase. Saved by ordinal.
     */
    private BossPhase phase = BossPhase.FIRST;

    // ---- Attack state machine ----------------------------------------------------
    private enum AttackState { IDLE, SLAM_TELEGRAPH, SLAM_JUMP, DASH, CAST }
    private enum CastType    { NONE, SWORD_VOLLEY, BLASTER_VOLLEY, BLASTER_SPIRAL }

    private AttackState attackState = AttackState.IDLE;
    private CastType    castType    = CastType.NONE;
    /**
     * Idle ticks before the first attack after spawning; it is reduced once per IDLE tick.
     */
    private int attackCooldown = 60;
    /**
     * Decremented on every updateAttack call whatever the state; the timed states act once it
     * reaches zero or below.
     */
    private int stateTimer     = 0;
    /**
     * Counts steps already fired in the current cast; castSteps and castInterval are set by
     * startCast.
     */
    private int castIndex      = 0;
    private int castSteps      = 0;
    private int castInterval   = 6;
    /**
     * Horizontal unit vector fixed at the start of a dash, so the dash keeps its line even if the
     * target moves.
     */
    private Vec3 dashDir       = Vec3.ZERO;
    /**
     * Ticks before the first dialogue attempt after spawning.
     */
    private int talkTimer      = 80;

    public RuinKingEntity(EntityType<? extends RuinKingEntity> type, Level level) {
        super(type, level);
        // Vanilla experience reward; die() also awards a separate 1200 in orbs.
        this.xpReward = 100;
    }

    /**
     * Knockback resistance 1.0 stops vanilla knockback from moving the boss, and follow range
     * matches BOSS_RANGE.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 600.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, BOSS_RANGE)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    public ServerBossEvent getBossEvent() { return bossEvent; }

    /**
     * Computed from current health on each call, so it can differ from the phase field, which does
     * not drop back after a heal.
     */
    public BossPhase getPhase() { return BossPhase.fromHealth(getHealth(), getMaxHealth()); }

    /**
     * Empty override skips the vanilla despawn checks, so distance or difficulty rules do not
     * remove the boss.
     */
    @Override
    public void checkDespawn() {}

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stored by ordinal, so reordering the phase enum changes what saved bosses load as.
        tag.putInt("Phase", phase.ordinal());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Restoring the field matters: without it a reloaded boss would start at FIRST, and
        // updatePhase would replay the transition, healing and teleporting again. The bar is reset
        // too because it is built with first-phase values.
        phase = BossPhase.values()[tag.getInt("Phase")];
        bossEvent.setName(phase.displayName());
        bossEvent.setColor(phase.barColor());
    }

    // ---- Tick --------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server and only for a living boss.
        if (!level().isClientSide && isAlive()) {
            // With the config switch off, the boss stays alive but passive: no target, no bar
            // viewers, and the attack machine parked in IDLE.
            if (!Config.ruinKingEnabled) {
                setTarget(null);
                bossEvent.removeAllPlayers();
                attackState = AttackState.IDLE;
                return;
            }
            LivingEntity target = getTarget();
            // A dead or removed target is replaced by the nearest player within BOSS_RANGE; if
            // there is none, the bar progress is still refreshed before returning.
            if (target == null || !target.isAlive() || target.isRemoved()) {
                target = acquireTarget();
                if (target == null) { attackState = AttackState.IDLE; updateBossBar(); return; }
                setTarget(target);
            }
            // The phase is updated before the attack step, so a transition's teleport and the new
            // multipliers apply on the same tick.
            updatePhase();
            updateBossBar();
            updateDialogue();
            updateAttack(target);
        }
    }

    // ---- Dialogue ----------------------------------------------------------------

    private void updateDialogue() {
        // The timer is reset before looking for listeners, so with nobody nearby the boss waits a
        // whole new interval rather than retrying on the next tick.
        if (talkTimer > 0) { talkTimer--; return; }
        talkTimer = TALK_INTERVAL + getRandom().nextInt(TALK_INTERVAL_VARIANCE);

        if (!(level() instanceof ServerLevel serverLevel)) return;
        double rangeSq = CUTSCENE_RANGE * CUTSCENE_RANGE;
        List<ServerPlayer> nearby = serverLevel.getPlayers(
                p -> p.distanceToSqr(this) < rangeSq && p.isAlive());
        if (nearby.isEmpty()) return;

        String[] pool = switch (phase) {
            case SECOND -> SECOND_LINES;
            case FINAL  -> FINAL_LINES;
            default     -> FIRST_LINES;
        };
        // Every listener receives the same randomly chosen line; copying the phase name before
        // styling leaves the shared component unchanged.
        Component line = Component.translatable(pool[getRandom().nextInt(pool.length)]);
        Component speaker = phase.displayName().copy()
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD);

        // The growl is played at the boss for anyone in earshot, while the text goes only to
        // players within CUTSCENE_RANGE through the custom payload.
        playSound(SoundEvents.ENDER_DRAGON_GROWL, 1.6F, 0.8F);
        for (ServerPlayer p : nearby) {
            p.connection.send(new S2CBossDialoguePayload(speaker, line));
        }
    }

    /**
     * Returns null on a client level; on the server it returns the nearest player within
     * BOSS_RANGE, or null if there is none.
     */
    private Player acquireTarget() {
        if (level() instanceof ServerLevel serverLevel) {
            return serverLevel.getNearestPlayer(this, BOSS_RANGE);
        }
        return null;
    }

    // ---- Phase management --------------------------------------------------------

    private void updatePhase() {
        BossPhase newPhase = BossPhase.fromHealth(getHealth(), getMaxHealth());
        // The transition runs once per step up; a later heal that makes fromHealth report an
        // earlier phase is ignored by this check.
        if (newPhase.ordinal() > this.phase.ordinal()) {
            onPhaseTransition(this.phase, newPhase);
            this.phase = newPhase;
            bossEvent.setName(newPhase.displayName());
            bossEvent.setColor(newPhase.barColor());
        }
    }

    private void onPhaseTransition(BossPhase oldPhase, BossPhase newPhase) {
        // Heals 8% of max health, which is 48 with the default 600; the explosion uses no block
        // interaction, so it hurts and pushes entities without breaking terrain.
        heal(getMaxHealth() * 0.08F);
        playSound(SoundEvents.ENDER_DRAGON_GROWL, 2.0F, 0.6F);
        level().explode(this, getX(), getY() + 1.0, getZ(), 2.5F, false, Level.ExplosionInteraction.NONE);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, getX(), getY() + 1.5, getZ(), 1, 0, 0, 0, 0);
            serverLevel.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1.0, getZ(), 80, 1.5, 1.5, 1.5, 0.05);

            // Any new phase other than SECOND, FINAL included, gets the phase3 message.
            String phaseKey = newPhase == BossPhase.SECOND
                    ? "chat.kingdoms.phase2" : "chat.kingdoms.phase3";
            Component message = Component.translatable(phaseKey);
            double rangeSq = BOSS_RANGE * BOSS_RANGE;
            for (ServerPlayer p : serverLevel.getPlayers(
                    p -> p.distanceToSqr(this) < rangeSq)) {
                p.sendSystemMessage(message);
            }
        }
        // Uses the target that tick() set earlier in the same tick; with no target it does
        // nothing.
        teleportNearPlayer();
    }

    private void teleportNearPlayer() {
        LivingEntity target = getTarget();
        if (target == null || !(level() instanceof ServerLevel serverLevel)) return;

        serverLevel.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.0, getZ(), 30, 0.3, 0.3, 0.3, 0.02);

        // The new spot lies at a random angle and 6 to 11 blocks from the target; height comes
        // from the top motion-blocking surface at that column, plus one.
        Vec3 pos    = target.position();
        double angle = getRandom().nextDouble() * Math.PI * 2;
        double dist  = 6 + getRandom().nextDouble() * 5;
        double x = pos.x + Math.cos(angle) * dist;
        double z = pos.z + Math.sin(angle) * dist;
        double y = serverLevel.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z)) + 1.0;

        this.teleportTo(x, y, z);
        serverLevel.sendParticles(ParticleTypes.SOUL, x, y, z, 30, 0.3, 0.3, 0.3, 0.02);
    }

    private void updateBossBar() {
        // Health fraction, for example 300 of 600 gives 0.5.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        if (!(level() instanceof ServerLevel serverLevel)) return;
        double rangeSq = BOSS_RANGE * BOSS_RANGE;
        // Each tick, every player in the level is checked: those within BOSS_RANGE, boundary
        // included, are shown the bar and the rest are removed, so leaving range hides it.
        for (ServerPlayer p : serverLevel.getPlayers(p -> true)) {
            if (p.distanceToSqr(this) <= rangeSq) {
                bossEvent.addPlayer(p);
            } else {
                bossEvent.removePlayer(p);
            }
        }
    }

    // ---- Attack AI ---------------------------------------------------------------

    private void updateAttack(LivingEntity target) {
        getLookControl().setLookAt(target, 15.0F, 15.0F);
        stateTimer--;

        switch (attackState) {
            case IDLE -> {
                if (attackCooldown > 0) attackCooldown--;
                moveTactically(target);

                // From the second phase on, each idle tick has a 1 in 200 chance to blink near the
                // target.
                if (phase != BossPhase.FIRST && getRandom().nextInt(200) == 0) {
                    teleportNearPlayer();
                }

                if (attackCooldown <= 0) {
                    double distSq = target.distanceToSqr(this);
                    // Targets within 3.5 blocks get a fast slash with a short 16-tick cooldown;
                    // otherwise a weighted random attack starts.
                    if (distSq < MELEE_RANGE_SQ) {
                        quickSlash(target);
                        attackCooldown = 16;
                    } else {
                        chooseAttack(target);
                    }
                }
            }
            // A 26-tick wind-up: the boss stands still and snaps to face the target before
            // leaping.
            case SLAM_TELEGRAPH -> {
                getNavigation().stop();
                faceTarget(target);
                if (stateTimer <= 0) startSlamJump();
            }
            // Airborne for 16 ticks; the impact is triggered by the timer, not by landing.
            case SLAM_JUMP -> {
                getNavigation().stop();
                if (stateTimer <= 0) doSlamImpact();
            }
            case DASH -> {
                // The velocity is reapplied on each of the 12 dash ticks; a target within 3 blocks
                // takes 8 times the phase multiplier and is pushed along the dash line.
                setDeltaMovement(dashDir.scale(1.5));
                if (target.distanceToSqr(this) < 9.0) {
                    target.hurt(damageSources().mobAttack(this), 8.0F * phase.attackMultiplier());
                    target.knockback(0.8, -dashDir.x, -dashDir.z);
                }
                if (level() instanceof ServerLevel serverLevel && tickCount % 3 == 0) {
                    serverLevel.sendParticles(ParticleTypes.SMOKE,
                            getX(), getY() + 0.8, getZ(), 4, 0.1, 0.1, 0.1, 0.01);
                }
                if (stateTimer <= 0) { attackState = AttackState.IDLE; attackCooldown = 35; }
            }
            case CAST -> {
                getNavigation().stop();
                // For example, in a sword volley the first throw comes 10 ticks after startCast
                // and the next ones at 16 and 22; the boss then idles for 40 to 59 ticks.
                if (stateTimer <= 0) {
                    performCastStep(target);
                    castIndex++;
                    if (castIndex >= castSteps) {
                        attackState    = AttackState.IDLE;
                        attackCooldown = 40 + getRandom().nextInt(20);
                    } else {
                        stateTimer = castInterval;
                    }
                }
            }
        }
    }

    /**
     * Sets body and head yaw at once from the horizontal offset, without the gradual turn of the
     * look control.
     */
    private void faceTarget(LivingEntity target) {
        Vec3 to = target.position().subtract(this.position());
        this.setYRot((float) Math.toDegrees(Math.atan2(to.x, to.z)));
        this.yHeadRot = this.getYRot();
    }

    // ---- Tactical movement -------------------------------------------------------

    private void moveTactically(LivingEntity target) {
        // Distances are squared: beyond 20 blocks it chases at full phase speed, within 5 it backs
        // off 6 blocks, and in between it switches between approaching and strafing in 30-tick
        // windows.
        double distSq = this.distanceToSqr(target);
        double speed  = 1.0 * phase.speedMultiplier();

        if (distSq > 400) {
            getNavigation().moveTo(target, speed);
        } else if (distSq < 25) {
            Vec3 away = this.position().subtract(target.position()).normalize().scale(6);
            getNavigation().moveTo(getX() + away.x, getY(), getZ() + away.z, speed * 0.9);
        } else if (tickCount % 60 < 30) {
            getNavigation().moveTo(target, speed * 0.6);
        } else {
            Vec3 to   = target.position().subtract(this.position());
            // Perpendicular to the line to the target, 4 blocks to either side; the side is
            // rerolled on each call, so the destination can flip between ticks.
            Vec3 perp = new Vec3(-to.z, 0, to.x).normalize().scale(getRandom().nextBoolean() ? 4 : -4);
            getNavigation().moveTo(getX() + perp.x, getY(), getZ() + perp.z, speed * 0.7);
        }
    }

    // ---- Attack execution --------------------------------------------------------

    private void quickSlash(LivingEntity target) {
        swing(InteractionHand.MAIN_HAND);
        // Knockback given the boss-minus-target offset pushes the target away from the boss.
        target.hurt(damageSources().mobAttack(this), 7.0F * phase.attackMultiplier());
        target.knockback(0.5, this.getX() - target.getX(), this.getZ() - target.getZ());
        level().playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0F, 0.9F);
        level().playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_HURT,       SoundSource.HOSTILE, 1.0F, 0.6F);
    }

    private void chooseAttack(LivingEntity target) {
        // With r in 0 to 9: the first phase gives 30% slam, 30% dash, 40% sword volley; the second
        // gives 20% slam, 20% dash, 30% blaster volley, 30% swords; the final gives 20% slam, 20%
        // dash, 30% spiral, 20% blaster volley, 10% swords.
        int r = getRandom().nextInt(10);
        switch (phase) {
            case FIRST -> {
                if      (r < 3) startSlamTelegraph();
                else if (r < 6) startDash();
                else            startCast(CastType.SWORD_VOLLEY);
            }
            case SECOND -> {
                if      (r < 2) startSlamTelegraph();
                else if (r < 4) startDash();
                else if (r < 7) startCast(CastType.BLASTER_VOLLEY);
                else            startCast(CastType.SWORD_VOLLEY);
            }
            case FINAL -> {
                if      (r < 2) startSlamTelegraph();
                else if (r < 4) startDash();
                else if (r < 7) startCast(CastType.BLASTER_SPIRAL);
                else if (r < 9) startCast(CastType.BLASTER_VOLLEY);
                else            startCast(CastType.SWORD_VOLLEY);
            }
        }
    }

    // ---- Ground slam -------------------------------------------------------------

    private void startSlamTelegraph() {
        // The slam goes telegraph for 26 ticks, then a 16-tick jump, then the impact; the growl is
        // the audible warning.
        attackState = AttackState.SLAM_TELEGRAPH;
        stateTimer  = 26;
        playSound(SoundEvents.ENDER_DRAGON_GROWL, 1.8F, 0.5F);
    }

    private void startSlamJump() {
        attackState = AttackState.SLAM_JUMP;
        stateTimer  = 16;
        LivingEntity target = getTarget();
        if (target != null) {
            Vec3 to         = target.position().subtract(this.position());
            Vec3 horizontal = new Vec3(to.x, 0, to.z).normalize();
            // Leaps at 0.5 toward the target horizontally and 0.85 upward; with no target it jumps
            // straight up.
            setDeltaMovement(horizontal.scale(0.5).add(0.0, 0.85, 0.0));
        } else {
            setDeltaMovement(0.0, 0.85, 0.0);
        }
    }

    private void doSlamImpact() {
        level().explode(this, getX(), getY(), getZ(), 3.0F, false, Level.ExplosionInteraction.NONE);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 2.0F, 0.6F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SONIC_BOOM,
                    getX(), getY() + 1.0, getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            serverLevel.sendParticles(ParticleTypes.DRAGON_BREATH,
                    getX(), getY() + 1.0, getZ(), 60, 2.0, 0.5, 2.0, 0.06);
        }
        // The search box is a cube of side 9 around a point 0.8 above the feet, so its corners
        // reach past 4.5 blocks.
        damageAoe(this.position().add(0, 0.8, 0), 4.5, 10.0F);
        // Eight blasters at 45-degree steps, spawned 1.2 blocks out and flying outward; their
        // damage of 5 is not scaled by phase.
        for (int i = 0; i < 8; i++) {
            double angle = (i / 8.0) * Math.PI * 2;
            Vec3 dir  = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            fireBlaster(this.position().add(dir.scale(1.2)), dir, 1.15F, 5.0F, 30);
        }
        attackState    = AttackState.IDLE;
        attackCooldown = 45;
    }

    // ---- Dash --------------------------------------------------------------------

    private void startDash() {
        LivingEntity target = getTarget();
        // With no target it returns to IDLE with a short 20-tick cooldown instead of dashing.
        if (target == null) { attackState = AttackState.IDLE; attackCooldown = 20; return; }
        attackState = AttackState.DASH;
        stateTimer  = 12;
        Vec3 to      = target.position().subtract(this.position());
        // The direction is flattened before normalizing, so the dash does not lift or sink.
        dashDir     = new Vec3(to.x, 0, to.z).normalize();
        playSound(SoundEvents.ENDER_DRAGON_GROWL, 1.4F, 0.9F);
    }

    // ---- Ranged casting ----------------------------------------------------------

    private void startCast(CastType type) {
        attackState  = AttackState.CAST;
        castType     = type;
        castIndex    = 0;
        // The first step waits out this 10-tick wind-up; castInterval spaces the later steps.
        stateTimer   = 10;
        switch (type) {
            case SWORD_VOLLEY    -> { castSteps = 3;  castInterval = 6;  }
            case BLASTER_VOLLEY  -> { castSteps = 4;  castInterval = 8;  }
            // Fourteen steps 4 ticks apart put the last blaster 10 + 13 × 4 = 62 ticks after the
            // start.
            case BLASTER_SPIRAL  -> { castSteps = 14; castInterval = 4;  }
            // NONE gets a single step that does nothing.
            default              -> { castSteps = 1;  castInterval = 1;  }
        }
    }

    private void performCastStep(LivingEntity target) {
        switch (castType) {
            case SWORD_VOLLEY   -> throwSwordAt(target);
            case BLASTER_VOLLEY -> fireBlasterAt(target);
            case BLASTER_SPIRAL -> fireSpiralBlaster(target);
            default             -> {}
        }
    }

    private void fireBlasterAt(LivingEntity target) {
        Vec3  from  = this.position().add(0, 1.5, 0);
        float speed = 0.95F;
        Vec3  dir   = aimPredict(target, from, speed);
        fireBlaster(from, dir, speed, 7.0F * phase.attackMultiplier(), 50);
    }

    private void fireSpiralBlaster(LivingEntity target) {
        // Spreads castSteps shots evenly around a full circle, turned by a further 0.04 radians
        // per tick of age.
        double angle  = (castIndex / (double) castSteps) * Math.PI * 2 + tickCount * 0.04;
        Vec3 toTarget = target.position().subtract(this.position());
        double yaw    = Math.atan2(toTarget.x, toTarget.z);
        double radius = 8.0;
        double x = target.getX() + Math.sin(yaw + angle) * radius;
        double z = target.getZ() + Math.cos(yaw + angle) * radius;
        // Each blaster starts 8 blocks from the target, one block above its feet, and aims at its
        // eyes, so the shots close in from all around.
        Vec3 from = new Vec3(x, target.getY() + 1.0, z);
        Vec3 dir  = target.getEyePosition().subtract(from).normalize();
        fireBlaster(from, dir, 0.85F, 5.0F * phase.attackMultiplier(), 40);
    }

    private void throwSwordAt(LivingEntity target) {
        Vec3  from  = this.position().add(0, 1.6, 0);
        float speed = 1.0F;
        Vec3  dir   = aimPredict(target, from, speed);
        SpectralSwordEntity sword = SpectralSwordEntity.create(level(), this, from, dir, speed,
                9.0F * phase.attackMultiplier(), 55);
        level().addFreshEntity(sword);
        playSound(SoundEvents.ENDERMAN_HURT, 1.2F, 0.4F);
    }

    // ---- Helpers -----------------------------------------------------------------

    private Vec3 aimPredict(LivingEntity target, Vec3 from, float speed) {
        // Flight time in ticks is estimated as distance over speed and capped at 12, and the
        // target's current velocity is projected that far: 8 blocks at speed 0.95 gives about 8.4
        // ticks of lead.
        Vec3   eye    = target.getEyePosition();
        double dist   = from.distanceTo(eye);
        double travel = Math.min(dist / speed, 12.0);
        Vec3   pred   = eye.add(target.getDeltaMovement().scale(travel));
        Vec3   dir    = pred.subtract(from).normalize();
        // A Gaussian jitter of 0.02 per axis, renormalized, keeps shots from being exact.
        return dir.add(getRandom().nextGaussian() * 0.02,
                       getRandom().nextGaussian() * 0.02,
                       getRandom().nextGaussian() * 0.02).normalize();
    }

    private void fireBlaster(Vec3 from, Vec3 dir, float speed, float damage, int life) {
        GasterBlasterEntity blaster = GasterBlasterEntity.create(level(), this, from, dir, speed, damage, life);
        level().addFreshEntity(blaster);
        // The sound plays once per blaster, so the slam ring plays it eight times.
        playSound(SoundEvents.WITHER_SHOOT, 1.5F, 0.5F);
    }

    private void damageAoe(Vec3 center, double radius, float damage) {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class,
                AABB.ofSize(center, radius * 2, radius * 2, radius * 2),
                e -> e != this && e.isAlive() && !(e instanceof RuinKingEntity));
        for (LivingEntity target : targets) {
            target.hurt(damageSources().mobAttack(this), damage * phase.attackMultiplier());
            // The center-minus-target offset pushes each hit entity outward from the center.
            target.knockback(0.9, center.x - target.getX(), center.z - target.getZ());
        }
    }

    // ---- Death -------------------------------------------------------------------

    @Override
    public void die(DamageSource source) {
        // The bar, effects, message and 1200 experience come before super.die, so the vanilla
        // death handling still runs afterwards.
        bossEvent.removeAllPlayers();
        playSound(SoundEvents.ENDER_DRAGON_DEATH, 2.0F, 0.5F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SONIC_BOOM,
                    getX(), getY() + 1.0, getZ(), 2, 0, 0, 0, 0);
            serverLevel.sendParticles(ParticleTypes.SOUL,
                    getX(), getY() + 1.0, getZ(), 120, 1.5, 1.5, 1.5, 0.08);
            Component message = Component.translatable("chat.kingdoms.death");
            double rangeSq = BOSS_RANGE * BOSS_RANGE;
            for (ServerPlayer p : serverLevel.getPlayers(
                    p -> p.distanceToSqr(this) < rangeSq)) {
                p.sendSystemMessage(message);
            }
            ExperienceOrb.award(serverLevel, this.position(), 1200);
        }
        super.die(source);
    }
}
