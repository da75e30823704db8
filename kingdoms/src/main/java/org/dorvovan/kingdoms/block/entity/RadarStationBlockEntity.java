/*
 * Runs a nation-owned radar that, every scan interval on the server, checks that its position is
 * still claimed by its owning nation, draws power from the supply network, and then gathers
 * hostile entities standing inside that nation's territory within a range widened by a monument
 * bonus. serverTick drives each scan, isHostileContact filters entities, and updateScanState folds
 * the results into the nearest-contact summary and the last-known position. It raises a nation
 * alert at most once per cooldown and resolves the old alert when the tracked nearest contact
 * disappears. markForSync, the NBT methods and the update tag share the whole state with clients
 * and saves.
 */
package org.dorvovan.kingdoms.block.entity;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.integration.SuperbWarfareIntegration;
import org.dorvovan.kingdoms.nation.MonumentNetworkService;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.RadarNetworkService;
import org.dorvovan.kingdoms.nation.SupplyNetworkService;

public class RadarStationBlockEntity extends BlockEntity {
    /**
     * Game ticks between scans; at the standard 20 ticks per second this is one scan every 2
     * seconds.
     */
    private static final int SCAN_INTERVAL = 40;
    /**
     * Minimum game ticks between alerts: 200 / 40 = one alert at most every fifth scan while
     * contacts stay in range.
     */
    private static final int ALERT_COOLDOWN = 200;

    private String owningNation = "";
    private String owningNationName = "";
    private boolean operational;
    private int hostileContacts;
    /**
     * nearestContact, its distance and nearestContactId describe the current scan only and go back
     * to "", 0 and null once a scan finds nothing.
     */
    private String nearestContact = "";
    private int nearestContactDistance;
    @Nullable
    private UUID nearestContactId;
    private long lastAlertTick = Long.MIN_VALUE;
    /**
     * The lastKnown fields and lastContactTick keep the most recent sighting after contacts
     * vanish; lastContactTick stays Long.MIN_VALUE until the first contact.
     */
    private String lastKnownContact = "";
    private int lastKnownContactX;
    private int lastKnownContactZ;
    private long lastContactTick = Long.MIN_VALUE;

    public RadarStationBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADAR_STATION.get(), pos, state);
    }

    public String getOwningNation() {
        return this.owningNation;
    }

    public String getOwningNationName() {
        return this.owningNationName;
    }

    public boolean isOperational() {
        return this.operational;
    }

    public int getHostileContacts() {
        return this.hostileContacts;
    }

    public String getNearestContact() {
        return this.nearestContact;
    }

    public int getNearestContactDistance() {
        return this.nearestContactDistance;
    }

    @Nullable
    public UUID getNearestContactId() {
        return this.nearestContactId;
    }

    public String getLastKnownContact() {
        return this.lastKnownContact;
    }

    public int getLastKnownContactX() {
        return this.lastKnownContactX;
    }

    public int getLastKnownContactZ() {
        return this.lastKnownContactZ;
    }

    public long getLastContactTick() {
        return this.lastContactTick;
    }

    public void setOwningNation(String nationId, String nationName) {
        // Nulls become "" so later isEmpty and equals checks never see null; an empty owner makes
        // every scan report the radar as offline.
        this.owningNation = nationId == null ? "" : nationId;
        this.owningNationName = nationName == null ? "" : nationName;
        this.markForSync();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RadarStationBlockEntity radar) {
        // Game time modulo 40 limits scans to ticks 0, 40, 80 and so on, and the instanceof check
        // keeps the scan server-only.
        if (!(level instanceof ServerLevel serverLevel) || level.getGameTime() % SCAN_INTERVAL != 0L) {
            return;
        }

        // An unowned radar, or one whose block is no longer in its nation's claim, goes offline
        // with an empty contact list.
        if (radar.owningNation.isEmpty() || !RadarNetworkService.isClaimedBy(serverLevel, pos, radar.owningNation)) {
            radar.updateScanState(false, List.of(), pos);
            return;
        }
        // The scan only runs when the full configured energy is delivered; any shortfall takes the
        // radar offline for this scan.
        int powerReceived = SupplyNetworkService.requestPower(serverLevel, pos, Config.radarScanEnergy);
        if (powerReceived < Config.radarScanEnergy) {
            radar.updateScanState(false, List.of(), pos);
            return;
        }

        int range = Config.radarDetectionRange + MonumentNetworkService.getRadarRangeBonus(serverLevel, pos, radar.owningNation);
        // AABB(pos) is the one-block cube, so a range of 128 gives a box 257 blocks wide
        // horizontally and 129 blocks tall, 64 above and 64 below.
        AABB bounds = new AABB(pos).inflate(range, 64.0D, range);
        List<Entity> contacts = serverLevel.getEntities((Entity) null, bounds, entity -> radar.isHostileContact(serverLevel, entity));
        // Captured before updateScanState replaces nearestContactId, so the next check can compare
        // against the contact tracked last scan.
        UUID previousContact = radar.nearestContactId;

        radar.updateScanState(true, contacts, pos);
        // Only the previously nearest contact is tracked: once it is absent from this scan, its
        // alert is resolved through its deduplication key.
        if (previousContact != null && contacts.stream().noneMatch(contact -> contact.getUUID().equals(previousContact))) {
            NationManager.resolveAlertByDeduplicationKey(radar.owningNation, RadarNetworkService.radarAlertKey(previousContact));
        }

        // Long.MIN_VALUE means no alert has been sent yet
        if (!contacts.isEmpty() && (radar.lastAlertTick == Long.MIN_VALUE
                || level.getGameTime() - radar.lastAlertTick >= ALERT_COOLDOWN)) {
            Entity nearest = contacts.stream().min(Comparator.comparingDouble(entity -> entity.distanceToSqr(pos.getCenter()))).orElse(contacts.getFirst());
            radar.lastAlertTick = level.getGameTime();
            RadarNetworkService.alertNation(serverLevel, radar.owningNation, nearest, pos);
            radar.markForSync();
        }
    }

    private boolean isHostileContact(ServerLevel level, Entity entity) {
        // A contact must be alive, still in the world, and standing on a block claimed by the
        // owning nation; entities in range but outside the territory are ignored.
        if (!entity.isAlive() || entity.isRemoved() || !RadarNetworkService.isClaimedBy(level, entity.blockPosition(), this.owningNation)) {
            return false;
        }

        if (entity instanceof ServerPlayer player) {
            return !RadarNetworkService.isFriendlyToNation(this.owningNation, player.getUUID());
        }

        // Soldiers and turrets are judged by their owner's UUID, so a friendly player's units are
        // never contacts.
        if (entity instanceof MilitaryNpcEntity soldier) {
            return !RadarNetworkService.isFriendlyToNation(this.owningNation, soldier.getOwner());
        }

        if (entity instanceof TurretEntity turret) {
            return !RadarNetworkService.isFriendlyToNation(this.owningNation, turret.getOwner());
        }
        // A vehicle is hostile when it carries no nation or a nation other than the owner;
        // entities that match none of these cases, such as ordinary mobs, are never contacts.
        if (SuperbWarfareIntegration.isVehicle(entity)) {
            String vehicleNation = SuperbWarfareIntegration.getVehicleNation(entity);
            return vehicleNation.isEmpty() || !vehicleNation.equals(this.owningNation);
        }
        return false;
    }

    private void updateScanState(boolean nowOperational, List<Entity> contacts, BlockPos radarPos) {
        int newCount = contacts.size();
        Entity nearest = contacts.stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(radarPos.getCenter())))
                .orElse(null);
        String newName = nearest == null ? "" : RadarNetworkService.contactName(nearest);
        // The distance is truncated to whole blocks, for example a squared distance of 150 gives
        // sqrt 12.25 and stores 12.
        int newDistance = nearest == null ? 0 : (int) Math.sqrt(nearest.distanceToSqr(radarPos.getCenter()));
        UUID newId = nearest == null ? null : nearest.getUUID();

        // The last-known sighting is refreshed and saved on every scan with a contact, but on its
        // own this triggers no client update.
        if (nearest != null && this.level != null) {
            this.lastKnownContact = newName;
            this.lastKnownContactX = nearest.blockPosition().getX();
            this.lastKnownContactZ = nearest.blockPosition().getZ();
            this.lastContactTick = this.level.getGameTime();
            this.setChanged();
        }

        // Clients are resynced only when a shown value changes, so repeated scans with the same
        // picture send no block update.
        if (this.operational != nowOperational
                || this.hostileContacts != newCount
                || !this.nearestContact.equals(newName)
                || this.nearestContactDistance != newDistance
                || !Objects.equals(this.nearestContactId, newId)) {
            this.operational = nowOperational;
            this.hostileContacts = newCount;
            this.nearestContact = newName;
            this.nearestContactDistance = newDistance;
            this.nearestContactId = newId;
            this.markForSync();
        }
    }

    private void markForSync() {
        this.setChanged();
        // sendBlockUpdated makes the server send the packet from getUpdatePacket to clients
        // tracking this block; on the client side only the dirty mark is set.
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("OwningNation", this.owningNation);
        tag.putString("OwningNationName", this.owningNationName);
        tag.putBoolean("Operational", this.operational);
        tag.putInt("HostileContacts", this.hostileContacts);
        tag.putString("NearestContact", this.nearestContact);
        tag.putInt("NearestContactDistance", this.nearestContactDistance);
        // The UUID is written only when set; loadAdditional uses hasUUID to restore null when it
        // is absent.
        if (this.nearestContactId != null) {
            tag.putUUID("NearestContactId", this.nearestContactId);
        }
        tag.putLong("LastAlertTick", this.lastAlertTick);
        tag.putString("LastKnownContact", this.lastKnownContact);
        tag.putInt("LastKnownContactX", this.lastKnownContactX);
        tag.putInt("LastKnownContactZ", this.lastKnownContactZ);
        tag.putLong("LastContactTick", this.lastContactTick);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.owningNation = tag.getString("OwningNation");
        this.owningNationName = tag.getString("OwningNationName");
        this.operational = tag.getBoolean("Operational");
        this.hostileContacts = tag.getInt("HostileContacts");
        this.nearestContact = tag.getString("NearestContact");
        this.nearestContactDistance = tag.getInt("NearestContactDistance");
        this.nearestContactId = tag.hasUUID("NearestContactId") ? tag.getUUID("NearestContactId") : null;
        this.lastAlertTick = tag.getLong("LastAlertTick");
        this.lastKnownContact = tag.getString("LastKnownContact");
        this.lastKnownContactX = tag.getInt("LastKnownContactX");
        this.lastKnownContactZ = tag.getInt("LastKnownContactZ");
        this.lastContactTick = tag.getLong("LastContactTick");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // A fresh tag filled by saveAdditional gives clients the full radar state, including the
        // nearest contact and last-known position.
        CompoundTag tag = new CompoundTag();
        this.saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
