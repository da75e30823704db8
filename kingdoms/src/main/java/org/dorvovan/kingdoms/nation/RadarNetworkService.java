/*
 * Server-side queries over the radar and command-center network, plus the diplomacy checks that
 * decide whether a detected entity is friendly, a war target or the subject of an alert. The chunk
 * scans use getChunkNow and skip null chunks, so radars in unloaded chunks are neither counted nor
 * asked for contacts. Ownership is resolved through NationManager: players by their own UUID,
 * soldiers and turrets by their owner UUID, and Superb Warfare vehicles by the nation they are
 * registered to. alertNation turns a tracked contact into a nation alert keyed by the contact's
 * UUID.
 */
package org.dorvovan.kingdoms.nation;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.block.entity.RadarStationBlockEntity;
import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.integration.SuperbWarfareIntegration;

public final class RadarNetworkService {
    private RadarNetworkService() {}

    /**
     * Result for one command center: operational radars of its nation within grid range, and the
     * sum of their hostile contact counts.
     */
    public record RadarStatus(int onlineStations, int hostileContacts) {}
    public record TrackedContact(Entity contact, BlockPos reportingRadar) {}

    public static boolean isClaimedBy(ServerLevel level, BlockPos pos, String nationId) {
        // An empty nation id never counts as an owner.
        if (nationId.isEmpty()) return false;
        String dimension = level.dimension().location().toString();
        // The arithmetic shift by 4 floors to chunk coordinates, so block x = -1 falls in chunk -1
        // and block x = 17 in chunk 1.
        return NationManager.getNationOwnerOfChunk(dimension, pos.getX() >> 4, pos.getZ() >> 4)
                .filter(nationId::equals)
                .isPresent();
    }

    /**
     * Friendly means the owner is in the same nation, or in a nation this one rates ALLIED or
     * SUPPLY_PACT. Only this nation's view of the relationship is read, and ownerless entities or
     * owners without a nation are never friendly.
     */
    public static boolean isFriendlyToNation(String nationId, @Nullable UUID owner) {
        if (owner == null) return false;
        Optional<Nation> ownerNation = NationManager.getNationForPlayer(owner);
        if (ownerNation.isEmpty()) return false;
        if (nationId.equals(ownerNation.get().getId())) return true;
        return NationManager.getNation(nationId)
                .map(nation -> {
                    Nation.DiplomacyStatus status = nation.getDiplomacy(ownerNation.get().getId());
                    return status == Nation.DiplomacyStatus.ALLIED
                            || status == Nation.DiplomacyStatus.SUPPLY_PACT;
                })
                .orElse(false);
    }

    public static RadarStatus getStatusForCenter(ServerLevel level, CommandCenterBlockEntity center) {
        if (center.getOwningNation().isEmpty()) return new RadarStatus(0, 0);
        int range = Config.commandCenterGridRange;
        // Rounds the range up to whole chunks. For example, range 100 gives (100 + 15) >> 4 = 7
        // chunks each way, a 15 by 15 square. The distance test below then trims that square to
        // radius 100 measured in 3D.
        int radiusChunks = (range + 15) >> 4;
        int originChunkX = center.getBlockPos().getX() >> 4;
        int originChunkZ = center.getBlockPos().getZ() >> 4;
        int online = 0;
        int contacts = 0;
        for (int chunkX = originChunkX - radiusChunks; chunkX <= originChunkX + radiusChunks; chunkX++) {
            for (int chunkZ = originChunkZ - radiusChunks; chunkZ <= originChunkZ + radiusChunks; chunkZ++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) continue;
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    // Squared distances avoid a square root, and the cast to double keeps range *
                    // range from overflowing an int.
                    if (!(blockEntity instanceof RadarStationBlockEntity radar)
                            || !center.getOwningNation().equals(radar.getOwningNation())
                            || center.getBlockPos().distSqr(radar.getBlockPos()) > (double) range * range
                            || !radar.isOperational()) continue;
                    online++;
                    contacts += radar.getHostileContacts();
                }
            }
        }
        return new RadarStatus(online, contacts);
    }

    public static Optional<TrackedContact> findTrackedContact(ServerLevel level, String nationId, BlockPos origin) {
        // The search reaches twice the larger of the detection and grid ranges, capped at 512
        // blocks. For example, ranges 96 and 128 give 256, while a grid range of 300 would give
        // 600, capped to 512.
        int range = Math.min(512, Math.max(Config.radarDetectionRange, Config.commandCenterGridRange) * 2);
        int radiusChunks = (range + 15) >> 4;
        int originChunkX = origin.getX() >> 4;
        int originChunkZ = origin.getZ() >> 4;
        TrackedContact nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int chunkX = originChunkX - radiusChunks; chunkX <= originChunkX + radiusChunks; chunkX++) {
            for (int chunkZ = originChunkZ - radiusChunks; chunkZ <= originChunkZ + radiusChunks; chunkZ++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) continue;
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    // Radars are filtered only by chunk, nation, operational state and holding a
                    // contact id; their own distance from origin is not checked.
                    if (!(blockEntity instanceof RadarStationBlockEntity radar)
                            || !radar.isOperational()
                            || !nationId.equals(radar.getOwningNation())
                            || radar.getNearestContactId() == null) continue;
                    Entity contact = level.getEntity(radar.getNearestContactId());
                    // The stored id may point to an entity that has died, was removed or is not in
                    // this level.
                    if (contact == null || !contact.isAlive() || contact.isRemoved()) continue;
                    // "Nearest" means the contact closest to origin's block center, not the one
                    // closest to its radar; the reporting radar's position is kept with the
                    // winner.
                    double distance = contact.distanceToSqr(origin.getCenter());
                    if (distance < nearestDistance) {
                        nearest = new TrackedContact(contact, radar.getBlockPos());
                        nearestDistance = distance;
                    }
                }
            }
        }
        return Optional.ofNullable(nearest);
    }

    public static boolean isWarTarget(String attackerNationId, @Nullable UUID targetOwner) {
        if (targetOwner == null) return false;
        Optional<Nation> targetNation = NationManager.getNationForPlayer(targetOwner);
        // Players without a nation and members of the attacker's own nation are never targets;
        // otherwise only an AT_WAR rating from the attacker's side makes a target.
        if (targetNation.isEmpty() || attackerNationId.equals(targetNation.get().getId())) return false;
        return NationManager.getNation(attackerNationId)
                .map(nation -> nation.getDiplomacy(targetNation.get().getId())
                        == Nation.DiplomacyStatus.AT_WAR)
                .orElse(false);
    }

    /**
     * Applies diplomacy to any detected entity. Superb Warfare vehicles are
     * judged by the nation they are registered to, other contacts by their
     * owner; only nations at war count as targets.
     */
    public static boolean isWarTarget(String attackerNationId, Entity target) {
        if (SuperbWarfareIntegration.isVehicle(target)) {
            String targetNation = SuperbWarfareIntegration.getVehicleNation(target);
            // An empty vehicle nation means an unregistered vehicle, which is never a target.
            if (targetNation.isEmpty() || attackerNationId.equals(targetNation)) return false;
            return NationManager.getNation(attackerNationId)
                    .map(nation -> nation.getDiplomacy(targetNation)
                            == Nation.DiplomacyStatus.AT_WAR)
                    .orElse(false);
        }
        return isWarTarget(attackerNationId, contactOwner(target));
    }

    @Nullable
    public static UUID contactOwner(Entity contact) {
        // Players own themselves. Every other type falls through to null, which makes isWarTarget
        // false and contactNationId empty.
        if (contact instanceof ServerPlayer player) return player.getUUID();
        if (contact instanceof MilitaryNpcEntity soldier) return soldier.getOwner();
        if (contact instanceof TurretEntity turret) return turret.getOwner();
        return null;
    }

    public static void alertNation(ServerLevel level, String nationId, Entity contact, BlockPos radarPos) {
        String direction = directionFrom(radarPos, contact.blockPosition());
        // Distance runs from the contact to the radar's block center and is truncated to whole
        // blocks.
        int distance = (int) Math.sqrt(contact.distanceToSqr(radarPos.getCenter()));
        String dimension = level.dimension().location().toString();
        BlockPos contactPos = contact.blockPosition();
        // A contact standing in one of the nation's capital chunks raises a CRITICAL capital
        // breach; anywhere else it raises a WARNING.
        boolean capitalBreach = NationManager.isCapitalChunk(nationId, dimension,
                contactPos.getX() >> 4, contactPos.getZ() >> 4);
        NationManager.raiseAlert(nationId,
                capitalBreach ? NationalAlert.Severity.CRITICAL : NationalAlert.Severity.WARNING,
                "BORDER", capitalBreach ? "CAPITAL PERIMETER BREACH" : "Border incursion detected",
                contactName(contact) + " tracked " + direction + " at " + distance + " blocks",
                dimension, contactPos, radarAlertKey(contact.getUUID()), 120_000L);
    }

    public static String radarAlertKey(UUID contactId) {
        return "radar:" + contactId;
    }

    public static String contactNationId(Entity contact) {
        if (SuperbWarfareIntegration.isVehicle(contact)) {
            return SuperbWarfareIntegration.getVehicleNation(contact);
        }
        UUID owner = contactOwner(contact);
        // Empty when the contact has no owner or the owner has no nation.
        return owner == null ? "" : NationManager.getNationForPlayer(owner).map(Nation::getId).orElse("");
    }

    public static String contactName(Entity contact) {
        if (contact instanceof ServerPlayer player) return player.getGameProfile().getName();
        // Turrets and soldiers get generic "Enemy" labels whatever their actual side.
        if (contact instanceof TurretEntity) return "Enemy Turret";
        if (contact instanceof MilitaryNpcEntity) return "Enemy Military Unit";
        if (SuperbWarfareIntegration.isVehicle(contact)) {
            return "Enemy " + SuperbWarfareIntegration.getVehicleLabel(contact);
        }
        return contact.getName().getString();
    }

    private static String directionFrom(BlockPos origin, BlockPos target) {
        int x = target.getX() - origin.getX();
        int z = target.getZ() - origin.getZ();
        // Picks the dominant horizontal axis, and ties go to east/west. For example, dx = 5 and dz
        // = -5 gives EAST, and dx = 0, dz = -3 gives NORTH, because negative z is north.
        if (Math.abs(x) >= Math.abs(z)) return x >= 0 ? "EAST" : "WEST";
        return z >= 0 ? "SOUTH" : "NORTH";
    }
}
