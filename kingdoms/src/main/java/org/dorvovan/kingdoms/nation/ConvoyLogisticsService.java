/*
 * Moves supplies between supply depots, logistics vehicles and nearby units of one nation.
 * loadFromDepot tops up a logistics vehicle's cargo from its nation's depot toward fixed
 * per-category targets, and serviceFieldForces then spends that cargo on nearby soldiers, turrets
 * and other vehicles of the same nation. Cargo is read and changed only through
 * SuperbWarfareIntegration, and items taken out but not used are put back into the carrier.
 * cargoSummary formats the current cargo counts for display.
 */
package org.dorvovan.kingdoms.nation;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.IItemHandler;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.block.entity.SupplyDepotBlockEntity;
import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.integration.SuperbWarfareIntegration;

public final class ConvoyLogisticsService {
    /**
     * Reach in blocks around the carrier's bounding box on each horizontal side; the vertical
     * reach is a separate 8.
     */
    private static final int FIELD_SERVICE_RANGE = 18;
    private static final int TARGET_SCRAP = 32;
    private static final int TARGET_FUEL = 8;
    private static final int TARGET_INFANTRY_AMMO = 12;
    private static final int TARGET_VEHICLE_AMMO = 24;

    private ConvoyLogisticsService() {
    }

    public static boolean loadFromDepot(SupplyDepotBlockEntity depot, Entity vehicle) {
        // A depot only loads a logistics vehicle whose nation matches the depot's owning nation.
        if (depot == null || !SuperbWarfareIntegration.isLogisticsVehicle(vehicle)
                || !depot.getOwningNation().equals(SuperbWarfareIntegration.getVehicleNation(vehicle))) {
            return false;
        }
        IItemHandler source = depot.getItemHandler();
        boolean changed = transfer(source, vehicle, stack -> stack.is(ModItems.SCRAP.get()), TARGET_SCRAP);
        // The non-short-circuit |= makes all four categories load even after an earlier one
        // changed something.
        changed |= transfer(source, vehicle, stack -> stack.is(ModItems.REFINED_FUEL.get()), TARGET_FUEL);
        changed |= transfer(source, vehicle, SupplyDepotBlockEntity::isTaczAmmunition, TARGET_INFANTRY_AMMO);
        changed |= transfer(source, vehicle, SupplyDepotBlockEntity::isSuperbAmmunition, TARGET_VEHICLE_AMMO);
        return changed;
    }

    private static boolean transfer(IItemHandler source, Entity vehicle, Predicate<ItemStack> predicate, int target) {
        // Shortfall against the target, e.g. target 32 with 20 scrap already aboard gives 12; a
        // full or overfilled vehicle stops here.
        int needed = target - SuperbWarfareIntegration.countVehicleSupply(vehicle, predicate);
        if (needed <= 0) {
            return false;
        }
        boolean changed = false;
        for (int slot = 0; slot < source.getSlots() && needed > 0; slot++) {
            ItemStack present = source.getStackInSlot(slot);
            if (present.isEmpty() || !predicate.test(present)) {
                continue;
            }
            // Each matching slot is visited once and offers at most 8 items, simulated first; with
            // 12 needed and a single 64-item slot only 8 move this call, while two matching slots
            // would give 8 then 4.
            ItemStack offered = source.extractItem(slot, Math.min(needed, 8), true);
            int accepted = SuperbWarfareIntegration.insertVehicleSupply(vehicle, offered);
            if (accepted > 0) {
                // Only the amount the vehicle accepted is really extracted, so the depot loses
                // nothing the vehicle refused.
                source.extractItem(slot, accepted, false);
                needed -= accepted;
                changed = true;
            }
        }
        return changed;
    }

    public static boolean serviceFieldForces(ServerLevel level, Entity carrier, String nationId) {
        if (!SuperbWarfareIntegration.isLogisticsVehicle(carrier) || nationId == null || nationId.isEmpty()) {
            return false;
        }
        AABB area = carrier.getBoundingBox().inflate(FIELD_SERVICE_RANGE, 8.0D, FIELD_SERVICE_RANGE);
        boolean changed = false;
        for (MilitaryNpcEntity soldier : level.getEntitiesOfClass(MilitaryNpcEntity.class, area,
                entity -> entity.isAlive() && owns(entity, nationId))) {
            // Each soldier spends at most one infantry ammunition item per call, which calls
            // supplyAmmunition with 32.
            if (soldier.getAmmunition() < soldier.getMaximumAmmunition()) {
                ItemStack ammo = SuperbWarfareIntegration.extractVehicleSupply(carrier,
                        SupplyDepotBlockEntity::isTaczAmmunition, 1);
                if (!ammo.isEmpty()) {
                    soldier.supplyAmmunition(32);
                    changed = true;
                }
            }
            // Healing costs one scrap per soldier per call and restores 4 health; the health check
            // comes first so scrap is only spent on wounded soldiers.
            if (soldier.getHealth() < soldier.getMaxHealth()
                    && consume(carrier, stack -> stack.is(ModItems.SCRAP.get()), 1)) {
                soldier.heal(4.0F);
                changed = true;
            }
        }
        for (TurretEntity turret : level.getEntitiesOfClass(TurretEntity.class, area,
                entity -> entity.isAlive() && owns(entity, nationId))) {
            // Turrets are refilled from the same infantry ammunition category as soldiers, and
            // heal 6 per scrap instead of 4.
            if (turret.getAmmunition() < turret.getMaximumAmmunition()) {
                ItemStack ammo = SuperbWarfareIntegration.extractVehicleSupply(carrier,
                        SupplyDepotBlockEntity::isTaczAmmunition, 1);
                if (!ammo.isEmpty()) {
                    turret.supplyAmmunition(32);
                    changed = true;
                }
            }
            if (turret.getHealth() < turret.getMaxHealth()
                    && consume(carrier, stack -> stack.is(ModItems.SCRAP.get()), 1)) {
                turret.heal(6.0F);
                changed = true;
            }
        }
        // Other vehicles of the same nation; the carrier itself is excluded so it never services
        // itself.
        for (Entity vehicle : level.getEntities((Entity) null, area,
                entity -> entity != carrier && SuperbWarfareIntegration.isVehicle(entity)
                        && nationId.equals(SuperbWarfareIntegration.getVehicleNation(entity)))) {
            if (SuperbWarfareIntegration.getHealthPercent(vehicle) < 100
                    && consume(carrier, stack -> stack.is(ModItems.SCRAP.get()), 1)) {
                if (!SuperbWarfareIntegration.repairVehicle(vehicle, 5.0F)) {
                    // Return the scrap if the repair did not take.
                    returnSupply(carrier, new ItemStack(ModItems.SCRAP.get()));
                } else {
                    changed = true;
                }
            }
            // Fuel is taken for every vehicle in range without a need check and goes back to the
            // carrier when the recharge accepts nothing.
            ItemStack fuel = SuperbWarfareIntegration.extractVehicleSupply(carrier,
                    stack -> stack.is(ModItems.REFINED_FUEL.get()), 1);
            if (!fuel.isEmpty()) {
                int accepted = SuperbWarfareIntegration.rechargeVehicle(vehicle, Config.supplyDepotFuelEnergy);
                if (accepted <= 0) {
                    returnSupply(carrier, fuel);
                } else {
                    changed = true;
                }
            }
            // Up to 4 vehicle-ammunition items are offered; any the target refuses go back, e.g. 1
            // of 4 inserted returns a remainder of 3.
            ItemStack ammunition = SuperbWarfareIntegration.extractVehicleSupply(carrier,
                    SupplyDepotBlockEntity::isSuperbAmmunition, 4);
            if (!ammunition.isEmpty()) {
                int inserted = SuperbWarfareIntegration.insertVehicleSupply(vehicle, ammunition);
                if (inserted > 0) {
                    changed = true;
                }
                if (inserted < ammunition.getCount()) {
                    ItemStack remainder = ammunition.copy();
                    remainder.shrink(inserted);
                    returnSupply(carrier, remainder);
                }
            }
        }
        return changed;
    }

    public static String cargoSummary(Entity vehicle) {
        if (!SuperbWarfareIntegration.isLogisticsVehicle(vehicle)) {
            // Non-logistics vehicles get an empty summary; otherwise the text starts with a
            // separator, e.g. 32 scrap, 8 fuel and 36 ammunition give " | Cargo S32 F8 A36".
            return "";
        }
        int scrap = SuperbWarfareIntegration.countVehicleSupply(vehicle, stack -> stack.is(ModItems.SCRAP.get()));
        int fuel = SuperbWarfareIntegration.countVehicleSupply(vehicle, stack -> stack.is(ModItems.REFINED_FUEL.get()));
        int ammo = SuperbWarfareIntegration.countVehicleSupply(vehicle, SupplyDepotBlockEntity::isAmmunition);
        return " | Cargo S" + scrap + " F" + fuel + " A" + ammo;
    }

    private static boolean consume(Entity carrier, Predicate<ItemStack> predicate, int count) {
        // True when at least one matching item came out of the cargo.
        return !SuperbWarfareIntegration.extractVehicleSupply(carrier, predicate, count).isEmpty();
    }

    private static void returnSupply(Entity carrier, ItemStack stack) {
        if (!stack.isEmpty()) {
            SuperbWarfareIntegration.insertVehicleSupply(carrier, stack);
        }
    }

    private static boolean owns(MilitaryNpcEntity soldier, String nationId) {
        // A soldier belongs to the nation only when it has an owner whose current nation id equals
        // nationId.
        return soldier.getOwner() != null && NationManager.getNationForPlayer(soldier.getOwner())
                .map(Nation::getId).filter(nationId::equals).isPresent();
    }

    private static boolean owns(TurretEntity turret, String nationId) {
        return turret.getOwner() != null && NationManager.getNationForPlayer(turret.getOwner())
                .map(Nation::getId).filter(nationId::equals).isPresent();
    }
}
