/*
 * Supply depot that stores up to 24,000 FE and keeps a nine-slot inventory that accepts only
 * scrap, refined fuel and recognised ammunition. Every 20 ticks `serverTick` checks for a Command
 * Center backbone link for the owning nation and raises or resolves a disconnected alert. On that
 * tick it also pulls backbone power, burns one fuel item into energy, and then raises or resolves
 * a depleted alert. On every 40th tick it also runs `serviceNearbyForces`, which rearms and heals
 * the owning nation's soldiers and turrets, and recharges, repairs and restocks its vehicles from
 * the depot's stock. Every mutation ends in `markForSync`, which marks the entity dirty and sends
 * the full saved state to clients.
 */
package org.dorvovan.kingdoms.block.entity;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.integration.SuperbWarfareIntegration;
import org.dorvovan.kingdoms.nation.ConvoyLogisticsService;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.NationalAlert;
import org.dorvovan.kingdoms.nation.SupplyNetworkService;
import org.dorvovan.kingdoms.util.InventoryDropHelper;

public class SupplyDepotBlockEntity extends BlockEntity {
    public static final int ENERGY_CAPACITY = 24_000;
    /**
     * The whole server tick runs only on multiples of this interval.
     */
    private static final int TRANSFER_INTERVAL = 20;
    private static final int MAX_BACKBONE_PULL = 2_000;
    /**
     * Checked only inside a tick already gated by `TRANSFER_INTERVAL`, so servicing happens on
     * every second transfer tick.
     */
    private static final int SERVICE_INTERVAL = 40;
    /**
     * Item paths accepted as ammunition when the registry namespace is `superbwarfare`.
     */
    private static final Set<String> SUPERB_AMMUNITION = Set.of("handgun_ammo", "rifle_ammo", "sniper_ammo",
            "shotgun_ammo", "heavy_ammo", "small_shell", "medium_rocket_ap", "medium_rocket_he",
            "medium_rocket_cm", "he_5_inches", "ap_5_inches", "cm_5_inches", "gs_5_inches",
            "medium_anti_air_missile", "medium_anti_ground_missile", "large_anti_ground_missile");

    /**
     * An empty string means unowned; alerts and servicing are skipped for an unowned depot.
     */
    private String owningNation = "";
    private String owningNationName = "";
    private int storedEnergy;
    private boolean backboneLinked;
    /**
     * Insertion is limited by `isLogisticsItem`, and every content change goes through
     * `markForSync` so clients see the new stock.
     */
    private final ItemStackHandler logisticsInventory = new ItemStackHandler(9) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return isLogisticsItem(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            markForSync();
        }
    };
    private final IEnergyStorage energyStorage = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // The amount taken is the free space capped by the request, with a negative request
            // treated as 0. For example, stored 23,500 and maxReceive 1,000 gives min(500, 1,000)
            // = 500. A simulated call reports the amount without changing the stored energy.
            int accepted = Math.min(ENERGY_CAPACITY - storedEnergy, Math.max(0, maxReceive));
            if (!simulate && accepted > 0) {
                storedEnergy += accepted;
                markForSync();
            }
            return accepted;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // The amount is the smaller of stored energy and the non-negative request; a simulated
            // call leaves the stored energy unchanged.
            int extracted = Math.min(storedEnergy, Math.max(0, maxExtract));
            if (!simulate && extracted > 0) {
                storedEnergy -= extracted;
                markForSync();
            }
            return extracted;
        }

        @Override
        public int getEnergyStored() {
            return storedEnergy;
        }

        @Override
        public int getMaxEnergyStored() {
            return ENERGY_CAPACITY;
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    };

    public SupplyDepotBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SUPPLY_DEPOT.get(), pos, state);
    }

    public String getOwningNation() {
        return owningNation;
    }

    public String getOwningNationName() {
        return owningNationName;
    }

    public int getStoredEnergy() {
        return storedEnergy;
    }

    public boolean isBackboneLinked() {
        return backboneLinked;
    }

    public IEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public IItemHandler getItemHandler() {
        return logisticsInventory;
    }

    public int getRepairStock() {
        return count(s -> s.is(ModItems.SCRAP.get()));
    }

    public int getFuelStock() {
        return count(s -> s.is(ModItems.REFINED_FUEL.get()));
    }

    public int getAmmunitionStock() {
        return count(SupplyDepotBlockEntity::isAmmunition);
    }

    public static int getLogisticsRange() {
        return Config.supplyDepotLogisticsRange;
    }

    public void dropStoredItems() {
        InventoryDropHelper.dropHandler(level, worldPosition, logisticsInventory);
    }

    public void setOwningNation(String nationId, String nationName) {
        // Nulls are stored as empty strings, so the rest of the code can call `isEmpty` and
        // `equals` on these fields without null checks.
        owningNation = nationId == null ? "" : nationId;
        owningNationName = nationName == null ? "" : nationName;
        markForSync();
    }

    public int withdrawGridEnergy(int requested) {
        // Works like a non-simulated `extractEnergy`: a negative request supplies 0, and a request
        // above the stored amount returns only what is stored.
        int supplied = Math.min(Math.max(0, requested), storedEnergy);
        if (supplied > 0) {
            storedEnergy -= supplied;
            markForSync();
        }
        return supplied;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SupplyDepotBlockEntity depot) {
        // Client levels and ticks that are not a multiple of 20 return at once.
        if (!(level instanceof ServerLevel serverLevel) || level.getGameTime() % TRANSFER_INTERVAL != 0) return;
        boolean linked = SupplyNetworkService.hasCommandCenterBackbone(serverLevel, pos, depot.owningNation);
        boolean changed = depot.backboneLinked != linked;
        depot.backboneLinked = linked;
        // Built from the dimension id and the packed block position, so each depot has its own
        // deduplication keys for its two alerts.
        String alertLocationKey = level.dimension().location() + ":" + pos.asLong();
        String disconnectedKey = "depot_disconnected:" + alertLocationKey;
        String depletedKey = "depot_depleted:" + alertLocationKey;
        // An owned depot with no link raises the disconnected warning; once it is linked again,
        // the same key resolves that warning.
        if (!linked && !depot.owningNation.isEmpty()) {
            NationManager.raiseAlert(depot.owningNation, NationalAlert.Severity.WARNING, "LOGISTICS",
                    "Supply depot disconnected", "No Command Center backbone power is reaching this depot",
                    level.dimension().location().toString(), pos, disconnectedKey, 300_000);
        } else if (linked && !depot.owningNation.isEmpty()) {
            NationManager.resolveAlertByDeduplicationKey(depot.owningNation, disconnectedKey);
        }
        if (linked && depot.storedEnergy < ENERGY_CAPACITY) {
            // Requests at most 2,000 FE and never more than the free space. For example, stored
            // 23,000 leads to a request for min(2,000, 1,000) = 1,000.
            int received = SupplyNetworkService.requestBackbonePower(serverLevel, pos, depot.owningNation, Math.min(MAX_BACKBONE_PULL, ENERGY_CAPACITY - depot.storedEnergy));
            if (received > 0) {
                depot.storedEnergy += received;
                changed = true;
            }
        }
        // One fuel item is burned only when its whole energy value fits. For example, if the
        // config value is 8,000, a burn happens only while stored energy is at or below 16,000,
        // and at most one item is burned per transfer tick.
        int fuelEnergy = Math.min(ENERGY_CAPACITY, Config.supplyDepotFuelEnergy);
        if (depot.storedEnergy <= ENERGY_CAPACITY - fuelEnergy
                && depot.consumeOne(s -> s.is(ModItems.REFINED_FUEL.get()))) {
            depot.storedEnergy += fuelEnergy;
            changed = true;
        }
        // A game time divisible by 40 is also divisible by 20, so this branch is reached on every
        // second transfer tick.
        if (level.getGameTime() % SERVICE_INTERVAL == 0 && !depot.owningNation.isEmpty()) {
            changed |= depot.serviceNearbyForces(serverLevel);
        }
        // The depleted state requires a live link, so an unlinked depot never raises this advisory
        // and instead falls into the resolve branch.
        boolean depleted = linked && depot.storedEnergy == 0 && depot.getRepairStock() == 0
                && depot.getFuelStock() == 0 && depot.getAmmunitionStock() == 0;
        if (depleted && !depot.owningNation.isEmpty()) {
            NationManager.raiseAlert(depot.owningNation, NationalAlert.Severity.ADVISORY, "LOGISTICS",
                    "Supply depot depleted", "Depot has no FE, fuel, ammunition, or repair stock",
                    level.dimension().location().toString(), pos, depletedKey, 300_000);
        } else if (!depot.owningNation.isEmpty()) {
            NationManager.resolveAlertByDeduplicationKey(depot.owningNation, depletedKey);
        }
        // `changed` collects link-state flips, backbone pulls, fuel burns and servicing. Inventory
        // and energy-handler changes sync on their own.
        if (changed) depot.markForSync();
    }

    private boolean serviceNearbyForces(ServerLevel level) {
        boolean changed = false;
        int logisticsRange = getLogisticsRange();
        // The search box reaches the configured range horizontally and 16 blocks vertically from
        // the depot block.
        AABB area = new AABB(worldPosition).inflate(logisticsRange, 16, logisticsRange);
        // Each soldier below full ammunition costs one TaCZ ammo item and receives 32 rounds. One
        // scrap heals 4 health, taken only when the soldier is hurt and scrap is in stock.
        for (MilitaryNpcEntity soldier : level.getEntitiesOfClass(MilitaryNpcEntity.class, area, e -> e.isAlive() && owns(e))) {
            if (soldier.getAmmunition() < soldier.getMaximumAmmunition()) {
                int slot = findSlot(SupplyDepotBlockEntity::isTaczAmmunition);
                if (slot >= 0) {
                    logisticsInventory.extractItem(slot, 1, false);
                    soldier.supplyAmmunition(32);
                    changed = true;
                }
            }
            if (soldier.getHealth() < soldier.getMaxHealth() && consumeOne(s -> s.is(ModItems.SCRAP.get()))) {
                soldier.heal(4.0F);
                changed = true;
            }
        }
        // Turrets follow the same rules as soldiers, but one scrap heals 6 health instead of 4.
        for (TurretEntity turret : level.getEntitiesOfClass(TurretEntity.class, area, e -> e.isAlive() && owns(e))) {
            if (turret.getAmmunition() < turret.getMaximumAmmunition()) {
                int slot = findSlot(SupplyDepotBlockEntity::isTaczAmmunition);
                if (slot >= 0) {
                    logisticsInventory.extractItem(slot, 1, false);
                    turret.supplyAmmunition(32);
                    changed = true;
                }
            }
            if (turret.getHealth() < turret.getMaxHealth() && consumeOne(s -> s.is(ModItems.SCRAP.get()))) {
                turret.heal(6.0F);
                changed = true;
            }
        }
        for (Entity vehicle : level.getEntities((Entity) null, area,
                e -> SuperbWarfareIntegration.isVehicle(e) && owningNation.equals(SuperbWarfareIntegration.getVehicleNation(e)))) {
            if (storedEnergy > 0) {
                // Offers at most 2,000 FE per vehicle per pass and deducts only what the vehicle
                // reports it accepted.
                int accepted = SuperbWarfareIntegration.rechargeVehicle(vehicle, Math.min(MAX_BACKBONE_PULL, storedEnergy));
                if (accepted > 0) {
                    storedEnergy -= accepted;
                    changed = true;
                }
            }
            // Scrap is consumed only after the integration reports a successful repair, so a
            // failed repair costs nothing.
            if (SuperbWarfareIntegration.getHealthPercent(vehicle) < 100 && getRepairStock() > 0
                    && SuperbWarfareIntegration.repairVehicle(vehicle, 5.0F)) {
                consumeOne(s -> s.is(ModItems.SCRAP.get()));
                changed = true;
            }
            int ammoSlot = findSlot(SupplyDepotBlockEntity::isSuperbAmmunition);
            if (ammoSlot >= 0) {
                // A simulated extraction of up to 4 items is offered first, and then only the
                // number the vehicle actually took is removed. For example, if 4 are offered and 3
                // are inserted, 3 leave the slot.
                ItemStack offered = logisticsInventory.extractItem(ammoSlot, 4, true);
                int inserted = SuperbWarfareIntegration.insertVehicleSupply(vehicle, offered);
                if (inserted > 0) {
                    logisticsInventory.extractItem(ammoSlot, inserted, false);
                    changed = true;
                }
            }
            changed |= ConvoyLogisticsService.loadFromDepot(this, vehicle);
        }
        return changed;
    }

    private boolean owns(MilitaryNpcEntity soldier) {
        // The soldier counts as owned only when it has an owner whose nation id equals this
        // depot's owning nation. A null owner, or an owner with no nation, gives false.
        return soldier.getOwner() != null && NationManager.getNationForPlayer(soldier.getOwner()).map(Nation::getId).filter(owningNation::equals).isPresent();
    }

    private boolean owns(TurretEntity turret) {
        return turret.getOwner() != null && NationManager.getNationForPlayer(turret.getOwner()).map(Nation::getId).filter(owningNation::equals).isPresent();
    }

    /**
     * Adds up the stack sizes of every slot whose stack matches, so ammunition split across slots
     * is counted in full.
     */
    private int count(Predicate<ItemStack> predicate) {
        int count = 0;
        for (int slot = 0; slot < logisticsInventory.getSlots(); slot++) {
            ItemStack stack = logisticsInventory.getStackInSlot(slot);
            if (predicate.test(stack)) count += stack.getCount();
        }
        return count;
    }

    /**
     * Returns the lowest-index matching slot, or -1 when no slot matches.
     */
    private int findSlot(Predicate<ItemStack> predicate) {
        for (int slot = 0; slot < logisticsInventory.getSlots(); slot++) {
            if (predicate.test(logisticsInventory.getStackInSlot(slot))) return slot;
        }
        return -1;
    }

    /**
     * Takes a single item from the first matching slot, and returns false without changing
     * anything when no slot matches.
     */
    private boolean consumeOne(Predicate<ItemStack> predicate) {
        int slot = findSlot(predicate);
        if (slot < 0) return false;
        logisticsInventory.extractItem(slot, 1, false);
        return true;
    }

    private static boolean isLogisticsItem(ItemStack stack) {
        // Empty stacks are rejected here, so an empty stack never counts as a logistics item.
        return !stack.isEmpty() && (stack.is(ModItems.SCRAP.get()) || stack.is(ModItems.REFINED_FUEL.get()) || isAmmunition(stack));
    }

    public static boolean isAmmunition(ItemStack stack) {
        return isTaczAmmunition(stack) || isSuperbAmmunition(stack);
    }

    public static boolean isTaczAmmunition(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only the exact registry id `tacz:ammo` matches, so other item paths in that namespace
        // are not treated as ammunition.
        return id != null && "tacz".equals(id.getNamespace()) && "ammo".equals(id.getPath());
    }

    public static boolean isSuperbAmmunition(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && "superbwarfare".equals(id.getNamespace()) && SUPERB_AMMUNITION.contains(id.getPath());
    }

    private void markForSync() {
        // On the client, only the dirty mark is set; the block update is sent only from the
        // server.
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("OwningNation", owningNation);
        tag.putString("OwningNationName", owningNationName);
        tag.putInt("StoredEnergy", storedEnergy);
        tag.putBoolean("BackboneLinked", backboneLinked);
        tag.put("LogisticsInventory", logisticsInventory.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owningNation = tag.getString("OwningNation");
        owningNationName = tag.getString("OwningNationName");
        // The loaded energy is clamped to between 0 and `ENERGY_CAPACITY`, so a bad saved value
        // cannot exceed the capacity.
        storedEnergy = Math.max(0, Math.min(ENERGY_CAPACITY, tag.getInt("StoredEnergy")));
        backboneLinked = tag.getBoolean("BackboneLinked");
        // The inventory is replaced only when the tag contains it; otherwise the current contents
        // are kept.
        if (tag.contains("LogisticsInventory")) logisticsInventory.deserializeNBT(registries, tag.getCompound("LogisticsInventory"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Starts from an empty tag and adds the full saved state, so clients receive the owner,
        // energy, link flag and inventory.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
