/*
 * Detects Superb Warfare at startup, then reads and drives its vehicle entities through
 * reflection, so this module needs none of its classes at compile time. init sets a shared loaded
 * flag that the public methods consult, either directly or through isVehicle; isVehicle accepts
 * only entities in the superbwarfare namespace whose path is in the vehicle list. Each reflective
 * call looks up a method by name on the entity's runtime class. When a lookup fails, most methods
 * return a neutral value (0, -1, false or an empty stack), and the seat lookups fall back to the
 * rider's position in the passenger list. Nation ownership is stored in a separate KingdomsNation
 * string in the entity's persistent data.
 */
package org.dorvovan.kingdoms.integration;

import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.slf4j.Logger;

/**
 * Compatibility layer for Superb Warfare.
 *
 * Vehicle classes are accessed through reflection. The entity-side API writes
 * only the separate KingdomsNation tag into the entity's persistent data.
 */
public class SuperbWarfareIntegration {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * init checks these ids in order, and the first one that is loaded sets the flag.
     */
    private static final String[] SW_MOD_IDS = {"superbwarfare", "superb_warfare", "sw"};
    /**
     * Set only by init, and false until init runs, so any call made before init treats Superb
     * Warfare as absent.
     */
    private static boolean isLoaded = false;

    /** Superb Warfare entity ids treated as vehicles. */
    private static final Set<String> VEHICLE_IDS = Set.of(
            "truck", "speedboat", "wheel_chair", "lav_150", "bmp_2", "yx_100",
            "prism_tank", "plz_05", "tom_6", "ah_6", "mi_28", "a_10a", "type_63",
            "mk_42", "mle_1934", "bl_132", "hpj_11", "annihilator",
            "laser_tower", "waveforce_tower", "drone", "mortar"
    );

    /**
     * The ids that isCrewableGroundVehicle accepts; every entry also appears in VEHICLE_IDS, which
     * isVehicle checks first.
     */
    private static final Set<String> GROUND_CREWABLE_IDS = Set.of(
            "truck", "wheel_chair", "lav_150", "bmp_2", "yx_100", "prism_tank",
            "plz_05", "type_63"
    );

    /**
     * Stops at the first loaded id so the detection message is logged once; if no id matches, the
     * flag stays false and the disabled message is logged.
     */
    public static void init() {
        for (String modId : SW_MOD_IDS) {
            if (ModList.get().isLoaded(modId)) {
                isLoaded = true;
                LOGGER.info("Superb Warfare detected. Kingdoms Vehicle Factories, map tracking, and battlefield salvage are enabled.");
                break;
            }
        }
        if (!isLoaded) {
            LOGGER.info("Superb Warfare not detected. Military vehicle integration disabled.");
        }
    }

    public static boolean isAvailable() {
        return isLoaded;
    }

    /**
     * Matches bare id paths such as "truck"; a namespaced form like "superbwarfare:truck" is not
     * in the set, so it returns false.
     */
    public static boolean isVehicleSupported(String vehicleType) {
        return isLoaded && vehicleType != null && VEHICLE_IDS.contains(vehicleType);
    }

    public static boolean isVehicle(Entity entity) {
        if (!isLoaded || entity == null) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return id != null
                && "superbwarfare".equals(id.getNamespace())
                && VEHICLE_IDS.contains(id.getPath());
    }

    /** Reads the separate Kingdoms nation marker without touching SW data. */
    public static String getVehicleNation(Entity entity) {
        // Non-vehicles return an empty string, and so does a vehicle with no tag, because
        // CompoundTag.getString returns an empty string for an absent key.
        return isVehicle(entity) ? entity.getPersistentData().getString("KingdomsNation") : "";
    }

    /** Writes or clears only the Kingdoms-owned vehicle nation marker. */
    public static void setVehicleNation(Entity entity, String nationId) {
        if (!isVehicle(entity)) {
            return;
        }

        // Null or empty removes the tag instead of storing an empty value, so an empty result from
        // getVehicleNation is the only form an unowned vehicle takes.
        if (nationId == null || nationId.isEmpty()) {
            entity.getPersistentData().remove("KingdomsNation");
        } else {
            entity.getPersistentData().putString("KingdomsNation", nationId);
        }
    }

    /** Human-readable live entity label for ownership and logistics messages. */
    public static String getVehicleLabel(Entity entity) {
        if (!isVehicle(entity)) {
            return "Vehicle";
        }

        // Uses the entity's custom or type display name when it has text; otherwise it uses the
        // registry path with underscores turned into spaces, so lav_150 becomes "lav 150".
        String name = entity.getName().getString();
        if (!name.isBlank()) {
            return name;
        }

        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
        return path.replace('_', ' ');
    }

    /** True for Superb Warfare ground vehicles that Kingdoms infantry may man. */
    public static boolean isCrewableGroundVehicle(Entity entity) {
        if (!isVehicle(entity)) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // A vehicle needs both a ground id and a positive seat count; a listed vehicle whose
        // capacity lookup fails reports 0 and is therefore not crewable.
        return id != null
                && GROUND_CREWABLE_IDS.contains(id.getPath())
                && getMaximumPassengers(entity) > 0;
    }

    /** True for trucks that can carry passengers. */
    public static boolean isLogisticsVehicle(Entity entity) {
        if (!isVehicle(entity)) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Only the truck id qualifies, and only while the capacity lookup reports at least one
        // seat.
        return id != null
                && "truck".equals(id.getPath())
                && getMaximumPassengers(entity) > 0;
    }

    /** Reads SW's passenger capacity method without linking the module at compile time. */
    public static int getMaximumPassengers(Entity entity) {
        if (!isVehicle(entity)) {
            return 0;
        }
        try {
            // A negative result is clamped to 0, and a reflection failure also gives 0, which the
            // crew and logistics checks treat as no seats.
            return Math.max(0, ((Number) entity.getClass().getMethod("getMaxPassengers").invoke(entity)).intValue());
        } catch (ReflectiveOperationException exception) {
            return 0;
        }
    }

    public static boolean hasFreeCrewSeat(Entity entity) {
        // Compares current riders with capacity; for example, 2 passengers in a 3-seat vehicle
        // leave one free seat.
        return isCrewableGroundVehicle(entity)
                && entity.getPassengers().size() < getMaximumPassengers(entity);
    }

    /**
     * Puts a Kingdoms soldier into a free vanilla passenger seat.
     *
     * @return the assigned SW seat index, or -1 when no seat was available.
     */
    public static int boardCrewMember(Entity vehicle, LivingEntity crewMember) {
        // Rejects a null crew member or one already riding something, as well as a vehicle with no
        // free seat, before it tries to mount.
        if (!hasFreeCrewSeat(vehicle) || crewMember == null || crewMember.isPassenger()) {
            return -1;
        }
        // startRiding can still refuse the mount, and that refusal is reported as -1, the same as
        // a full vehicle.
        if (!crewMember.startRiding(vehicle)) {
            return -1;
        }
        try {
            // Uses getSeatIndex when the vehicle class has it; otherwise it uses the rider's
            // position in the passenger list, which is 0 for the first rider.
            return ((Number) vehicle.getClass().getMethod("getSeatIndex", Entity.class).invoke(vehicle, crewMember)).intValue();
        } catch (ReflectiveOperationException exception) {
            return vehicle.getPassengers().indexOf(crewMember);
        }
    }

    /** Returns SW's seat index for a living crew member, or -1 when unavailable. */
    public static int getCrewSeat(Entity vehicle, Entity crewMember) {
        // Gives an index only for a rider of this exact vehicle; a rider of another entity, or of
        // nothing, gets -1.
        if (!isVehicle(vehicle) || crewMember == null || crewMember.getVehicle() != vehicle) {
            return -1;
        }
        try {
            return ((Number) vehicle.getClass().getMethod("getSeatIndex", Entity.class).invoke(vehicle, crewMember)).intValue();
        } catch (ReflectiveOperationException exception) {
            return vehicle.getPassengers().indexOf(crewMember);
        }
    }

    /** True when SW recognizes the seat as a weapon gunner position. */
    public static boolean seatHasWeapon(Entity vehicle, int seatIndex) {
        if (!isVehicle(vehicle) || seatIndex < 0) {
            return false;
        }
        try {
            // A seat counts as armed when getGunData returns any non-null value for it; a negative
            // index or a lookup failure returns false.
            return vehicle.getClass().getMethod("getGunData", int.class).invoke(vehicle, seatIndex) != null;
        } catch (ReflectiveOperationException exception) {
            return false;
        }
    }

    /**
     * Steers the vehicle toward the target through SW's live-vehicle input API
     * and stops it once it is within the stop radius.
     */
    public static boolean driveGroundVehicle(Entity vehicle, LivingEntity driver, BlockPos target, double stopRadius) {
        // Only the first passenger can drive; for any other rider the method returns false and
        // sets no input.
        if (!isCrewableGroundVehicle(vehicle) || driver == null || target == null
                || vehicle.getPassengers().isEmpty() || vehicle.getPassengers().getFirst() != driver) {
            return false;
        }

        // Aims at the block centre and ignores height, so the stop test uses horizontal distance
        // and squared values. For example, a vehicle at x=10.5, z=0.5 and a target block at (13,
        // y, 4) give dx=3, dz=4 and distanceSqr=25, so the vehicle stops inside a radius of 5.
        double dx = target.getX() + 0.5D - vehicle.getX();
        double dz = target.getZ() + 0.5D - vehicle.getZ();
        double distanceSqr = dx * dx + dz * dz;
        if (distanceSqr <= stopRadius * stopRadius) {
            stopVehicle(vehicle, driver);
            return true;
        }

        // atan2(-dx, dz) turns the offset into Minecraft yaw, where 0 faces +Z and 90 faces -X,
        // and wrapDegrees maps the turn into -180..180. For example, a target due -X gives
        // desiredYaw 90; a vehicle at yaw 0 then sees a difference of 90, so it drives forward
        // with the right input set.
        float desiredYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float difference = Mth.wrapDegrees(desiredYaw - vehicle.getYRot());
        // A target more than 115 degrees off the heading drops forward drive and presses the up
        // input, the same input stopVehicle sets to brake, so the vehicle brakes while it turns.
        // Within 4 degrees either side, neither turn input is set.
        boolean forward = Math.abs(difference) < 115.0F;
        setInput(vehicle, "setForwardInputDown", forward);
        setInput(vehicle, "setBackInputDown", false);
        setInput(vehicle, "setUpInputDown", !forward);
        setInput(vehicle, "setLeftInputDown", difference < -4.0F);
        setInput(vehicle, "setRightInputDown", difference > 4.0F);
        return true;
    }

    /**
     * Acts only when the driver is the first passenger. The up input stays held until a later
     * driveGroundVehicle call with the target ahead clears it.
     */
    public static void stopVehicle(Entity vehicle, LivingEntity driver) {
        if (!isVehicle(vehicle) || driver == null || vehicle.getPassengers().isEmpty()
                || vehicle.getPassengers().getFirst() != driver) {
            return;
        }
        setInput(vehicle, "setForwardInputDown", false);
        setInput(vehicle, "setBackInputDown", false);
        setInput(vehicle, "setLeftInputDown", false);
        setInput(vehicle, "setRightInputDown", false);
        setInput(vehicle, "setUpInputDown", true); // Activates SW's brake path.
    }

    /**
     * Looks up each setter separately, so when one setter is missing only that input is skipped
     * and the other inputs still apply.
     */
    private static void setInput(Entity vehicle, String methodName, boolean active) {
        try {
            vehicle.getClass().getMethod(methodName, boolean.class).invoke(vehicle, active);
        } catch (ReflectiveOperationException ignored) {
            // The input API is unavailable in incompatible SW versions.
        }
    }

    public static String getCrewStatus(Entity vehicle) {
        if (!isVehicle(vehicle)) {
            return "No crew data";
        }
        // Produces text such as "2/4 seats occupied"; if the capacity lookup fails, the seat count
        // reads 0.
        int crew = vehicle.getPassengers().size();
        int seats = getMaximumPassengers(vehicle);
        return crew + "/" + seats + " seats occupied";
    }

    /** Estimated salvage value for a defeated Superb Warfare vehicle. */
    public static int getSalvageValue(Entity entity) {
        if (!isVehicle(entity)) {
            return 0;
        }

        // Assigns a value by id tier: 12, 24 or 40. Any other listed vehicle, such as the towers,
        // mk_42 or hpj_11, falls through to 32.
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
        if (Set.of("truck", "wheel_chair", "mortar", "drone").contains(path)) {
            return 12;
        }
        if (Set.of("lav_150", "speedboat", "yx_100", "type_63").contains(path)) {
            return 24;
        }
        if (Set.of("bmp_2", "plz_05", "prism_tank", "tom_6", "ah_6", "mi_28", "a_10a").contains(path)) {
            return 40;
        }
        return 32;
    }

    /** Reads Superb Warfare's live vehicle-health API without importing its classes. */
    public static int getHealthPercent(Entity entity) {
        if (!isVehicle(entity)) {
            return 0;
        }
        try {
            float health = ((Number) entity.getClass().getMethod("getHealth").invoke(entity)).floatValue();
            float maximum = ((Number) entity.getClass().getMethod("getMaxHealth").invoke(entity)).floatValue();
            // Rounds the percentage and clamps it to 0..100, and a non-positive maximum returns 0
            // so nothing is divided by it. For example, 37.4 of 50 health gives 74.8, which rounds
            // to 75.
            return maximum <= 0F ? 0 : Math.max(0, Math.min(100, Math.round(health * 100F / maximum)));
        } catch (ReflectiveOperationException exception) {
            return 0;
        }
    }

    /** Restores live vehicle hull strength. Returns true only when damage was repaired. */
    public static boolean repairVehicle(Entity entity, float amount) {
        if (!isVehicle(entity) || amount <= 0F) {
            return false;
        }
        try {
            // Resolves all three methods before reading health, so a missing setter fails before
            // anything is changed.
            var getHealth = entity.getClass().getMethod("getHealth");
            var getMaximum = entity.getClass().getMethod("getMaxHealth");
            var setHealth = entity.getClass().getMethod("setHealth", float.class);
            float health = ((Number) getHealth.invoke(entity)).floatValue();
            float maximum = ((Number) getMaximum.invoke(entity)).floatValue();
            // A vehicle at or below 0 health is not revived, and a full one needs nothing, so both
            // return false. Otherwise health rises by amount but never past the maximum; for
            // example, 90 of 100 plus 25 becomes 100.
            if (health <= 0F || health >= maximum) {
                return false;
            }
            setHealth.invoke(entity, Math.min(maximum, health + amount));
            return true;
        } catch (ReflectiveOperationException exception) {
            return false;
        }
    }

    /** Inserts FE into the vehicle's own battery and returns the accepted amount. */
    public static int rechargeVehicle(Entity entity, int offered) {
        if (!isVehicle(entity) || offered <= 0) {
            return 0;
        }
        try {
            // The vehicle must report exactly Boolean true; any other result, including a
            // non-Boolean, means there is no battery and nothing is accepted.
            Object hasStorage = entity.getClass().getMethod("hasEnergyStorage").invoke(entity);
            if (!(hasStorage instanceof Boolean available) || !available) {
                return 0;
            }
            Object storage = entity.getClass().getMethod("getEnergyStorage").invoke(entity);
            // With simulate false, receiveEnergy commits the transfer and returns the amount
            // actually stored, which can be less than offered when the battery is nearly full.
            return storage instanceof IEnergyStorage energy ? energy.receiveEnergy(offered, false) : 0;
        } catch (ReflectiveOperationException exception) {
            return 0;
        }
    }

    /** Adds ammunition or other supplies to the vehicle's live inventory. */
    public static int insertVehicleSupply(Entity entity, ItemStack offered) {
        // The offered stack is only read, never shrunk; the return value is the count placed, so
        // the caller must deduct it from its own stack.
        if (!isVehicle(entity) || offered.isEmpty()) {
            return 0;
        }
        try {
            var sizeMethod = entity.getClass().getMethod("getContainerSize");
            var getItem = entity.getClass().getMethod("getItem", int.class);
            var setItem = entity.getClass().getMethod("setItem", int.class, ItemStack.class);
            int size = ((Number) sizeMethod.invoke(entity)).intValue();
            int remaining = offered.getCount();
            // The first pass tops up existing matching stacks before any empty slot is used. For
            // example, offering 40 items with a max stack of 64 into a slot holding 50 moves 14,
            // leaving 26 for the second pass.
            for (int slot = 0; slot < size && remaining > 0; slot++) {
                ItemStack present = (ItemStack) getItem.invoke(entity, slot);
                if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, offered)) {
                    int moved = Math.min(remaining, present.getMaxStackSize() - present.getCount());
                    if (moved > 0) {
                        // The grown copy is written back through setItem rather than growing the
                        // stack that getItem returned.
                        ItemStack updated = present.copy();
                        updated.grow(moved);
                        setItem.invoke(entity, slot, updated);
                        remaining -= moved;
                    }
                }
            }
            // The second pass puts up to one full stack into each empty slot, so the remaining 26
            // from the example go into the first empty slot. Whatever is left when the slots run
            // out is not inserted.
            for (int slot = 0; slot < size && remaining > 0; slot++) {
                ItemStack present = (ItemStack) getItem.invoke(entity, slot);
                if (present.isEmpty()) {
                    int moved = Math.min(remaining, offered.getMaxStackSize());
                    ItemStack inserted = offered.copy();
                    inserted.setCount(moved);
                    setItem.invoke(entity, slot, inserted);
                    remaining -= moved;
                }
            }
            return offered.getCount() - remaining;
        } catch (ReflectiveOperationException exception) {
            return 0;
        }
    }

    /** Counts the items in the vehicle's live inventory that match the predicate. */
    public static int countVehicleSupply(Entity entity, Predicate<ItemStack> predicate) {
        if (!isVehicle(entity) || predicate == null) {
            return 0;
        }
        try {
            var sizeMethod = entity.getClass().getMethod("getContainerSize");
            var getItem = entity.getClass().getMethod("getItem", int.class);
            int size = ((Number) sizeMethod.invoke(entity)).intValue();
            int count = 0;
            for (int slot = 0; slot < size; slot++) {
                ItemStack present = (ItemStack) getItem.invoke(entity, slot);
                // Sums counts across every matching slot; for example, matching stacks of 30 and
                // 12 give 42.
                if (!present.isEmpty() && predicate.test(present)) {
                    count += present.getCount();
                }
            }
            return count;
        } catch (ReflectiveOperationException exception) {
            return 0;
        }
    }

    /** Takes up to the requested amount from the first matching inventory slot. */
    public static ItemStack extractVehicleSupply(Entity entity, Predicate<ItemStack> predicate, int requested) {
        if (!isVehicle(entity) || predicate == null || requested <= 0) {
            return ItemStack.EMPTY;
        }
        try {
            var sizeMethod = entity.getClass().getMethod("getContainerSize");
            var getItem = entity.getClass().getMethod("getItem", int.class);
            var setItem = entity.getClass().getMethod("setItem", int.class, ItemStack.class);
            int size = ((Number) sizeMethod.invoke(entity)).intValue();
            // Uses only the first matching slot, so the result can be smaller than requested even
            // when later slots hold more. For example, requesting 20 from a slot of 8 returns 8
            // and leaves that slot empty.
            for (int slot = 0; slot < size; slot++) {
                ItemStack present = (ItemStack) getItem.invoke(entity, slot);
                if (!present.isEmpty() && predicate.test(present)) {
                    int extracted = Math.min(requested, present.getCount());
                    ItemStack result = present.copy();
                    result.setCount(extracted);
                    ItemStack remainder = present.copy();
                    remainder.shrink(extracted);
                    setItem.invoke(entity, slot, remainder);
                    return result;
                }
            }
        } catch (ReflectiveOperationException ignored) {
            // The inventory API is unavailable in incompatible SW versions.
        }
        // Reached when no slot matches or when the inventory methods cannot be called.
        return ItemStack.EMPTY;
    }

    public static String getStatus() {
        return isLoaded ? "Enabled" : "Disabled (Superb Warfare not installed)";
    }
}
