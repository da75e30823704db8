/*
 * A hostile-type mob that acts as a player-owned soldier: once it gets an owner it takes a squad
 * from its UUID, a weapon loadout and a visible name. Every fifth tick, owned units read their
 * nation's tactical orders. In a recognised vehicle they rank the orders and, from the driver
 * seat, steer toward one. On foot they flee a lost vehicle, board vehicles for MOUNT orders, or
 * walk to the chosen target. Ranged fire uses up ammunition that friendly players refill by hand,
 * nation friendship decides targets, and the state is saved to and rebuilt from NBT.
 */
package org.dorvovan.kingdoms.entity;

import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.dorvovan.kingdoms.entity.projectile.GasterBlasterEntity;
import org.dorvovan.kingdoms.integration.ExternalStackFactory;
import org.dorvovan.kingdoms.integration.SuperbWarfareIntegration;
import org.dorvovan.kingdoms.nation.ConvoyLogisticsService;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.TacticalOrder;

public class MilitaryNpcEntity extends Monster implements RangedAttackMob {
    /**
     * INFANTRY means on foot; the other roles come from the seat index in assignCrewRole and
     * appear as a suffix on the unit name.
     */
    public enum CrewRole { INFANTRY, DRIVER, GUNNER, COMMANDER, PASSENGER }

    @Nullable
    private UUID ownerUUID;
    /**
     * Always 1 to 3. It picks the weapon, the ammunition cap, the fire interval and the letter A
     * to C, and stays 1 until setOwner or NBT loading sets it.
     */
    private int squad = 1;
    /**
     * Empty means no loadout yet; ensureCombatLoadout fills it only while empty, so a saved weapon
     * id survives reloading.
     */
    private String weaponId = "";
    private int ammunition = 0;
    private float rangedDamage = 7.0F;
    @Nullable private UUID assignedVehicleUUID;
    private CrewRole crewRole = CrewRole.INFANTRY;
    /**
     * Drops by 5 on each order evaluation, so the 200 set on vehicle loss lasts 40 evaluations,
     * about 200 ticks.
     */
    private int evacuationTicks;
    @Nullable private BlockPos evacuationOrigin;
    /**
     * Kept so updateRangedGoal can remove this exact instance before adding one built for the
     * current squad.
     */
    private ArmedRangedGoal rangedGoal;

    public MilitaryNpcEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * A null owner only clears the field and leaves squad, name and loadout as they were. floorMod
     * keeps the result in 0..2 even for a negative hash, e.g. hash -7 gives 2, so squad 3.
     */
    public void setOwner(@Nullable UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
        if (ownerUUID != null) {
            this.squad = Math.floorMod(this.getUUID().hashCode(), 3) + 1;
            updateRangedGoal();
            updateUnitName();
            ensureCombatLoadout();
        }
    }

    @Nullable
    public UUID getOwner() { return ownerUUID; }
    public boolean hasOwner() { return ownerUUID != null; }
    public int getSquad() { return squad; }
    public int getAmmunition() { return ammunition; }
    /**
     * Squad 3 holds 180 rounds, the others 120; refills and loaded values are clamped to this.
     */
    public int getMaximumAmmunition() { return squad == 3 ? 180 : 120; }
    public String getWeaponId() { return weaponId; }
    public CrewRole getCrewRole() { return crewRole; }
    @Nullable public UUID getAssignedVehicleUUID() { return assignedVehicleUUID; }

    /**
     * Drops the unit to infantry and starts a 200-tick evacuation away from the loss point. The
     * target is cleared so fleeing is not cut short by combat.
     */
    public void onVehicleDestroyed(BlockPos lossPosition) {
        if (this.isPassenger()) {
            this.stopRiding();
        }
        this.assignedVehicleUUID = null;
        this.crewRole = CrewRole.INFANTRY;
        this.evacuationTicks = 200;
        this.evacuationOrigin = lossPosition.immutable();
        this.setTarget(null);
        updateUnitName();
    }

    public int supplyAmmunition(int offered) {
        // Negative offers count as zero and the gain never exceeds free capacity. Example: cap
        // 120, ammunition 100, offer 32 gives 20 accepted.
        int accepted = Math.min(Math.max(0, offered), getMaximumAmmunition() - ammunition);
        ammunition += accepted; return accepted;
    }
    public boolean hasAmmunition() { return ammunition > 0; }

    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Client-side calls report success without changing anything; all servicing happens on the
        // server.
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.SUCCESS;
        // Unowned units can be serviced by anyone; owned units only by players friendly to the
        // owner.
        if (ownerUUID != null && !NationManager.arePlayersFriendly(ownerUUID, player.getUUID())) {
            serverPlayer.displayClientMessage(Component.literal("You cannot service an enemy military unit."), true);
            return InteractionResult.FAIL;
        }
        ItemStack held = player.getItemInHand(hand);
        ResourceLocation heldId = BuiltInRegistries.ITEM.getKey(held.getItem());
        // Only an item whose registry path is "ammo" in the namespace checked here rearms, and
        // only below the cap. Each use adds up to 32 rounds, and players in instabuild mode keep
        // the item.
        if (!held.isEmpty() && heldId != null && "tacz".equals(heldId.getNamespace()) && "ammo".equals(heldId.getPath())
                && ammunition < getMaximumAmmunition()) {
            if (!player.getAbilities().instabuild) held.shrink(1);
            int accepted = supplyAmmunition(32);
            serverPlayer.displayClientMessage(Component.literal("Rearmed " + weaponId.toUpperCase() + ": +" + accepted + " rounds (" + ammunition + "/" + getMaximumAmmunition() + ")"), true);
            return InteractionResult.CONSUME;
        }
        // Any other interaction only reports status, e.g. squad 2 shows as "Squad B".
        String vehicleStatus = crewRole == CrewRole.INFANTRY
                ? "Infantry"
                : crewRole.name() + " | " + (this.getVehicle() == null ? "Awaiting vehicle" : this.getVehicle().getName().getString());
        serverPlayer.displayClientMessage(Component.literal("Squad " + (char)('A' + squad - 1) + " | " + vehicleStatus + " | " + weaponId.toUpperCase() + " | Ammunition " + ammunition + "/" + getMaximumAmmunition()), true);
        return InteractionResult.SUCCESS;
    }

    /**
     * Used by the target goal and checked again before each shot. Soldiers and turrets count as
     * enemies when only one side is owned, or when both are owned by unfriendly players; two
     * unowned ones never fight. The soldier test must come before the Monster test because this
     * class is a Monster, so otherwise allied soldiers would be attacked. Players are enemies of
     * unowned units and of owners they are not friendly with; any other non-monster is ignored.
     */
    public boolean shouldAttack(LivingEntity target) {
        if (target == null || !target.isAlive() || target.isRemoved() || target == this) return false;
        if (target instanceof MilitaryNpcEntity soldier) {
            if (ownerUUID == null) return soldier.getOwner() != null;
            return soldier.getOwner() == null || !NationManager.arePlayersFriendly(ownerUUID, soldier.getOwner());
        }
        if (target instanceof TurretEntity turret) {
            if (ownerUUID == null) return turret.getOwner() != null;
            return turret.getOwner() == null || !NationManager.arePlayersFriendly(ownerUUID, turret.getOwner());
        }
        if (target instanceof Monster) return true;
        if (target instanceof Player player) {
            if (ownerUUID == null) return true;
            return !NationManager.arePlayersFriendly(ownerUUID, player.getUUID());
        }
        return false;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30).add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 8.0).add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override protected void registerGoals() {
        // Ranged at priority 1 outranks melee at 2. Because ArmedRangedGoal needs ammunition, an
        // empty unit falls back to melee.
        this.goalSelector.addGoal(1, rangedGoal = new ArmedRangedGoal());
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, false));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Needs line of sight and uses shouldAttack as the filter, so nation friendship decides
        // every automatic target.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::shouldAttack));
    }

    @Override protected void customServerAiStep() {
        super.customServerAiStep();
        // Runs every tick, but it does nothing once weaponId is set. It also arms units that were
        // never given an owner.
        ensureCombatLoadout();
        // Orders are only evaluated every fifth tick for owned units
        if (ownerUUID == null || this.tickCount % 5 != 0 || !(this.level() instanceof ServerLevel serverLevel)) return;
        Nation nation = NationManager.getNationForPlayer(ownerUUID).orElse(null);
        // An owner without a nation leaves the unit on its default wander and combat goals.
        if (nation == null) return;
        String dimension = serverLevel.dimension().location().toString();
        // Only a ride recognised as a vehicle takes the mounted branch; riding anything else falls
        // through to the on-foot logic.
        if (this.isPassenger() && SuperbWarfareIntegration.isVehicle(this.getVehicle())) {
            handleMountedOrders(serverLevel, nation, dimension);
            return;
        }

        // Reaching here means the unit is on foot, so any crew role left from a vehicle is stale
        // and is reset.
        if (crewRole != CrewRole.INFANTRY) {
            crewRole = CrewRole.INFANTRY;
            updateUnitName();
        }
        // Evacuation overrides every other order: head for the nearest RETREAT order, stopping
        // within 4 blocks, or else run from the wreck.
        if (evacuationTicks > 0) {
            evacuationTicks = Math.max(0, evacuationTicks - 5);
            TacticalOrder retreat = findNearestOrder(nation.getId(), dimension, TacticalOrder.OrderType.RETREAT);
            if (retreat != null) moveOnFoot(serverLevel, retreat.target(), 4.0, 1.35);
            else evacuateFromWreck(serverLevel);
            return;
        }

        // Order choice is the nearest RETREAT, then the nearest MOUNT, then the preferred order
        // NationManager returns for this squad and position.
        TacticalOrder urgentRetreat = findNearestOrder(nation.getId(), dimension, TacticalOrder.OrderType.RETREAT);
        TacticalOrder mountOrder = findNearestOrder(nation.getId(), dimension, TacticalOrder.OrderType.MOUNT);
        TacticalOrder order = urgentRetreat != null
                ? urgentRetreat
                : mountOrder != null
                ? mountOrder
                : NationManager.findPreferredTacticalOrder(
                nation.getId(),
                dimension,
                this.blockPosition(),
                squad
        ).orElse(null);
        if (order == null) return;
        if (order.type() == TacticalOrder.OrderType.MOUNT) {
            handleMountOrder(serverLevel, nation, order);
            return;
        }
        // Horizontal distance to the target block's centre; height is ignored. Example: target x
        // 10 with unit at x 4.5 gives dx 6.
        double dx = order.target().getX() + 0.5 - this.getX();
        double dz = order.target().getZ() + 0.5 - this.getZ();
        double distanceSqr = dx * dx + dz * dz;
        // Arrival radius per order type; ATTACK counts as arrived once distanceSqr is 36 or less.
        double holdRadius = switch (order.type()) {
            case ATTACK -> 6.0;
            case DEFEND -> 10.0;
            case PATROL -> 14.0;
            case RETREAT -> 4.0;
            case CONVOY -> 8.0;
            case RALLY -> 5.0;
            case MOUNT -> 4.0;
        };

        // A retreat clears the current target on each evaluation, not only when it is first
        // chosen.
        if (order.type() == TacticalOrder.OrderType.RETREAT) {
            this.setTarget(null);
        }
        if (distanceSqr > holdRadius * holdRadius) {
            double speed = order.type() == TacticalOrder.OrderType.RETREAT ? 1.35 : 1.12;
            // Walks to the surface of a loaded target column, and falls back to the order's stored
            // Y when that chunk is not loaded.
            int targetY = serverLevel.hasChunkAt(order.target())
                    ? serverLevel.getHeight(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            order.target().getX(),
                            order.target().getZ()
                    )
                    : order.target().getY();
            this.getNavigation().moveTo(
                    order.target().getX() + 0.5,
                    targetY,
                    order.target().getZ() + 0.5,
                    speed
            );
        } else if (order.type() != TacticalOrder.OrderType.PATROL) {
            this.getNavigation().stop();
        }
    }

    private void handleMountOrder(ServerLevel level, Nation nation, TacticalOrder order) {
        // Keeps the remembered vehicle while it stays eligible. Otherwise it searches a box 24
        // blocks wide and 12 high around the order target and takes the eligible vehicle nearest
        // this unit.
        Entity assigned = assignedVehicleUUID == null ? null : level.getEntity(assignedVehicleUUID);
        if (!isAvailableAssignedVehicle(assigned, nation.getId(), order.target())) {
            AABB motorPool = new AABB(order.target()).inflate(24, 12, 24);
            assigned = level.getEntities(
                            (Entity) null,
                            motorPool,
                            vehicle -> isAvailableAssignedVehicle(vehicle, nation.getId(), order.target())
                    ).stream()
                    .min(Comparator.comparingDouble(this::distanceToSqr))
                    .orElse(null);
            assignedVehicleUUID = assigned == null ? null : assigned.getUUID();
        }
        // With no vehicle, walk to the motor pool and wait within 5 blocks, retrying the search
        // each evaluation.
        if (assigned == null) {
            moveOnFoot(level, order.target(), 5.0, 1.12);
            return;
        }
        // 12.25 is 3.5 squared, so boarding is tried only within 3.5 blocks; farther away the unit
        // paths to the vehicle.
        if (this.distanceToSqr(assigned) > 12.25) {
            this.getNavigation().moveTo(assigned, 1.18);
            return;
        }

        this.getNavigation().stop();
        int seat = SuperbWarfareIntegration.boardCrewMember(assigned, this);
        // A negative seat means boarding failed; clearing the assignment makes the next evaluation
        // search again.
        if (seat < 0) {
            assignedVehicleUUID = null;
            return;
        }
        assignCrewRole(assigned, seat);
    }

    private boolean isAvailableAssignedVehicle(@Nullable Entity vehicle, String nationId, BlockPos motorPool) {
        // A vehicle is eligible when it is alive, has a free crew seat, belongs to this nation and
        // is strictly within 25 blocks of the motor pool. That excludes the corners of the
        // 24-block search box, which lie up to about 34 blocks away horizontally.
        return vehicle != null
                && vehicle.isAlive()
                && SuperbWarfareIntegration.hasFreeCrewSeat(vehicle)
                && nationId.equals(SuperbWarfareIntegration.getVehicleNation(vehicle))
                && vehicle.blockPosition().closerThan(motorPool, 25.0);
    }

    private void handleMountedOrders(ServerLevel level, Nation nation, String dimension) {
        Entity vehicle = this.getVehicle();
        if (vehicle == null) return;
        // Assignment and role are re-read from the actual seat on every evaluation, so swapping
        // seats updates the name.
        assignedVehicleUUID = vehicle.getUUID();
        int actualSeat = SuperbWarfareIntegration.getCrewSeat(vehicle, this);
        assignCrewRole(vehicle, actualSeat);
        // Orders for squad 0 or this squad in this dimension are kept, MOUNT is skipped, and the
        // lowest rank wins. Ties go to the order horizontally nearest the vehicle rather than the
        // soldier.
        TacticalOrder order = NationManager.getTacticalOrders(nation.getId()).stream()
                .filter(candidate -> candidate.dimension().equals(dimension))
                .filter(candidate -> candidate.squad() == 0 || candidate.squad() == squad)
                .filter(candidate -> candidate.type() != TacticalOrder.OrderType.MOUNT)
                .min(Comparator.comparingInt((TacticalOrder candidate) -> mountedOrderRank(candidate.type()))
                        .thenComparingDouble(candidate -> horizontalDistanceSqr(candidate.target(), vehicle.blockPosition())))
                .orElse(null);
        if (order == null) {
            // With no order, only the driver halts the vehicle; other seats do nothing.
            if (actualSeat == 0) SuperbWarfareIntegration.stopVehicle(vehicle, this);
            return;
        }
        if (order.type() == TacticalOrder.OrderType.RETREAT) {
            this.setTarget(null);
        }
        // Mounted arrival radii differ from those on foot, e.g. ATTACK holds at 13 blocks instead
        // of 6.
        double holdRadius = switch (order.type()) {
            case ATTACK -> 13.0;
            case DEFEND -> 10.0;
            case PATROL -> 9.0;
            case RETREAT -> 6.0;
            case CONVOY -> 8.0;
            case RALLY -> 7.0;
            case MOUNT -> 4.0;
        };
        // Only the driver seat steers the vehicle
        if (actualSeat == 0) {
            BlockPos formationTarget = order.type() == TacticalOrder.OrderType.CONVOY
                    ? convoyFormationTarget(order.target())
                    : order.target();
            SuperbWarfareIntegration.driveGroundVehicle(vehicle, this, formationTarget, holdRadius);
            // This branch runs only on ticks divisible by 5, and the extra check limits convoy
            // resupply to ticks divisible by 40.
            if (order.type() == TacticalOrder.OrderType.CONVOY && this.tickCount % 40 == 0) {
                ConvoyLogisticsService.serviceFieldForces(level, vehicle, nation.getId());
            }
        }
    }

    private int mountedOrderRank(TacticalOrder.OrderType type) {
        // A lower rank wins, so a retreat outranks an attack, which outranks a convoy.
        return switch (type) {
            case RETREAT -> 0;
            case ATTACK -> 1;
            case CONVOY -> 2;
            case DEFEND -> 3;
            case RALLY -> 4;
            case PATROL -> 5;
            case MOUNT -> 6;
        };
    }

    @Nullable private TacticalOrder findNearestOrder(String nationId, String dimension, TacticalOrder.OrderType type) {
        // Returns the order of the given type nearest this unit horizontally, limited to this
        // dimension and to squad 0 or this squad; null when none match.
        return NationManager.getTacticalOrders(nationId).stream()
                .filter(candidate -> candidate.dimension().equals(dimension) && candidate.type() == type)
                .filter(candidate -> candidate.squad() == 0 || candidate.squad() == squad)
                .min(Comparator.comparingDouble(candidate -> horizontalDistanceSqr(candidate.target(), this.blockPosition())))
                .orElse(null);
    }

    private double horizontalDistanceSqr(BlockPos first, BlockPos second) {
        double dx = first.getX() - second.getX();
        double dz = first.getZ() - second.getZ();
        return dx * dx + dz * dz;
    }

    // Spreads convoy vehicles sideways by UUID slot and lengthwise by squad
    private BlockPos convoyFormationTarget(BlockPos target) {
        // Slot is -2..2, so the x offset is -8..8 blocks; squads 1, 2 and 3 get z offsets of -3, 0
        // and +3.
        int slot = Math.floorMod(this.getUUID().hashCode(), 5) - 2;
        return target.offset(slot * 4, 0, squad * 3 - 6);
    }

    // Runs directly away from the wreck, or in a UUID-derived direction when standing on it
    private void evacuateFromWreck(ServerLevel level) {
        if (evacuationOrigin == null) return;
        // The vector runs from the wreck block's centre to the unit.
        double dx = this.getX() - evacuationOrigin.getX() - 0.5;
        double dz = this.getZ() - evacuationOrigin.getZ() - 0.5;
        // 0.25 is 0.5 squared. Within half a block the vector is replaced by a unit vector at a
        // UUID-chosen angle of 0 to 359 degrees, so its length is never zero.
        if (dx * dx + dz * dz < 0.25) {
            double angle = Math.floorMod(this.getUUID().hashCode(), 360) * Math.PI / 180.0;
            dx = Math.cos(angle); dz = Math.sin(angle);
        }
        double length = Math.sqrt(dx * dx + dz * dz);
        // The escape point lies 14 blocks out along that direction at the unit's current height,
        // and the unit stops within 3 blocks of it.
        BlockPos escape = BlockPos.containing(
                this.getX() + dx / length * 14.0,
                this.getY(),
                this.getZ() + dz / length * 14.0
        );
        moveOnFoot(level, escape, 3.0, 1.35);
    }

    private void assignCrewRole(Entity vehicle, int seat) {
        // Seat 0 drives, an armed seat makes a gunner, unarmed seat 1 a commander, and any other
        // seat a passenger.
        CrewRole next = seat == 0
                ? CrewRole.DRIVER
                : SuperbWarfareIntegration.seatHasWeapon(vehicle, seat)
                ? CrewRole.GUNNER
                : seat == 1 ? CrewRole.COMMANDER : CrewRole.PASSENGER;
        // The name is rebuilt only when the role actually changes.
        if (crewRole != next) {
            crewRole = next;
            updateUnitName();
        }
    }

    private void updateUnitName() {
        // Example: nation "North", squad 2 as gunner gives "[North] Squad B - Gunner"; without a
        // nation the bracket prefix is left off.
        String nationPrefix = ownerUUID == null
                ? ""
                : NationManager.getNationForPlayer(ownerUUID)
                .map(nation -> "[" + nation.getName() + "] ")
                .orElse("");
        String name = nationPrefix + "Squad " + (char) ('A' + squad - 1);
        if (crewRole != CrewRole.INFANTRY) {
            name += " - " + crewRole.name().charAt(0)
                    + crewRole.name().substring(1).toLowerCase(Locale.ROOT);
        }
        this.setCustomName(Component.literal(name));
        this.setCustomNameVisible(true);
    }

    /**
     * Shared by retreat, evacuation and the mount fallback: stop within holdRadius, otherwise path
     * to the block centre at surface height when the chunk is loaded.
     */
    private void moveOnFoot(ServerLevel level, BlockPos target, double holdRadius, double speed) {
        double dx = target.getX() + 0.5 - this.getX();
        double dz = target.getZ() + 0.5 - this.getZ();
        if (dx * dx + dz * dz <= holdRadius * holdRadius) {
            this.getNavigation().stop();
            return;
        }
        int targetY = level.hasChunkAt(target)
                ? level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target.getX(), target.getZ())
                : target.getY();
        this.getNavigation().moveTo(target.getX() + 0.5, targetY, target.getZ() + 0.5, speed);
    }

    private void ensureCombatLoadout() {
        // Runs on the server only and only while no weapon id is set.
        if (this.level().isClientSide || !weaponId.isEmpty()) return;
        // Squad 3 gets 7 damage and others 8.5, each starting with half its cap: 90 or 60 rounds.
        weaponId = switch (squad) { case 2 -> "m4a1"; case 3 -> "m249"; default -> "ak47"; };
        rangedDamage = squad == 3 ? 7.0F : 8.5F;
        ammunition = getMaximumAmmunition() / 2;
        ItemStack weapon = ExternalStackFactory.createTaczGun(
                ResourceLocation.fromNamespaceAndPath("tacz", weaponId), this.level());
        // An empty stack from the factory is replaced by a crossbow so the unit still holds
        // something.
        if (weapon.isEmpty()) weapon = new ItemStack(Items.CROSSBOW);
        this.setItemSlot(EquipmentSlot.MAINHAND, weapon);
        // A drop chance of zero keeps the issued weapon from dropping on death.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override public void performRangedAttack(LivingEntity target, float distanceFactor) {
        // No infantry fire while seated in a vehicle. Each shot also needs ammunition, a target
        // that still passes shouldAttack and line of sight, and spends one round.
        if (this.isPassenger() && SuperbWarfareIntegration.isVehicle(this.getVehicle())) return;
        if (!hasAmmunition() || !shouldAttack(target) || !this.getSensing().hasLineOfSight(target)) return;
        ammunition--;
        // The round starts 0.35 blocks ahead of the eyes along the look direction, aims at the
        // target's eyes and carries this unit's rangedDamage.
        Vec3 from = this.getEyePosition().add(this.getLookAngle().scale(0.35));
        Vec3 aim = target.getEyePosition().subtract(from).normalize();
        GasterBlasterEntity round = GasterBlasterEntity.create(this.level(), this, from, aim, 2.6F, rangedDamage, 24);
        this.level().addFreshEntity(round);
        this.level().playSound(null, this.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE,
                0.8F, squad == 3 ? 0.75F : 0.95F + random.nextFloat() * 0.1F);
    }

    // The goal's interval follows the squad, which is known only after registerGoals has run
    private void updateRangedGoal() {
        // Removing before adding leaves exactly one ranged goal. Both setOwner and loading call
        // this after the squad may have changed.
        this.goalSelector.removeGoal(rangedGoal);
        this.goalSelector.addGoal(1, rangedGoal = new ArmedRangedGoal());
    }

    private final class ArmedRangedGoal extends RangedAttackGoal {
        /**
         * The attack interval is fixed when the goal is built: 10 ticks for squad 3, 18 for the
         * others, with an attack radius of 30 and speed 1.05.
         */
        private ArmedRangedGoal() { super(MilitaryNpcEntity.this, 1.05, MilitaryNpcEntity.this.squad == 3 ? 10 : 18, 30.0F); }
        /**
         * Requiring ammunition both to start and to keep running stops the goal as soon as the
         * last round is spent.
         */
        @Override public boolean canUse() { return hasAmmunition() && super.canUse(); }
        @Override public boolean canContinueToUse() { return hasAmmunition() && super.canContinueToUse(); }
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Owner, vehicle and evacuation origin are written only when set, and reading checks each
        // key before using it.
        if (ownerUUID != null) tag.putUUID("OwnerUUID", ownerUUID);
        tag.putInt("Squad", squad); tag.putString("WeaponId", weaponId);
        tag.putInt("Ammunition", ammunition); tag.putFloat("RangedDamage", rangedDamage);
        if (assignedVehicleUUID != null) tag.putUUID("AssignedVehicle", assignedVehicleUUID);
        tag.putString("CrewRole", crewRole.name()); tag.putInt("EvacuationTicks", evacuationTicks);
        if (evacuationOrigin != null) {
            tag.putInt("EvacuationX", evacuationOrigin.getX());
            tag.putInt("EvacuationY", evacuationOrigin.getY());
            tag.putInt("EvacuationZ", evacuationOrigin.getZ());
        }
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("OwnerUUID")) ownerUUID = tag.getUUID("OwnerUUID");
        // A saved squad is clamped to 1..3; a missing one is derived from the UUID the same way
        // setOwner does.
        squad = tag.contains("Squad") ? Math.max(1, Math.min(3, tag.getInt("Squad")))
                : Math.floorMod(this.getUUID().hashCode(), 3) + 1;
        // Rebuilt here because the squad read above can change the fire interval.
        updateRangedGoal();
        // A missing weapon id reads as empty, so the next tick issues a fresh loadout; ammunition
        // is clamped to the loaded squad's cap.
        weaponId = tag.getString("WeaponId"); ammunition = Math.max(0, Math.min(getMaximumAmmunition(), tag.getInt("Ammunition")));
        // A missing damage value falls back to the same squad-based default as a fresh loadout.
        rangedDamage = tag.contains("RangedDamage") ? tag.getFloat("RangedDamage") : squad == 3 ? 7.0F : 8.5F;
        assignedVehicleUUID = tag.hasUUID("AssignedVehicle") ? tag.getUUID("AssignedVehicle") : null;
        // A missing or unknown role name falls back to INFANTRY instead of failing the load.
        try { crewRole = CrewRole.valueOf(tag.getString("CrewRole")); } catch (IllegalArgumentException ignored) { crewRole = CrewRole.INFANTRY; }
        evacuationTicks = Math.max(0, tag.getInt("EvacuationTicks"));
        // The origin is restored only when the X key exists; the Y and Z keys are assumed to be
        // present with it.
        evacuationOrigin = tag.contains("EvacuationX")
                ? new BlockPos(tag.getInt("EvacuationX"), tag.getInt("EvacuationY"), tag.getInt("EvacuationZ"))
                : null;
        // The nation prefix is looked up again, so a renamed nation shows its current name.
        updateUnitName();
    }
}
