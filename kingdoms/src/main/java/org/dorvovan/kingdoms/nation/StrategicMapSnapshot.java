/*
 * Builds a server-side snapshot of the map around one command center and moves it across the
 * network. `build` scans a square of chunks centred on the command center's chunk. It records
 * claimed chunks as `ClaimCell`s and turns loaded block entities into `MapMarker`s. It then adds
 * tactical orders, occupied provinces, located alerts and the nation's vehicles, plus the active
 * campaign's scores and the viewer's order permission. `write` and `read` encode and decode every
 * field in one fixed order, so the two methods must change together.
 */
package org.dorvovan.kingdoms.nation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.block.entity.ForwardCommandPostBlockEntity;
import org.dorvovan.kingdoms.block.entity.IndustrialMachineBlockEntity;
import org.dorvovan.kingdoms.block.entity.MonumentCoreBlockEntity;
import org.dorvovan.kingdoms.block.entity.NationFlagBlockEntity;
import org.dorvovan.kingdoms.block.entity.PowerPlantBlockEntity;
import org.dorvovan.kingdoms.block.entity.RadarStationBlockEntity;
import org.dorvovan.kingdoms.block.entity.ResearchLaboratoryBlockEntity;
import org.dorvovan.kingdoms.block.entity.SupplyDepotBlockEntity;
import org.dorvovan.kingdoms.factory.BaseFactoryBlockEntity;
import org.dorvovan.kingdoms.factory.MissileFactoryBlockEntity;
import org.dorvovan.kingdoms.factory.VehicleFactoryBlockEntity;
import org.dorvovan.kingdoms.factory.WeaponsFactoryBlockEntity;
import org.dorvovan.kingdoms.integration.SuperbWarfareIntegration;

/**
 * All position fields except `commandCenterPos` are chunk coordinates. `claims` and `markers` are
 * unmodifiable lists from `List.copyOf`. `victoryScore` is copied from `Config` when the snapshot
 * is built, and `canIssueOrders` is computed for one viewer.
 */
public record StrategicMapSnapshot(
        BlockPos commandCenterPos,
    int centerChunkX,
    int centerChunkZ,
        int radiusChunks,
        String nationId,
        String nationName,
        int nationColor,
        List<ClaimCell> claims,
        List<MapMarker> markers,
        String campaignOpponent,
        int ownWarScore,
        int enemyWarScore,
        int victoryScore,
        boolean canIssueOrders
) {
    /**
     * One cell per claimed chunk in the window; unclaimed chunks get no cell. When the owning
     * nation cannot be found, `ownerName` repeats the id and `color` is a neutral grey.
     */
    public record ClaimCell(
            int chunkX,
            int chunkZ,
            String ownerId,
            String ownerName,
            int color) {
    }

    /**
     * `type` is a tag string such as "DEPOT", "ORDER_ATTACK" or "ALERT_WARNING". `rangeBlocks` is
     * 0 when no area should be drawn. `referenceId` is filled only for alerts the viewer may
     * manage.
     */
    public record MapMarker(
            String type,
            int blockX,
            int blockZ,
            String label,
            String detail,
            int color,
            int rangeBlocks,
            String referenceId) {
        /**
         * Convenience form for markers that refer to nothing; it passes an empty `referenceId`, so
         * `write` always has a string for that field.
         */
        public MapMarker(String type, int blockX, int blockZ, String label, String detail, int color, int rangeBlocks) {
            this(type, blockX, blockZ, label, detail, color, rangeBlocks, "");
        }
    }

    /**
     * The window spans `2*radiusChunks+1` chunks per side, so radius 4 visits 81 chunks. `viewer`
     * affects only alert reference ids and `canIssueOrders`.
     */
    public static StrategicMapSnapshot build(ServerLevel level, CommandCenterBlockEntity center,
            int radiusChunks, UUID viewer) {
        // Shifting right by 4 turns a block coordinate into its chunk coordinate, rounding toward
        // negative infinity. Block 37 gives chunk 2, and block -1 gives chunk -1.
        int centerX = center.getBlockPos().getX() >> 4;
        int centerZ = center.getBlockPos().getZ() >> 4;
        String ownerId = center.getOwningNation();
        // `owner` may be null when the id is unknown. In that case the name comes from the command
        // center itself, the color uses a default cyan, and the province and alert sections are
        // skipped.
        Nation owner = NationManager.getNation(ownerId).orElse(null);
        String ownerName = owner == null ? center.getOwningNationName() : owner.getName();
        int ownerColor = owner == null ? 0x35C7E8 : owner.getColorHex();
        List<ClaimCell> claims = new ArrayList<>();
        List<MapMarker> markers = new ArrayList<>();
        // This dimension key is matched against claims, orders, provinces and alerts, so features
        // from other dimensions never appear.
        String dimension = level.dimension().location().toString();

        // Both bounds are inclusive, so the loop matches the Chebyshev distance checks used for
        // orders, provinces and alerts below.
        for (int chunkX = centerX - radiusChunks; chunkX <= centerX + radiusChunks; chunkX++) {
            for (int chunkZ = centerZ - radiusChunks; chunkZ <= centerZ + radiusChunks; chunkZ++) {
                // An empty string stands for an unclaimed chunk. It is also passed to `addMarker`,
                // where it never equals a real owner id.
                String claimOwner = NationManager.getNationOwnerOfChunk(dimension, chunkX, chunkZ).orElse("");
                if (!claimOwner.isEmpty()) {
                    Nation claimOwnerNation = NationManager.getNation(claimOwner).orElse(null);
                    claims.add(new ClaimCell(
                            chunkX, chunkZ, claimOwner,
                            claimOwnerNation == null ? claimOwner : claimOwnerNation.getName(),
                            claimOwnerNation == null ? 0x777777 : claimOwnerNation.getColorHex()));
                }
                // `getChunkNow` does not load chunks. An unloaded chunk can still yield a claim
                // cell but contributes no block-entity markers.
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk != null) {
                    for (var blockEntity : chunk.getBlockEntities().values()) {
                        // The chunk's claim owner is passed along because factories, power plants,
                        // industry and labs are shown only inside chunks the owner claims.
                        addMarker(level, blockEntity.getBlockPos(), blockEntity, ownerId, claimOwner, markers);
                    }
                }
            }
        }

        // Only orders in this dimension whose target chunk lies within `radiusChunks` of the
        // center chunk on both axes are kept.
        for (var order : NationManager.getTacticalOrders(ownerId)) {
            if (!dimension.equals(order.dimension())) {
                continue;
            }
            int orderChunkX = order.target().getX() >> 4;
            int orderChunkZ = order.target().getZ() >> 4;
            if (Math.abs(orderChunkX - centerX) > radiusChunks
                    || Math.abs(orderChunkZ - centerZ) > radiusChunks) {
                continue;
            }
            // Orders carry no range. Squad 0 is described as all military units, and squad n
            // becomes a letter: 1 gives 'A' and 3 gives 'C'.
            markers.add(new MapMarker(
                    "ORDER_" + order.type().name(),
                    order.target().getX(), order.target().getZ(),
                    order.type().name() + " ORDER",
                    order.squad() == 0
                            ? "All military units"
                            : "Squad " + (char) ('A' + order.squad() - 1),
                    orderColor(order.type()),
                    0));
        }

        // Provinces and alerts come from the owning nation's own data, so they need a resolved
        // `Nation`.
        if (owner != null) {
            for (NationProvince province : owner.getProvinces().values()) {
                // Only occupied provinces get a marker. It sits at the province's center block,
                // and the label is looked up through the occupier's nation name with a fallback to
                // the raw id.
                if (!province.isOccupied() || !dimension.equals(province.getDimension())) {
                    continue;
                }
                int provinceChunkX = province.getCenterX() >> 4;
                int provinceChunkZ = province.getCenterZ() >> 4;
                if (Math.abs(provinceChunkX - centerX) > radiusChunks
                        || Math.abs(provinceChunkZ - centerZ) > radiusChunks) {
                    continue;
                }
                String occupierName = NationManager.getNation(province.getOccupyingNationId())
                        .map(Nation::getName)
                        .orElse(province.getOccupyingNationId());
                markers.add(new MapMarker(
                        "OCCUPIED_PROVINCE",
                        province.getCenterX(), province.getCenterZ(),
                        province.getName() + " - OCCUPIED",
                        occupierName + " controls the command sector | Recapture center chunk",
                        0xFF3030,
                        0));
            }

            // An alert needs to be active, to have a location and to be in this dimension, then it
            // must fall inside the window like orders do.
            for (NationalAlert alert : owner.getNationalAlerts()) {
                if (!alert.isActive() || !alert.hasLocation() || !dimension.equals(alert.dimension())) {
                    continue;
                }
                int alertChunkX = alert.blockX() >> 4;
                int alertChunkZ = alert.blockZ() >> 4;
                if (Math.abs(alertChunkX - centerX) > radiusChunks
                        || Math.abs(alertChunkZ - centerZ) > radiusChunks) {
                    continue;
                }
                // An empty province id reads as "National". An id that no longer resolves to a
                // province reads as "Unassigned".
                String provinceName = alert.provinceId().isEmpty()
                        ? "National"
                        : owner.getProvince(alert.provinceId())
                                .map(NationProvince::getName)
                                .orElse("Unassigned");
                // Viewers that `canManageAlert` rejects get an empty reference id instead of the
                // alert's id.
                String referenceId = NationManager.canManageAlert(owner, viewer, alert)
                        ? alert.id()
                        : "";
                // The detail joins status, province, category and detail text with " | ", and the
                // color follows severity through `alertColor`.
                markers.add(new MapMarker(
                        "ALERT_" + alert.severity().name(),
                        alert.blockX(), alert.blockZ(),
                        alert.title(),
                        alert.status().name() + " | " + provinceName + " | "
                                + alert.category() + " | " + alert.detail(),
                        alertColor(alert.severity()),
                        0,
                        referenceId));
            }
        }

        // Converts the chunk window back to block bounds. With center chunk 2 and radius 1, chunks
        // 1 to 3 give X from 16 to ((2+1+1)<<4)-1 = 63. The box spans the level's full build
        // height.
        int residentMinX = (centerX - radiusChunks) << 4;
        int residentMinZ = (centerZ - radiusChunks) << 4;
        int residentMaxX = ((centerX + radiusChunks + 1) << 4) - 1;
        int residentMaxZ = ((centerZ + radiusChunks + 1) << 4) - 1;
        AABB residentArea = new AABB(
                residentMinX, level.getMinBuildHeight(), residentMinZ,
                residentMaxX, level.getMaxBuildHeight(), residentMaxZ);
        // The filter keeps only entities `SuperbWarfareIntegration` counts as vehicles. Vehicles
        // belonging to any other nation are then skipped.
        for (Entity entity : level.getEntities((Entity) null, residentArea,
                SuperbWarfareIntegration::isVehicle)) {
            if (!ownerId.equals(SuperbWarfareIntegration.getVehicleNation(entity))) {
                continue;
            }
            int health = SuperbWarfareIntegration.getHealthPercent(entity);
            // Health under 30 percent switches the marker to red; otherwise it uses the nation
            // color. The convoy cargo summary is appended directly after the crew status.
            markers.add(new MapMarker("VEHICLE",
                    entity.getBlockX(), entity.getBlockZ(),
                    SuperbWarfareIntegration.getVehicleLabel(entity),
                    "Superb | " + health + "% | " + SuperbWarfareIntegration.getCrewStatus(entity)
                            + ConvoyLogisticsService.cargoSummary(entity),
                    health < 30 ? 0xF05252 : ownerColor,
                    0));
        }

        // Without an active campaign the opponent stays empty and both scores stay 0.
        String opponentName = "";
        int ownWarScore = 0;
        int enemyWarScore = 0;
        var campaign = NationManager.getActiveCampaignForNation(ownerId);
        if (campaign.isPresent()) {
            // The opponent's name falls back to its id when the nation cannot be found, and both
            // scores are read from the same campaign object.
            String opponentId = campaign.get().opponentOf(ownerId);
            opponentName = NationManager.getNation(opponentId).map(Nation::getName).orElse(opponentId);
            ownWarScore = campaign.get().getScore(ownerId);
            enemyWarScore = campaign.get().getScore(opponentId);
        }
        // A missing owner always means no order rights. Otherwise the viewer needs the
        // TACTICAL_ORDERS permission in the owner nation.
        boolean canIssueOrders = owner != null && owner.hasPermission(viewer, Nation.Permission.TACTICAL_ORDERS);

        return new StrategicMapSnapshot(center.getBlockPos(), centerX, centerZ, radiusChunks, ownerId,
                ownerName, ownerColor, List.copyOf(claims), List.copyOf(markers), opponentName,
                ownWarScore, enemyWarScore, Config.warVictoryScore, canIssueOrders);
    }

    /**
     * The switch expression has no default branch, so adding a new order type will not compile
     * until it gets a color here.
     */
    private static int orderColor(org.dorvovan.kingdoms.nation.TacticalOrder.OrderType type) {
        return switch (type) {
            case RALLY -> 0x61D98B;
            case ATTACK -> 0xFF4242;
            case DEFEND -> 0x43A8FF;
            case PATROL -> 0xC77DFF;
            case RETREAT -> 0xFFB347;
            case MOUNT -> 0x52E0C4;
            case CONVOY -> 0xE8D45B;
        };
    }

    /**
     * Dispatches on the block entity's runtime type. Command centers, flags, depots, radars and
     * forward posts belong to the owner or to the owner's war, whichever chunk they sit in.
     * Monuments appear for any nation. The final branch, for factories, plants, industry and labs,
     * requires the chunk to be claimed by the owner.
     */
    private static void addMarker(ServerLevel level, BlockPos pos, Object entity, String ownerId,
            String claimOwnerId, List<MapMarker> markers) {
        // Command centers of other nations are dropped, while every center of the owner, this one
        // included, gets a marker.
        if (entity instanceof CommandCenterBlockEntity) {
            if (!ownerId.equals(((CommandCenterBlockEntity) entity).getOwningNation())) {
                return;
            }
            CommandCenterBlockEntity command = (CommandCenterBlockEntity) entity;
            boolean primary = command.isPrimaryCapital();
            // The province is looked up by the center's own block position, so a center outside
            // every province falls back to a generic label.
            NationProvince commandProvince = NationManager.findProvince(ownerId,
                            level.dimension().location().toString(), pos.getX(), pos.getZ())
                    .orElse(null);
            boolean provinceOccupied = commandProvince != null && commandProvince.isOccupied();
            String occupierName = provinceOccupied
                    ? NationManager.getNation(commandProvince.getOccupyingNationId())
                            .map(Nation::getName)
                            .orElse(commandProvince.getOccupyingNationId())
                    : "";
            String commandLabel = commandProvince == null
                    ? primary ? "National Capital" : "Regional Command Center"
                    : commandProvince.getName();
            // Occupation takes priority over capital status when choosing the type. An occupied
            // center shows no grid range and replaces its energy reading with the occupier's name.
            markers.add(new MapMarker(
                    provinceOccupied ? "OCCUPIED_COMMAND" : (primary ? "CAPITAL" : "COMMAND"),
                    pos.getX(), pos.getZ(),
                    commandLabel,
                    (provinceOccupied
                            ? "OCCUPIED by " + occupierName + " - command grid disabled"
                            : command.getStoredEnergy() + " FE grid reserve")
                            + (primary ? " • Primary seat of government" : " • Regional authority"),
                    provinceOccupied ? 0xFF3030 : (primary ? colorFor(ownerId) : 0xFFD45A),
                    provinceOccupied ? 0 : Config.commandCenterGridRange));
        } else if (entity instanceof NationFlagBlockEntity) {
            if (!ownerId.equals(((NationFlagBlockEntity) entity).getNationId())) {
                return;
            }
            NationFlagBlockEntity flag = (NationFlagBlockEntity) entity;
            markers.add(new MapMarker("FLAG", pos.getX(), pos.getZ(), "National Flag",
                    flag.getNationName() + " identity marker", flag.getNationColor(), 0));
        } else if (entity instanceof SupplyDepotBlockEntity) {
            if (!ownerId.equals(((SupplyDepotBlockEntity) entity).getOwningNation())) {
                return;
            }
            SupplyDepotBlockEntity depot = (SupplyDepotBlockEntity) entity;
            // Depots show their grid range only while backbone-linked; an offline depot reports
            // range 0 and grey.
            markers.add(new MapMarker("DEPOT", pos.getX(), pos.getZ(), "Supply Depot",
                    (depot.isBackboneLinked() ? "Online" : "Offline") + " • "
                            + depot.getStoredEnergy() + " FE",
                    depot.isBackboneLinked() ? 0x50E890 : 0x68727D,
                    depot.isBackboneLinked() ? Config.supplyDepotGridRange : 0));
        } else if (entity instanceof RadarStationBlockEntity) {
            if (!ownerId.equals(((RadarStationBlockEntity) entity).getOwningNation())) {
                return;
            }
            RadarStationBlockEntity radar = (RadarStationBlockEntity) entity;
            // Operational radars reach the configured detection range plus the monument network
            // bonus for this position and nation. Offline radars report 0.
            int radarRange = radar.isOperational()
                    ? Config.radarDetectionRange + MonumentNetworkService.getRadarRangeBonus(level, pos, ownerId)
                    : 0;
            markers.add(new MapMarker("RADAR", pos.getX(), pos.getZ(), "Radar Station",
                    radar.isOperational() ? radar.getHostileContacts() + " active contacts" : "Offline",
                    radar.isOperational() ? 0x35C7E8 : 0x68727D,
                    radarRange));
            // Only contacts seen within the last 600 ticks are shown
            long age = level.getGameTime() - radar.getLastContactTick();
            // A negative age, where the stored tick is ahead of game time, is rejected. Seconds
            // use integer division by 20 ticks, so an age of 250 shows as "12s" and the 600-tick
            // limit as "30s".
            if (!radar.getLastKnownContact().isEmpty() && age >= 0L && age <= 600L) {
                markers.add(new MapMarker("CONTACT", radar.getLastKnownContactX(), radar.getLastKnownContactZ(),
                        radar.getLastKnownContact(), "Last seen " + (age / 20L) + "s ago",
                        0xF05252, 0));
            }
        } else if (entity instanceof MonumentCoreBlockEntity) {
            // No ownership check applies here. The effect range is shown only when the monument is
            // active and controlled by the snapshot's nation, and an empty controller name reads
            // as "Neutral".
            MonumentCoreBlockEntity monument = (MonumentCoreBlockEntity) entity;
            String controller = monument.getControllingNationName().isEmpty()
                    ? "Neutral" : monument.getControllingNationName();
            markers.add(new MapMarker("MONUMENT", pos.getX(), pos.getZ(), "Monument Core",
                    controller + " • " + (monument.isActive() ? "Powered" : "Dormant"),
                    monument.isActive() ? 0x4DE7FF : 0xB58A4B,
                    monument.isActive() && ownerId.equals(monument.getControllingNation())
                            ? Config.monumentEffectRange : 0));
        } else if (entity instanceof ForwardCommandPostBlockEntity) {
            ForwardCommandPostBlockEntity forward = (ForwardCommandPostBlockEntity) entity;
            // A forward post is shown to both sides of its siege and hidden from everyone else. It
            // turns orange while contested and red in every other state.
            if (!ownerId.equals(forward.getAttackingNation()) && !ownerId.equals(forward.getDefendingNation())) {
                return;
            }
            markers.add(new MapMarker("FORWARD", pos.getX(), pos.getZ(), "Forward Command Post",
                    forward.getOccupationState().name() + " • " + forward.getCapturePercent() + "%",
                    forward.getOccupationState()
                            == ForwardCommandPostBlockEntity.OccupationState.CONTESTED
                                    ? 0xF0A93A : 0xE85B45,
                    0));
        } else if (ownerId.equals(claimOwnerId)) {
            if (entity instanceof MissileFactoryBlockEntity) {
                // All three factory kinds share one marker layout through `addFactory`; only the
                // label tells them apart.
                addFactory(markers, pos, "Missile Factory", (BaseFactoryBlockEntity) entity);
            } else if (entity instanceof WeaponsFactoryBlockEntity) {
                addFactory(markers, pos, "Weapons Factory", (BaseFactoryBlockEntity) entity);
            } else if (entity instanceof VehicleFactoryBlockEntity) {
                addFactory(markers, pos, "Vehicle Factory", (BaseFactoryBlockEntity) entity);
            } else if (entity instanceof PowerPlantBlockEntity) {
                PowerPlantBlockEntity plant = (PowerPlantBlockEntity) entity;
                // Power plants and industrial machines report their stored energy and turn grey
                // when inactive, and neither draws a range.
                markers.add(new MapMarker("POWER", pos.getX(), pos.getZ(), "Power Plant",
                        (plant.isActive() ? "Generating" : "Idle") + " • " + plant.getEnergyStored() + " FE",
                        plant.isActive() ? 0xF5B642 : 0x68727D, 0));
            } else if (entity instanceof IndustrialMachineBlockEntity) {
                IndustrialMachineBlockEntity machine = (IndustrialMachineBlockEntity) entity;
                markers.add(new MapMarker("INDUSTRY", pos.getX(), pos.getZ(), "Industrial Facility",
                        (machine.isActive() ? "Active" : "Idle") + " • " + machine.getEnergyStored() + " FE",
                        machine.isActive() ? 0xB9C4CF : 0x68727D, 0));
            } else if (entity instanceof ResearchLaboratoryBlockEntity) {
                markers.add(new MapMarker("RESEARCH", pos.getX(), pos.getZ(), "Research Laboratory",
                        "National research installation", 0xB975E8, 0));
            }
        }
    }

    /**
     * Every factory marker uses type "FACTORY", and its detail reports both production state and
     * whether power comes from the grid.
     */
    private static void addFactory(List<MapMarker> markers, BlockPos pos, String label,
            BaseFactoryBlockEntity factory) {
        markers.add(new MapMarker("FACTORY", pos.getX(), pos.getZ(), label,
                (factory.isOperational() ? "Producing" : "Idle") + " • "
                        + (factory.isGridLinked() ? "Grid linked" : "Local power"),
                factory.isOperational() ? 0xD7E0E8 : 0x68727D, 0));
    }

    /**
     * An unknown nation falls back to the same gold used for regional command centers.
     */
    private static int colorFor(String nationId) {
        return NationManager.getNation(nationId).map(Nation::getColorHex).orElse(0xFFD45A);
    }

    /**
     * Like `orderColor`, this switch is exhaustive, so a new severity must be given a color before
     * the code compiles.
     */
    private static int alertColor(NationalAlert.Severity severity) {
        return switch (severity) {
            case CRITICAL -> 0xFF3030;
            case WARNING -> 0xFFAA28;
            case ADVISORY -> 0x35C7E8;
            case INFO -> 0x50E890;
        };
    }

    /**
     * Coordinates and colors are written as fixed 4-byte ints, while the radius, counts, ranges
     * and scores use VarInts. `read` must consume fields in exactly this order.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.writeBlockPos(commandCenterPos);
        buffer.writeInt(centerChunkX);
        buffer.writeInt(centerChunkZ);
        buffer.writeVarInt(radiusChunks);
        buffer.writeUtf(nationId);
        buffer.writeUtf(nationName);
        buffer.writeInt(nationColor);
        // Each list is prefixed with its size so `read` knows how many entries follow.
        buffer.writeVarInt(claims.size());
        for (ClaimCell claim : claims) {
            buffer.writeInt(claim.chunkX());
            buffer.writeInt(claim.chunkZ());
            buffer.writeUtf(claim.ownerId());
            buffer.writeUtf(claim.ownerName());
            buffer.writeInt(claim.color());
        }
        buffer.writeVarInt(markers.size());
        // Each marker writes its eight components in declaration order, including `referenceId`,
        // so `read` uses the full constructor.
        for (MapMarker marker : markers) {
            buffer.writeUtf(marker.type());
            buffer.writeInt(marker.blockX());
            buffer.writeInt(marker.blockZ());
            buffer.writeUtf(marker.label());
            buffer.writeUtf(marker.detail());
            buffer.writeInt(marker.color());
            buffer.writeVarInt(marker.rangeBlocks());
            buffer.writeUtf(marker.referenceId());
        }
        // The campaign fields follow both lists, so any change to list entry layout shifts where
        // these are read.
        buffer.writeUtf(campaignOpponent);
        buffer.writeVarInt(ownWarScore);
        buffer.writeVarInt(enemyWarScore);
        buffer.writeVarInt(victoryScore);
        buffer.writeBoolean(canIssueOrders);
    }

    /**
     * Mirrors `write` field by field and rebuilds immutable lists.
     */
    public static StrategicMapSnapshot read(FriendlyByteBuf buffer) {
        BlockPos commandCenterPos = buffer.readBlockPos();
        int centerX = buffer.readInt();
        int centerZ = buffer.readInt();
        int radiusChunks = buffer.readVarInt();
        String nationId = buffer.readUtf();
        String nationName = buffer.readUtf();
        int nationColor = buffer.readInt();
        // The decoded count is capped at 2500 before the list is allocated, which bounds memory
        // whatever count arrives.
        int claimCount = Math.min(2500, buffer.readVarInt());
        List<ClaimCell> claims = new ArrayList<>(claimCount);
        for (int i = 0; i < claimCount; i++) {
            // Java evaluates arguments left to right, so the calls inside one constructor consume
            // the buffer in component order.
            claims.add(new ClaimCell(buffer.readInt(), buffer.readInt(), buffer.readUtf(),
                    buffer.readUtf(), buffer.readInt()));
        }
        int markerCount = Math.min(2500, buffer.readVarInt());
        List<MapMarker> markers = new ArrayList<>(markerCount);
        for (int i = 0; i < markerCount; i++) {
            markers.add(new MapMarker(buffer.readUtf(), buffer.readInt(), buffer.readInt(),
                    buffer.readUtf(), buffer.readUtf(), buffer.readInt(), buffer.readVarInt(),
                    buffer.readUtf()));
        }
        // The trailing reads rely on the same left-to-right argument order: opponent name, own
        // score, enemy score, victory score, then the permission flag, as in `write`.
        return new StrategicMapSnapshot(commandCenterPos, centerX, centerZ, radiusChunks, nationId,
                nationName, nationColor, List.copyOf(claims), List.copyOf(markers), buffer.readUtf(),
                buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean());
    }
}
