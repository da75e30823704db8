/*
 * Runs a research machine for a player's nation. Scrap and tech fragments sit in an item handler
 * and energy arrives through a receive-only energy storage. A server tick re-checks whether the
 * current project may run, spends energy to advance progress, and on completion takes the
 * resources, unlocks the research for the owner's nation and syncs that nation. Access and
 * ownership are tied to the owner's nation, claimed chunk territory and the MANAGE_FACILITIES
 * permission. State is saved to NBT, sent to clients through the update tag, and mirrored for
 * menus in a four-slot ContainerData.
 */
package org.dorvovan.kingdoms.block.entity;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.dorvovan.kingdoms.handlers.ResearchMachineItemHandler;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.NationSync;
import org.dorvovan.kingdoms.research.ResearchNode;
import org.dorvovan.kingdoms.research.ResearchRegistry;

public class ResearchLaboratoryBlockEntity extends BlockEntity {

    /**
     * Set by startResearch or setCurrentProject and cleared by resetProject; loadAdditional
     * restores it from the registry by id.
     */
    private ResearchNode currentProject;
    /**
     * Counts ticks that were paid for with energy; the project completes when it reaches
     * maxResearchProgress.
     */
    private int researchProgress = 0;
    private int maxResearchProgress = 100;
    /**
     * Recomputed every server tick by updateResearchState, so any value set elsewhere lasts at
     * most until the next tick.
     */
    private boolean isResearching = false;
    private int energyStored = 0;
    private static final int MAX_ENERGY = 10000;
    private static final int ENERGY_PER_TICK = 10;

    @Nullable
    private UUID ownerUUID;

    /**
     * Slots: 0 is progress scaled to 0..10000, 1 is the researching flag, 2 is stored energy and 3
     * is capacity; updateDataAccessor fills them.
     */
    private final ContainerData dataAccessor = new SimpleContainerData(4);

    // Энергетическое хранилище
    private final IEnergyStorage energyStorage = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Negative offers count as zero and the amount is capped by free space: with 9995
            // stored, an offer of 100 accepts 5.
            int energyReceived = Math.min(MAX_ENERGY - energyStored, Math.max(0, maxReceive));
            if (!simulate && energyReceived > 0) {
                energyStored += energyReceived;
                setChanged();
            }
            return energyReceived;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Extraction always yields nothing, matching canExtract returning false.
            return 0; // Нельзя извлекать энергию
        }

        @Override
        public int getEnergyStored() {
            return energyStored;
        }

        @Override
        public int getMaxEnergyStored() {
            return MAX_ENERGY;
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    };

    // Слоты для ресурсов
    public static final int INPUT_SLOT_1 = 0; // Скрап
    public static final int INPUT_SLOT_2 = 1; // Технологические осколки
    public static final int RESEARCH_SLOT = 4;

    public ResearchLaboratoryBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.RESEARCH_LABORATORY.get(), pos, blockState);
    }

    /**
     * The order matters: the running flag is refreshed before progress is paid for, so a tick
     * never advances a project whose owner, prerequisites, energy reserve or resources no longer
     * qualify; the data accessor is refreshed last so it shows this tick's result.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ResearchLaboratoryBlockEntity blockEntity) {
        if (level.isClientSide()) return;

        // Обновляем состояние исследования
        blockEntity.updateResearchState();

        // Обновляем прогресс исследования
        if (blockEntity.isResearching && blockEntity.currentProject != null) {
            // Progress only moves when a full ENERGY_PER_TICK can be paid; with less, the tick is
            // skipped without partial progress.
            if (blockEntity.energyStored >= ENERGY_PER_TICK) {
                blockEntity.energyStored -= ENERGY_PER_TICK;
                blockEntity.researchProgress++;

                // For a 30-second project (600 ticks), completion takes 600 paid ticks and 6000
                // energy at 10 per tick.
                if (blockEntity.researchProgress >= blockEntity.maxResearchProgress) {
                    blockEntity.completeResearch();
                }
                blockEntity.setChanged();
            }
        }

        blockEntity.updateDataAccessor();
    }

    private final ResearchMachineItemHandler inventory = new ResearchMachineItemHandler(65536, 65536);

    public ResearchMachineItemHandler getInventory() {
        return inventory;
    }

    /**
     * The side argument is ignored, so every face exposes the same inventory.
     */
    public IItemHandler getItemHandler(@Nullable Direction side) {
        return inventory;
    }

    public IEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    /**
     * setChanged is called only when the flag actually flips, not on every tick.
     */
    private void updateResearchState() {
        boolean shouldResearch = currentProject != null &&
                canStartResearch(currentProject);

        if (isResearching != shouldResearch) {
            isResearching = shouldResearch;
            setChanged();
        }
    }

    /**
     * A missing project, missing owner nation, research already unlocked or broken prerequisites
     * all drop the project. Missing resources instead return early and keep the project and its
     * progress, so a later tick can retry. Resources are taken only after every check has passed,
     * right before the unlock.
     */
    private void completeResearch() {
        ResearchNode project = currentProject;
        if (project == null) {
            resetProject();
            return;
        }

        Optional<Nation> nationOpt = resolveOwnerNation();
        if (nationOpt.isEmpty() || nationOpt.get().hasResearched(project.id().toString())) {
            resetProject();
            return;
        }

        if (!hasPrerequisites(nationOpt.get(), project)) {
            resetProject();
            return;
        }

        if (!hasRequiredResources(project)) {
            return;
        }

        consumeResearchResources();

        NationManager.unlockResearch(nationOpt.get().getId(), project.id().toString());

        // Синхронизируем данные нации
        if (level != null && level.getServer() != null) {
            NationSync.syncNation(level.getServer(), nationOpt.get().getId());
        }

        resetProject();
    }

    /**
     * Counts only slot 0 for scrap and slot 1 for fragments.
     */
    private boolean hasRequiredResources(ResearchNode node) {
        if (countScrap() < node.scrapCost()) {
            return false;
        }
        return countTechFragments() >= node.techFragmentCost();
    }

    private void resetProject() {
        currentProject = null;
        researchProgress = 0;
        // 100 is the same default the field starts with.
        maxResearchProgress = 100;
        isResearching = false;
        setChanged();
    }

    /**
     * Ids are compared as ResourceLocations, so a project is cleared only when its id matches
     * exactly.
     */
    public void resetProjectIfMatching(ResourceLocation techId) {
        if (currentProject != null && currentProject.id().equals(techId)) {
            resetProject();
        }
    }

    private Optional<Nation> resolveOwnerNation() {
        if (ownerUUID == null) {
            return Optional.empty();
        }
        return NationManager.getNationForPlayer(ownerUUID);
    }

    /**
     * Unlocked research is stored as strings and parsed here for comparison with the node's parent
     * ids; a node with no parents always passes.
     */
    private boolean hasPrerequisites(Nation nation, ResearchNode node) {
        Set<ResourceLocation> completed = nation.getUnlockedResearch().stream()
                .map(ResourceLocation::parse)
                .collect(Collectors.toSet());
        return completed.containsAll(node.parentNodeIds());
    }

    private void consumeResearchResources() {
        if (currentProject == null) {
            return;
        }

        int scrapNeeded = currentProject.scrapCost();
        int fragmentsNeeded = currentProject.techFragmentCost();

        // Scans slots 0 and 1 and decides by item type which cost each slot pays. Example:
        // scrapCost 30 with 50 scrap in slot 0 extracts 30, leaving scrapNeeded at 0.
        for (int i = 0; i < 2; i++) {
            if (scrapNeeded <= 0 && fragmentsNeeded <= 0) {
                break;
            }

            ItemStack stack = inventory.getStackInSlot(i);
            if (stack.isEmpty()) {
                continue;
            }

            if (isScrap(stack) && scrapNeeded > 0) {
                // toConsume never exceeds the remaining int cost, so the clamp and the cast keep
                // it in int range.
                long toConsume = Math.min(scrapNeeded, inventory.getAmount(i));
                inventory.extractItem(i, (int) Mth.clamp(toConsume, 0, Integer.MAX_VALUE), false);
                scrapNeeded -= toConsume;
            } else if (isTechFragment(stack) && fragmentsNeeded > 0) {
                long toConsume = Math.min(fragmentsNeeded, inventory.getAmount(i));
                inventory.extractItem(i, (int) Mth.clamp(toConsume, 0, Integer.MAX_VALUE), false);
                fragmentsNeeded -= toConsume;
            }
        }
    }

    /**
     * Stricter than startResearch: it also requires a reserve of ten ticks' worth of energy (100).
     * Because updateResearchState uses it every tick, a machine below 100 energy pauses even after
     * a successful start.
     */
    private boolean canStartResearch(ResearchNode node) {
        if (node == null) {
            return false;
        }

        Optional<Nation> nationOpt = resolveOwnerNation();
        if (nationOpt.isEmpty()) {
            return false;
        }

        Nation nation = nationOpt.get();
        if (nation.hasResearched(node.id().toString())) {
            return false;
        }

        if (!hasPrerequisites(nation, node)) {
            return false;
        }

        if (energyStored < ENERGY_PER_TICK * 10) {
            return false;
        }

        if (countScrap() < node.scrapCost()) {
            return false;
        }

        return countTechFragments() >= node.techFragmentCost();
    }

    /**
     * The nation passed in must be the owner's nation and the player must pass canAccess.
     * Resources are only checked here; they are spent when the project completes.
     */
    public boolean startResearch(ServerPlayer player, Nation nation, ResearchNode project) {
        if (level == null || level.isClientSide() || project == null) {
            return false;
        }
        if (!canAccess(player)) {
            return false;
        }

        Optional<Nation> ownerNation = resolveOwnerNation();
        if (ownerNation.isEmpty() || !ownerNation.get().getId().equals(nation.getId())) {
            return false;
        }

        if (nation.hasResearched(project.id().toString())) {
            return false;
        }

        if (!hasPrerequisites(nation, project)) {
            return false;
        }

        if (!hasRequiredResources(project)) {
            return false;
        }

        this.currentProject = project;
        this.researchProgress = 0;
        // Research time is converted from seconds to ticks at 20 per second, with a minimum of 1
        // so a zero-time project cannot leave the maximum at 0.
        this.maxResearchProgress = Math.max(1, project.researchTimeSeconds() * 20);
        this.isResearching = energyStored >= ENERGY_PER_TICK;
        setChanged();
        return true;
    }

    private long countScrap() {
        return inventory.getAmount(INPUT_SLOT_1);
    }

    private long countTechFragments() {
        return inventory.getAmount(INPUT_SLOT_2);
    }

    private boolean isScrap(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ModItems.SCRAP.get());
    }

    private boolean isTechFragment(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ModItems.TECH_FRAGMENT.get());
    }

    // Геттеры
    public ResearchNode getCurrentProject() {
        return currentProject;
    }

    /**
     * Only the project is replaced; progress and its maximum keep their old values.
     */
    public void setCurrentProject(ResearchNode project) {
        this.currentProject = project;
        setChanged();
    }

    public int getResearchProgress() {
        return researchProgress;
    }

    public int getMaxResearchProgress() {
        return maxResearchProgress;
    }

    public boolean isResearching() {
        return isResearching;
    }

    public int getEnergyStored() {
        return energyStored;
    }

    public int getMaxEnergy() {
        return MAX_ENERGY;
    }

    public float getEnergyPercentage() {
        return energyStored / (float) MAX_ENERGY;
    }

    public float getResearchProgressPercentage() {
        // Guards against a zero maximum, which a saved tag without MaxResearchProgress would load
        // as.
        if (maxResearchProgress == 0) return 0;
        return researchProgress / (float) maxResearchProgress;
    }

    @Nullable
    public UUID getOwner() {
        return ownerUUID;
    }

    /**
     * Four conditions must all hold: the machine has an owner, the player and the owner belong to
     * the same nation, the block's chunk is claimed by that nation, and the player holds
     * MANAGE_FACILITIES.
     */
    public boolean canAccess(ServerPlayer player) {
        if (level == null || level.isClientSide() || player == null || ownerUUID == null) {
            return false;
        }

        Optional<Nation> playerNation = NationManager.getNationForPlayer(player.getUUID());
        Optional<Nation> ownerNation = resolveOwnerNation();

        if (playerNation.isEmpty() || ownerNation.isEmpty()) {
            return false;
        }

        if (!playerNation.get().getId().equals(ownerNation.get().getId())) {
            return false;
        }

        String territoryOwner = NationManager.getNationOwnerOfChunk(
                level.dimension().location().toString(),
                worldPosition.getX() >> 4,
                worldPosition.getZ() >> 4
        ).orElse("");

        return territoryOwner.equals(ownerNation.get().getId())
                && NationManager.hasPermission(player.getUUID(), Nation.Permission.MANAGE_FACILITIES);
    }

    /**
     * Lets a player take ownership of a machine that has none yet, provided they have
     * MANAGE_FACILITIES and their nation claims the block's chunk; once an owner is set, this
     * always fails.
     */
    public boolean claimLegacyOwnership(ServerPlayer player) {
        if (ownerUUID != null || level == null || level.isClientSide() || player == null) {
            return false;
        }
        if (!NationManager.hasPermission(player.getUUID(), Nation.Permission.MANAGE_FACILITIES)) {
            return false;
        }

        Optional<Nation> playerNation = NationManager.getNationForPlayer(player.getUUID());
        String territoryOwner = NationManager.getNationOwnerOfChunk(
                level.dimension().location().toString(),
                worldPosition.getX() >> 4,
                worldPosition.getZ() >> 4
        ).orElse("");

        if (playerNation.isEmpty() || !territoryOwner.equals(playerNation.get().getId())) {
            return false;
        }

        this.ownerUUID = player.getUUID();
        setChanged();
        return true;
    }

    public void setOwner(@Nullable UUID owner) {
        this.ownerUUID = owner;
        setChanged();
    }

    public ContainerData getDataAccessor() {
        return dataAccessor;
    }

    /**
     * Progress is stored in hundredths of a percent, so 300 of 600 ticks is sent as 5000.
     */
    private void updateDataAccessor() {
        dataAccessor.set(0, maxResearchProgress == 0 ? 0 : (researchProgress * 10000 / maxResearchProgress));
        dataAccessor.set(1, isResearching ? 1 : 0);
        dataAccessor.set(2, energyStored);
        dataAccessor.set(3, MAX_ENERGY);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        // The project is saved by id only, and the owner is saved only when one is set.
        if (currentProject != null) {
            tag.putString("CurrentProject", currentProject.id().toString());
        }

        if (ownerUUID != null) {
            tag.putUUID("OwnerUUID", ownerUUID);
        }

        tag.putInt("ResearchProgress", researchProgress);
        tag.putInt("MaxResearchProgress", maxResearchProgress);
        tag.putBoolean("IsResearching", isResearching);
        tag.putInt("EnergyStored", energyStored);

        tag.put("Inventory", inventory.saveNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // If the key is absent, currentProject keeps its current value; an id that is no longer in
        // the registry loads as null.
        if (tag.contains("CurrentProject")) {
            currentProject = ResearchRegistry.get(ResourceLocation.parse(tag.getString("CurrentProject")))
                    .orElse(null);
        }

        if (tag.contains("OwnerUUID")) {
            ownerUUID = tag.getUUID("OwnerUUID");
        }

        researchProgress = tag.getInt("ResearchProgress");
        maxResearchProgress = tag.getInt("MaxResearchProgress");
        isResearching = tag.getBoolean("IsResearching");
        energyStored = tag.getInt("EnergyStored");

        inventory.loadNBT(tag.getCompound("Inventory"), registries);
    }

    /**
     * Uses saveAdditional, so clients receive the full state, inventory included.
     */
    @Nullable
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    // Для работы с Jade или другими мод-компонентами
    public CompoundTag getJadeData(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < inventory.getSlots(); i++) {
            tag.putLong("Amount_" + i, inventory.getAmount(i));
            if (!inventory.getStoredType(i).isEmpty()) {
                tag.put("Item_" + i, inventory.getStoredType(i).saveOptional(lookup));
            }
        }
        return tag;
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
