/*
 * Runs one research project per laboratory for the owner's nation. Each server tick spends stored
 * energy to advance progress, and when progress reaches its target it spends scrap and tech
 * fragments from the two input slots and unlocks the node for that nation. startResearch binds the
 * owner and validates the project. serverTick then re-checks eligibility through
 * updateResearchState, advances progress, calls completeResearch, and mirrors state into a
 * four-value ContainerData for the GUI. Energy enters only through the receive-only IEnergyStorage
 * wrapper. The same saveAdditional output feeds both disk saves and the client update tag.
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
    private ResearchNode currentProject;
    private int researchProgress = 0;
    private int maxResearchProgress = 100;
    private boolean isResearching = false;
    private int energyStored = 0;
    private static final int MAX_ENERGY = 10000;
    private static final int ENERGY_PER_TICK = 10;
    @Nullable
    private UUID ownerUUID;

    // Data accessor for GUI synchronization
    private final ContainerData dataAccessor = new SimpleContainerData(4);

    // Energy capability wrapper
    private final IEnergyStorage energyStorage = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Takes at most the free space, and a negative request counts as zero: with 9995
            // stored, a 100 offer accepts 5.
            int accepted = Math.min(MAX_ENERGY - energyStored, Math.max(0, maxReceive));
            if (!simulate && accepted > 0) {
                energyStored += accepted;
                setChanged();
            }
            return accepted;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Extraction always returns 0, so stored energy only leaves through the per-tick
            // research cost.
            return 0; // This block does not extract energy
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

    public ResearchLaboratoryBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.RESEARCH_LABORATORY.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ResearchLaboratoryBlockEntity be) {
        if (level.isClientSide()) return;

        // isResearching is recomputed before progressing, so the flag startResearch set is
        // replaced by canStartResearch, which needs 100 energy. With 95 stored, startResearch sets
        // the flag, but the first tick clears it and nothing advances.
        be.updateResearchState();

        // Le Cœur de la Recherche
        // La condition "be.currentProject != null" sert de "Master Switch".
        // Si FALSE (Pas de projet) -> Le code saute entièrement ce bloc.
        // Si TRUE (Projet défini) -> Je consomme l'énergie et j'avance.
        if (be.isResearching && be.currentProject != null) {

            // On vérifie que j'ai assez d'énergie pour ce tick
            if (be.energyStored >= ENERGY_PER_TICK) {

                // Each productive tick costs 10 energy for 1 progress point. A 30-second project
                // (600 points) therefore consumes 6000 energy in total.
                be.energyStored -= ENERGY_PER_TICK;
                be.researchProgress++;

                // Victoire !
                if (be.researchProgress >= be.maxResearchProgress) {
                    // completeResearch can keep the project when resources are short. Progress
                    // then stays at or above the target, and completion is retried on the next
                    // productive tick once the resources return.
                    be.completeResearch();
                }

                be.setChanged();
            }
        }

        // Runs every tick, idle or not, so the GUI always sees current values.
        be.updateDataAccessor();
    }

    // Input slots for research materials
    public static final int INPUT_SLOT_1 = 0;  // First slot for research materials (scrap)
    /**
     * The slot constant fixes which slot countTechFragments reads.
     */
    public static final int INPUT_SLOT_2 = 1;  // Second slot for research materials (tech fragments)
    public static final int RESEARCH_SLOT = 4; // Slot for research data

    // Inventory handler for the research machine
    private final ResearchMachineItemHandler inventory = new ResearchMachineItemHandler(65536L, 65536L);

    /**
     * Returns the live handler, so callers share its contents with this entity.
     */
    public ResearchMachineItemHandler getInventory() {
        return inventory;
    }

    /**
     * Returns the item handler for the given side.
     * All sides can access the research machine's inventory.
     */
    public IItemHandler getItemHandler(@Nullable Direction side) {
        // The side is ignored, and the same handler is returned for every face and for null.
        return inventory;
    }

    /**
     * Returns the energy storage capability for this block entity.
     */
    public IEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    /**
     * setChanged is called only when the flag actually flips, not on every tick.
     */
    private void updateResearchState() {
        boolean shouldResearch = currentProject != null && canStartResearch(currentProject);

        if (isResearching != shouldResearch) {
            isResearching = shouldResearch;
            setChanged();
        }
    }

    /**
     * The nation, the not-yet-researched state and the prerequisites are checked again at
     * completion, since they may have changed during the run. Failing any of them discards the
     * project and its progress.
     */
    private void completeResearch() {
        ResearchNode project = this.currentProject;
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

        // Returning here leaves currentProject and progress untouched, unlike the failure branches
        // above.
        if (!hasRequiredResources(project)) {
            // Les ressources manquent : on garde le projet et on attend.
            return; 
        }

        // Materials are only checked at start and are spent here, at completion, not when research
        // begins.
        consumeResearchResources();
        NationManager.unlockResearch(nationOpt.get().getId(), project.id().toString());

        // The sync runs only when a server is reachable from this level.
        if (level != null && level.getServer() != null) {
            NationSync.syncNation(level.getServer(), nationOpt.get().getId());
        }

        resetProject();
    }

    /**
     * Compares raw slot amounts. The item type is only checked when consumeResearchResources
     * extracts.
     */
    private boolean hasRequiredResources(ResearchNode node) {
        return countScrap() >= node.scrapCost() && countTechFragments() >= node.techFragmentCost();
    }

    private void resetProject() {
        currentProject = null;
        researchProgress = 0;
        // Restores the default target, so the progress ratio stays defined while idle.
        maxResearchProgress = 100;
        isResearching = false;
        setChanged();
    }

    public void resetProjectIfMatching(ResourceLocation techId) {
        // Only clears the project whose id equals techId, leaving any other active project
        // running.
        if (currentProject != null && currentProject.id().equals(techId)) {
            resetProject();
        }
    }

    private Optional<Nation> resolveOwnerNation() {
        if (ownerUUID == null) {
            return Optional.empty();
        }
        // Resolves through the owner's UUID, so the nation follows whatever nation that player
        // currently belongs to.
        return NationManager.getNationForPlayer(ownerUUID);
    }

    private boolean hasPrerequisites(Nation nation, ResearchNode node) {
        // Convertit les chaines strings de la nation en ResourceLocation pour comparer avec le node
        Set<ResourceLocation> completed = nation.getUnlockedResearch().stream()
                .map(ResourceLocation::parse)
                .collect(Collectors.toSet());
        // A node with no parents yields an empty set, and containsAll on it is true, so root nodes
        // always pass.
        return completed.containsAll(node.parentNodeIds());
    }

    private void consumeResearchResources() {
        if (currentProject == null) return;

        int scrapNeeded = currentProject.scrapCost();
        int fragmentsNeeded = currentProject.techFragmentCost();

        // Scans slots 0 and 1 by item type, so scrap sitting in slot 1 also counts toward the
        // scrap need. The loop stops once both needs reach 0. Example: scrapCost 5 with 8 scrap in
        // slot 0 extracts 5 and sets scrapNeeded to 0.
        for (int i = 0; i < 2 && (scrapNeeded > 0 || fragmentsNeeded > 0); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (stack.isEmpty()) continue;

            if (isScrap(stack) && scrapNeeded > 0) {
                long toConsume = Math.min(scrapNeeded, inventory.getAmount(i));
                // getAmount is a long but extractItem takes an int, so the amount is clamped to
                // the int range first.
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
     * Used every tick as the running condition. Losing the nation, a prerequisite, materials, or
     * dropping below 100 energy pauses the research.
     */
    private boolean canStartResearch(ResearchNode node) {
        if (node == null) return false;

        Optional<Nation> nationOpt = resolveOwnerNation();
        if (nationOpt.isEmpty()) return false;
        Nation nation = nationOpt.get();

        if (nation.hasResearched(node.id().toString())) return false;
        if (!hasPrerequisites(nation, node)) return false;

        // Condition simplifiée pour l'ordonnanceur
        return energyStored >= 100 &&
               countScrap() >= node.scrapCost() &&
               countTechFragments() >= node.techFragmentCost();
    }

    /**
     * Checks are ordered: server side, owner binding, nation match, not researched, prerequisites,
     * resources. Any failure returns false without changing the project.
     */
    public boolean startResearch(ServerPlayer player, Nation nation, ResearchNode project) {
        if (level == null || level.isClientSide() || project == null) return false;

        // Bind owner if unbound
        if (ownerUUID == null) ownerUUID = player.getUUID();

        // The first player to start research becomes the owner. After that, a caller's nation must
        // equal the owner's nation.
        Optional<Nation> ownerNation = resolveOwnerNation();
        if (ownerNation.isEmpty() || !ownerNation.get().getId().equals(nation.getId())) return false;

        if (nation.hasResearched(project.id().toString())) return false;
        if (!hasPrerequisites(nation, project)) return false;
        
        if (!hasRequiredResources(project)) return false;

        this.currentProject = project;
        this.researchProgress = 0;
        // Converts seconds to ticks at 20 per second: 30 s gives 600. Zero or negative times give
        // 1.
        this.maxResearchProgress = Math.max(1, project.researchTimeSeconds() * 20);
        // Only an initial value, since the next tick replaces it using the 100-energy threshold.
        this.isResearching = energyStored >= ENERGY_PER_TICK;
        
        setChanged();
        return true;
    }

    private long countScrap() {
        // The scrap count is the raw amount in slot 0, whatever item it holds.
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

    public ResearchNode getCurrentProject() {
        return currentProject;
    }

    public void setCurrentProject(ResearchNode project) {
        // Progress and target are left as they are, and no eligibility checks run.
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

    /**
     * Returns the energy percentage as a decimal (0.0 to 1.0)
     */
    public float getEnergyPercentage() {
        // Divides by the constant 10000, so 2500 stored gives 0.25.
        return (float) energyStored / MAX_ENERGY;
    }

    /**
     * Returns the research progress as a decimal (0.0 to 1.0)
     */
    public float getResearchProgressPercentage() {
        // The guard covers a loaded tag without MaxResearchProgress, where getInt yields 0.
        if (maxResearchProgress == 0) return 0.0F;
        return (float) researchProgress / maxResearchProgress;
    }

    @Nullable
    public UUID getOwner() {
        return ownerUUID;
    }

    public void setOwner(@Nullable UUID owner) {
        this.ownerUUID = owner;
        setChanged();
    }

    /**
     * Returns the data accessor for GUI synchronization
     * 0: Research progress (0-10000, where 10000 = 100%)
     * 1: Is researching (0 or 1)
     * 2: Energy stored (0-10000)
     * 3: Max energy (10000)
     */
    public ContainerData getDataAccessor() {
        return dataAccessor;
    }

    /**
     * Updates the data accessor with current values
     */
    private void updateDataAccessor() {
        // Scales progress to 0-10000: 300 of 600 gives 5000. A zero target gives 0 instead of
        // dividing by zero.
        dataAccessor.set(0, maxResearchProgress == 0 ? 0 : (researchProgress * 10000 / maxResearchProgress));
        dataAccessor.set(1, isResearching ? 1 : 0);
        dataAccessor.set(2, energyStored);
        dataAccessor.set(3, MAX_ENERGY);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        if (currentProject != null) {
            // Only the node id is stored. The node itself is looked up again in ResearchRegistry
            // on load.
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

        if (tag.contains("CurrentProject")) {
            String projectIdStr = tag.getString("CurrentProject");
            ResourceLocation id = ResourceLocation.parse(projectIdStr);
            // An id missing from the registry loads as no project, while the saved progress values
            // are still restored below.
            currentProject = ResearchRegistry.get(id).orElse(null);
        } else {
            currentProject = null;
        }

        if (tag.contains("OwnerUUID")) {
            this.ownerUUID = tag.getUUID("OwnerUUID");
        } else {
            this.ownerUUID = null;
        }
        this.researchProgress = tag.getInt("ResearchProgress");
        // getInt returns 0 for an absent key, which the zero checks in the percentage and data
        // accessor handle.
        this.maxResearchProgress = tag.getInt("MaxResearchProgress");
        this.isResearching = tag.getBoolean("IsResearching");
        this.energyStored = tag.getInt("EnergyStored");

        inventory.loadNBT(tag.getCompound("Inventory"), registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Reuses the full save, inventory included, so clients receive the same state that is
        // written to disk.
        saveAdditional(tag, registries);
        return tag;
    }

    public CompoundTag getJadeData(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();

        // For each slot it writes the amount under Amount_i and, when a type is stored, that item
        // under Item_i.
        for (int i = 0; i < inventory.getSlots(); i++) {
            // Save amount
            tag.putLong("Amount_" + i, inventory.getAmount(i));

            // Save item stack
            if (!inventory.getStoredType(i).isEmpty()) {
                tag.put("Item_" + i, inventory.getStoredType(i).saveOptional(lookup));
            }
        }
        return tag;
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // ClientboundBlockEntityDataPacket.create fills the packet from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
