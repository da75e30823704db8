/*
 * Keeps a nation's command center block in step with nation-wide state: its owner, its capital
 * status, its province, the chunks it claims, and cached supply, radar and campaign figures for
 * clients. Setting an owner registers the capital and the province with NationManager, sends a
 * block update, and claims the surrounding square of chunks when the owner actually changes. Every
 * 40 game ticks the server tick checks capital status again and refreshes the cached figures,
 * syncing only when something differs. Grid energy moves in and out of the inherited storedEnergy,
 * and only an owned center whose province command is operational will trade it. All saved fields
 * also go out in the client update tag.
 */
package org.dorvovan.kingdoms.block.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.factory.BaseFactoryBlockEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.RadarNetworkService;
import org.dorvovan.kingdoms.nation.SupplyNetworkService;
import org.dorvovan.kingdoms.nation.WarCampaign;

public class CommandCenterBlockEntity extends BaseFactoryBlockEntity {
    /**
     * An empty string marks the center as unowned, and the energy methods and assertTerritory test
     * for it with isEmpty.
     */
    private String owningNation = "";
    private String owningNationName = "";
    /**
     * The constructor replaces this default with the configured radius, while loadAdditional later
     * restores whatever value was saved.
     */
    private int territoryRadiusChunks = 3;
    /**
     * These cached figures are rewritten only by serverTick, and they travel in the save and
     * update tags, so the getters on either side read the last synced values.
     */
    private int activeSupplyDepots;
    private int activeRadarStations;
    private int detectedRadarContacts;
    private String campaignOpponentName = "";
    private int campaignOwnScore;
    private int campaignEnemyScore;

    /**
     * Holds the last result of NationManager.ensureCapitalForCommandCenter for this center.
     */
    private boolean primaryCapital;

    public CommandCenterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COMMAND_CENTER.get(), pos, state);
        // A negative config value is clamped to 0, and a radius of 0 still claims the center's own
        // chunk.
        this.territoryRadiusChunks = Math.max(0, Config.commandCenterTerritoryRadius);
    }

    public String getOwningNation() {
        return owningNation;
    }

    public String getOwningNationName() {
        return owningNationName;
    }

    public boolean isPrimaryCapital() {
        return primaryCapital;
    }

    public void setOwningNation(String nationId, String nationName) {
        setOwningNation(nationId, nationName, null);
    }

    /**
     * The actor is passed on to NationManager, and it is null when the two-argument overload or
     * serverTick makes the call.
     */
    public void setOwningNation(String nationId, String nationName, UUID actor) {
        // The previous owner is captured before the overwrite so that territory is claimed only on
        // a real change of owner.
        String previousOwner = this.owningNation;
        // Null arguments become empty strings, which keeps the later isEmpty and equals checks
        // free of null.
        this.owningNation = nationId == null ? "" : nationId;
        this.owningNationName = nationName == null ? "" : nationName;
        setChanged();

        // Without a server level only the fields change, and serverTick repeats the capital and
        // province registration every 40 ticks.
        if (level == null || level.isClientSide()) {
            return;
        }

        // The >> 4 turns a block coordinate into its chunk coordinate and rounds toward negative
        // infinity, so x = 35 gives chunk 2 and x = -1 gives chunk -1.
        primaryCapital = NationManager.ensureCapitalForCommandCenter(owningNation, level.dimension().location().toString(), worldPosition.getX() >> 4, worldPosition.getZ() >> 4, actor);
        // The province call needs the capital flag from the line above, so the two calls must stay
        // in this order.
        NationManager.ensureProvinceForCommandCenter(owningNation, level.dimension().location().toString(), worldPosition, getTerritoryRadiusChunks(), primaryCapital, actor);
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        // Assigning the same nation again skips the full claim loop in assertTerritory.
        if (!owningNation.equals(previousOwner)) {
            assertTerritory();
        }
    }

    public int getTerritoryRadiusChunks() {
        return territoryRadiusChunks;
    }

    public int getActiveSupplyDepots() {
        return activeSupplyDepots;
    }

    public int getActiveRadarStations() {
        return activeRadarStations;
    }

    public int getDetectedRadarContacts() {
        return detectedRadarContacts;
    }

    public String getCampaignOpponentName() {
        return campaignOpponentName;
    }

    public int getCampaignOwnScore() {
        return campaignOwnScore;
    }

    public int getCampaignEnemyScore() {
        return campaignEnemyScore;
    }

    public boolean hasActiveCampaign() {
        return !campaignOpponentName.isEmpty();
    }

    /**
     * Grid storage access; refused while unowned or while the province command is not operational.
     */
    public int withdrawGridEnergy(int amount) {
        if (amount <= 0 || owningNation.isEmpty()) {
            return 0;
        }
        // The operational check is skipped on the client or when no level is set, and in that case
        // only the owner check applies.
        if (level != null && !level.isClientSide() && !NationManager.isProvinceCommandOperational(owningNation, level.dimension().location().toString(), worldPosition)) {
            return 0;
        }
        // Draws no more than is stored: asking for 500 with 200 stored returns 200 and leaves the
        // store at 0.
        int extracted = Math.min(amount, storedEnergy);
        if (extracted > 0) {
            storedEnergy -= extracted;
            setChanged();
        }
        return extracted;
    }

    public int receiveGridEnergy(int amount) {
        if (amount <= 0 || owningNation.isEmpty()) {
            return 0;
        }
        if (level != null && !level.isClientSide() && !NationManager.isProvinceCommandOperational(owningNation, level.dimension().location().toString(), worldPosition)) {
            return 0;
        }
        // Accepts only the free capacity: with a capacity of 10000 and 9800 stored, an offer of
        // 500 accepts 200.
        int accepted = Math.min(amount, tier.getEnergyCapacity() - storedEnergy);
        if (accepted > 0) {
            storedEnergy += accepted;
            setChanged();
        }
        return accepted;
    }

    @Override
    protected void onProductionComplete() {
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CommandCenterBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The tick does its work once every 40 game ticks, which is two seconds at the normal 20
        // ticks per second.
        if (level.getGameTime() % 40 != 0) {
            return;
        }

        boolean nowPrimaryCapital = NationManager.ensureCapitalForCommandCenter(be.owningNation, level.dimension().location().toString(), pos.getX() >> 4, pos.getZ() >> 4, null);
        NationManager.ensureProvinceForCommandCenter(be.owningNation, level.dimension().location().toString(), pos, be.getTerritoryRadiusChunks(), nowPrimaryCapital, null);
        // A block update is sent only when the capital flag flips, not on every cycle.
        if (nowPrimaryCapital != be.primaryCapital) {
            be.primaryCapital = nowPrimaryCapital;
            be.setChanged();
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
        }

        int activeDepots = SupplyNetworkService.countConnectedDepots(serverLevel, be);
        var radarStatus = RadarNetworkService.getStatusForCenter(serverLevel, be);
        Optional<WarCampaign> activeCampaign = NationManager.getActiveCampaignForNation(be.owningNation);
        String opponentName = "";
        int ownScore = 0;
        int enemyScore = 0;
        // With no campaign the opponent name stays empty and both scores stay 0, so
        // hasActiveCampaign reports false.
        if (activeCampaign.isPresent()) {
            String opponentId = activeCampaign.get().opponentOf(be.owningNation);
            // If the opponent nation can't be looked up, its raw id is shown in place of a name.
            opponentName = NationManager.getNation(opponentId).map(Nation::getName).orElse(opponentId);
            ownScore = activeCampaign.get().getScore(be.owningNation);
            enemyScore = activeCampaign.get().getScore(opponentId);
        }
        // All six cached values are compared, and the block is marked changed and synced to
        // clients only when at least one differs.
        if (activeDepots != be.activeSupplyDepots
            || radarStatus.onlineStations() != be.activeRadarStations
            || radarStatus.hostileContacts() != be.detectedRadarContacts
            || !opponentName.equals(be.campaignOpponentName)
            || ownScore != be.campaignOwnScore
            || enemyScore != be.campaignEnemyScore) {
            be.activeSupplyDepots = activeDepots;
            be.activeRadarStations = radarStatus.onlineStations();
            be.detectedRadarContacts = radarStatus.hostileContacts();
            be.campaignOpponentName = opponentName;
            be.campaignOwnScore = ownScore;
            be.campaignEnemyScore = enemyScore;
            be.setChanged();
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
        }
    }

    /**
     * Claims a square of (2r+1) by (2r+1) chunks around the center's chunk, so the default radius
     * of 3 claims 7 by 7, which is 49 chunks.
     */
    public void assertTerritory() {
        if (level == null || level.isClientSide() || owningNation.isEmpty()) {
            return;
        }

        int centerChunkX = worldPosition.getX() >> 4;
        int centerChunkZ = worldPosition.getZ() >> 4;
        String dimension = level.dimension().location().toString();

        for (int dx = -getTerritoryRadiusChunks(); dx <= getTerritoryRadiusChunks(); dx++) {
            for (int dz = -getTerritoryRadiusChunks(); dz <= getTerritoryRadiusChunks(); dz++) {
                NationManager.claimChunkForCommandCenter(owningNation, dimension, centerChunkX + dx, centerChunkZ + dz);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("OwningNation", owningNation);
        tag.putString("OwningNationName", owningNationName);
        tag.putInt("TerritoryRadiusChunks", territoryRadiusChunks);
        tag.putInt("ActiveSupplyDepots", activeSupplyDepots);
        tag.putInt("ActiveRadarStations", activeRadarStations);
        tag.putInt("DetectedRadarContacts", detectedRadarContacts);
        tag.putString("CampaignOpponentName", campaignOpponentName);
        tag.putInt("CampaignOwnScore", campaignOwnScore);
        tag.putInt("CampaignEnemyScore", campaignEnemyScore);
        tag.putBoolean("PrimaryCapital", primaryCapital);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owningNation = tag.getString("OwningNation");
        owningNationName = tag.getString("OwningNationName");
        territoryRadiusChunks = tag.getInt("TerritoryRadiusChunks");
        activeSupplyDepots = tag.getInt("ActiveSupplyDepots");
        activeRadarStations = tag.getInt("ActiveRadarStations");
        detectedRadarContacts = tag.getInt("DetectedRadarContacts");
        campaignOpponentName = tag.getString("CampaignOpponentName");
        campaignOwnScore = tag.getInt("CampaignOwnScore");
        campaignEnemyScore = tag.getInt("CampaignEnemyScore");
        primaryCapital = tag.getBoolean("PrimaryCapital");
        // Territory is claimed again on load only when a server level is already attached and the
        // center has an owner.
        if (level != null && !level.isClientSide() && !owningNation.isEmpty()) {
            assertTerritory();
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries every saved field, so clients get the same ownership, capital and
        // campaign data that is written to disk.
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
