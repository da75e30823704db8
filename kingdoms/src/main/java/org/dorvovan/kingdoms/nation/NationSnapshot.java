/*
 * Builds a read-only picture of one nation for a single viewing player on the server and carries
 * it to the client as a flat record. The static from method gathers members, governance history,
 * alerts and provinces from a Nation and resolves player names through the server. It also scans
 * loaded entities to count soldiers, turrets and vehicles and turn them into readiness
 * percentages. STREAM_CODEC and the private write/read helpers then serialize every field in one
 * fixed order, so writer and reader must change together. On the client, the getters turn the
 * stored strings back into enums, with fallbacks for unknown rank names.
 */
package org.dorvovan.kingdoms.nation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.integration.SuperbWarfareIntegration;

/**
 * Client-facing nation snapshot.
 */
public record NationSnapshot(String id, String name, int colorHex,
                             String leaderUUID, String viewerRank,
                             int combatAssets, int readyCombatAssets,
                             int forceReadiness, int activeOrderCount,
                             int activeGarrisonCount,
                             int researchProgress, String alertLevel,
                             int memberCount, int territorySize,
                             List<String> unlockedResearch,
                             Map<String, String> diplomacy,
                             long lastWarDeclaration,
                             List<MemberSnapshot> members,
                             List<GovernanceEntrySnapshot> governanceLog,
                             String successorUUID, String capitalDimension,
                             int capitalChunkX, int capitalChunkZ,
                             List<AlertSnapshot> alerts, int unreadAlertCount,
                             List<ProvinceSnapshot> provinces) {

    /**
     * Packet codec for the whole snapshot. The writer and the reader lambda must visit the fields
     * in exactly the same order and with the same encodings (writeUtf/readUtf, writeInt/readInt,
     * writeVarInt/readVarInt). The reader can pass the reads straight into the constructor because
     * Java evaluates arguments left to right. Adding, removing or reordering a field on one side
     * only shifts every later read.
     */
    public static final StreamCodec<FriendlyByteBuf, NationSnapshot> STREAM_CODEC = StreamCodec.of(
            (buf, s) -> {
                buf.writeUtf(s.id);
                buf.writeUtf(s.name);
                // colorHex uses a fixed four-byte int rather than a VarInt, and the reader mirrors
                // this with readInt.
                buf.writeInt(s.colorHex);
                buf.writeUtf(s.leaderUUID);
                buf.writeUtf(s.viewerRank);
                buf.writeVarInt(s.combatAssets);
                buf.writeVarInt(s.readyCombatAssets);
                buf.writeVarInt(s.forceReadiness);
                buf.writeVarInt(s.activeOrderCount);
                buf.writeVarInt(s.activeGarrisonCount);
                buf.writeVarInt(s.researchProgress);
                buf.writeUtf(s.alertLevel);
                buf.writeVarInt(s.memberCount);
                buf.writeVarInt(s.territorySize);
                // Collections go through helpers that write a VarInt count before the elements, so
                // the reader knows how many entries to consume.
                writeStrings(buf, s.unlockedResearch);
                writeStringMap(buf, s.diplomacy);
                // A VarLong keeps small timestamps short on the wire, and readVarLong must read
                // them back at the same position.
                buf.writeVarLong(s.lastWarDeclaration);
                writeMembers(buf, s.members);
                writeGovernanceLog(buf, s.governanceLog);
                buf.writeUtf(s.successorUUID);
                buf.writeUtf(s.capitalDimension);
                // The capital chunk coordinates can be negative, so they use fixed-width ints
                // rather than VarInts, matching the paired readInt calls.
                buf.writeInt(s.capitalChunkX);
                buf.writeInt(s.capitalChunkZ);
                writeAlerts(buf, s.alerts);
                buf.writeVarInt(s.unreadAlertCount);
                writeProvinces(buf, s.provinces);
            },
            buf -> new NationSnapshot(
                    buf.readUtf(), buf.readUtf(), buf.readInt(),
                    buf.readUtf(), buf.readUtf(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readUtf(), buf.readVarInt(),
                    buf.readVarInt(), readStrings(buf), readStringMap(buf),
                    buf.readVarLong(), readMembers(buf),
                    readGovernanceLog(buf), buf.readUtf(), buf.readUtf(),
                    buf.readInt(), buf.readInt(), readAlerts(buf),
                    buf.readVarInt(), readProvinces(buf)
            )
    );

    /**
     * Collects everything for one viewer. The viewer's UUID decides viewerRank, each alert's
     * unread and manageable flags, the unread count and each province's garrisonManageable flag,
     * so a snapshot should only be sent to the player it was built for. The server supplies online
     * players, the profile cache and the levels that are scanned for assets.
     */
    public static NationSnapshot from(Nation nation, UUID viewer,
                                      MinecraftServer server) {
        // Diplomacy statuses are stored by enum name, keyed by the other nation's id; getDiplomacy
        // turns them back with valueOf.
        Map<String, String> diplomacy = new HashMap<>();
        for (var entry : nation.getDiplomacyMap().entrySet()) {
            diplomacy.put(entry.getKey(), entry.getValue().name());
        }
        List<MemberSnapshot> members = nation.getMembers().stream()
                .map(member -> {
                    // Name lookup prefers the live online player, then the server profile cache.
                    // As a last resort it takes the first 8 characters of the UUID string, i.e.
                    // its first hex group.
                    ServerPlayer onlinePlayer = server.getPlayerList()
                            .getPlayer(member);
                    String memberName = onlinePlayer != null
                            ? onlinePlayer.getGameProfile().getName()
                            : server.getProfileCache().get(member)
                            .map(profile -> profile.getName())
                            .orElse(member.toString().substring(0, 8));
                    // The successor flag is true only for the member whose UUID equals the
                    // nation's successor. The online flag mirrors whether the player lookup above
                    // found someone.
                    return new MemberSnapshot(
                            member.toString(), memberName,
                            nation.getRank(member).name(),
                            onlinePlayer != null, nation.getLastActive(member),
                            member.equals(nation.getSuccessorUUID()),
                            nation.getProbationUntil(member));
                })
                .sorted((a, b) -> {
                    // Sorts by rank authority descending (b compared to a), then by name ignoring
                    // case. Two members of equal rank named "bob" and "Alice" end up as Alice,
                    // then bob.
                    int authority = Integer.compare(b.getRank().authority(),
                            a.getRank().authority());
                    return authority != 0
                            ? authority
                            : a.name().compareToIgnoreCase(b.name());
                })
                .toList();
        // Each governance event is copied field by field into a wire record, keeping the nation's
        // own order.
        List<GovernanceEntrySnapshot> governanceLog = nation.getGovernanceLog()
                .stream()
                .map(event -> new GovernanceEntrySnapshot(
                        event.timestamp(), event.category(), event.actor(),
                        event.detail()))
                .toList();
        // Orders alerts newest first, judged by the later of creation time and last update. An
        // alert created at 100 and updated at 500 sorts as 500. The same value decides unread: it
        // must be strictly greater than the viewer's alerts-read-at time.
        List<AlertSnapshot> alerts = nation.getNationalAlerts().stream()
                .sorted(Comparator.comparingLong(
                                (NationalAlert alert) -> Math.max(
                                        alert.timestamp(), alert.updatedAt()))
                        .reversed())
                .map(alert -> new AlertSnapshot(
                        alert.id(), alert.timestamp(), alert.updatedAt(),
                        alert.severity().name(), alert.status().name(),
                        alert.provinceId(), alert.category(), alert.title(),
                        alert.detail(), alert.dimension(), alert.blockX(),
                        alert.blockY(), alert.blockZ(),
                        Math.max(alert.timestamp(), alert.updatedAt())
                                > nation.getAlertsReadAt(viewer),
                        NationManager.canManageAlert(nation, viewer, alert)))
                .toList();
        // Builds one ProvinceSnapshot per province, including live garrison counts from an entity
        // scan. The list is then ordered with capital provinces first and the rest by name,
        // ignoring case.
        List<ProvinceSnapshot> provinces = nation.getProvinces().values()
                .stream()
                .map(province -> {
                    UUID governor = province.getGovernorUUID();
                    // A null governor shows as "Unassigned" and is sent as an empty UUID string.
                    // Otherwise the name goes through the same online, profile cache, then
                    // 8-character UUID fallback as for members.
                    String governorName = governor == null ? "Unassigned"
                            : server.getPlayerList().getPlayer(
                            governor) != null
                            ? server.getPlayerList().getPlayer(
                                    governor)
                            .getGameProfile().getName()
                            : server.getProfileCache().get(
                                            governor)
                            .map(profile -> profile.getName())
                            .orElse(governor.toString().substring(
                                    0, 8));
                    // Counts only alerts that are active and have a location whose dimension and
                    // block X/Z fall inside this province; alerts without a location never count
                    // here.
                    int activeAlerts = (int) nation.getNationalAlerts()
                            .stream()
                            .filter(NationalAlert::isActive)
                            .filter(alert -> alert.hasLocation()
                                    && province.contains(
                                    alert.dimension(), alert.blockX(),
                                    alert.blockZ()))
                            .count();
                    // Runs a separate bounded entity scan for each province.
                    GarrisonCounts garrison = countGarrisonAssets(
                            nation, province, server);
                    // For occupied provinces, looks up the occupier's display name and falls back
                    // to the raw nation id if no nation with that id is found. Unoccupied
                    // provinces get an empty string.
                    String occupyingNationName = province.isOccupied()
                            ? NationManager.getNation(
                                            province.getOccupyingNationId())
                            .map(Nation::getName)
                            .orElse(province.getOccupyingNationId())
                            : "";
                    return new ProvinceSnapshot(
                            province.getId(), province.getName(),
                            province.getDimension(), province.getCenterX(),
                            province.getCenterY(), province.getCenterZ(),
                            province.getRadiusChunks(), province.isCapital(),
                            province.isCommandCenterActive(),
                            province.getOccupyingNationId(),
                            occupyingNationName, province.getOccupiedAt(),
                            governor == null ? "" : governor.toString(),
                            governorName,
                            nation.getProvinceClaimCount(province),
                            activeAlerts, province.getGarrisonSquadMask(),
                            province.getGarrisonPosture().name(),
                            province.isGarrisonDeployed(),
                            province.getLastGarrisonOrderAt(),
                            garrison.soldiers(),
                            garrison.suppliedSoldiers(),
                            garrison.turrets(),
                            garrison.suppliedTurrets(),
                            garrison.vehicles(),
                            garrison.readyVehicles(), garrison.readiness(),
                            NationManager.canManageProvinceGarrison(
                                    nation, viewer, province));
                })
                .sorted(Comparator.comparing(ProvinceSnapshot::capital)
                        .reversed()
                        .thenComparing(ProvinceSnapshot::name,
                                String.CASE_INSENSITIVE_ORDER))
                .toList();
        // Counts the nation-wide totals over every loaded level, separately from the per-province
        // scans above.
        OperationalCounts operations = countOperationalAssets(nation, server);
        // activeGarrisonCount is the number of provinces whose garrison is currently deployed, not
        // the number of garrisoned units.
        int activeGarrisons = (int) nation.getProvinces().values().stream()
                .filter(NationProvince::isGarrisonDeployed)
                .count();
        // A viewer without a rank in this nation is reported as RECRUIT. A missing successor is
        // sent as an empty string, because the codec writes every string field without a null
        // marker. Unlocked research is copied into a new list.
        return new NationSnapshot(nation.getId(), nation.getName(),
                nation.getColorHex(), nation.getLeaderUUID().toString(),
                nation.getRank(viewer) == null ? Nation.Rank.RECRUIT.name()
                        : nation.getRank(viewer).name(),
                operations.assets(), operations.readyAssets(),
                operations.readiness(),
                NationManager.getTacticalOrders(nation.getId()).size(),
                activeGarrisons,
                nation.getResearchProgress(),
                nation.getAlertLevel().name(), nation.getMembers().size(),
                nation.getTerritorySize(),
                new ArrayList<>(nation.getUnlockedResearch()), diplomacy,
                nation.getLastWarDeclaration(), members, governanceLog,
                nation.getSuccessorUUID() == null ? ""
                        : nation.getSuccessorUUID().toString(),
                nation.getCapitalDimension(), nation.getCapitalChunkX(),
                nation.getCapitalChunkZ(), alerts,
                nation.getUnreadAlertCount(viewer), provinces);
    }

    /**
     * Walks every entity in every server level and counts assets that belong to the nation.
     * Soldiers and turrets count when their owner is a nation member. Vehicles count when the
     * integration reports this nation's id for them. The result carries totals, ready totals and a
     * 0–100 readiness figure.
     */
    private static OperationalCounts countOperationalAssets(
            Nation nation, MinecraftServer server) {
        int assets = 0;
        int readyAssets = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // A soldier is ready when it has ammunition, and a turret when its ammunition
                // count is above zero.
                if (entity instanceof MilitaryNpcEntity soldier) {
                    if (soldier.getOwner() != null
                            && nation.isMember(soldier.getOwner())) {
                        assets++;
                        if (soldier.hasAmmunition()) {
                            readyAssets++;
                        }
                    }
                    // continue stops a soldier or turret from also being tested as a vehicle
                    // below, so each entity is counted at most once.
                    continue;
                }
                if (entity instanceof TurretEntity turret) {
                    if (turret.getOwner() != null
                            && nation.isMember(turret.getOwner())) {
                        assets++;
                        if (turret.getAmmunition() > 0) {
                            readyAssets++;
                        }
                    }
                    continue;
                }
                if (SuperbWarfareIntegration.isVehicle(entity)
                        && nation.getId().equals(
                        SuperbWarfareIntegration.getVehicleNation(entity))) {
                    assets++;
                    // A vehicle is ready only with at least 50 percent health and at least one
                    // passenger. A full-health vehicle with nobody aboard is counted but not
                    // ready.
                    if (SuperbWarfareIntegration.getHealthPercent(entity) >= 50
                            && !entity.getPassengers().isEmpty()) {
                        readyAssets++;
                    }
                }
            }
        }
        // Readiness is the rounded percentage of ready assets, clamped to 0–100, and 0 when there
        // are no assets, which avoids dividing by zero. For example, 3 ready of 4 gives 75, and 2
        // of 3 gives 66.67, which rounds to 67.
        int readiness = assets == 0
                ? 0
                : Math.max(0, Math.min(100,
                Math.round(readyAssets * 100.0f / assets)));
        return new OperationalCounts(assets, readyAssets, readiness);
    }

    /**
     * Counts assets standing inside the province's square of chunks in the province's dimension.
     * Unlike the nation-wide scan, soldiers must also belong to one of the province's garrison
     * squads. Turrets and vehicles only need to belong to the nation.
     */
    private static GarrisonCounts countGarrisonAssets(
            Nation nation, NationProvince province, MinecraftServer server) {
        int soldiers = 0;
        int suppliedSoldiers = 0;
        int turrets = 0;
        int suppliedTurrets = 0;
        int vehicles = 0;
        int readyVehicles = 0;
        // The shift by 4 converts block coordinates to chunk coordinates, rounding toward negative
        // infinity. So block 100 is chunk 6 and block -1 is chunk -1.
        int centerChunkX = province.getCenterX() >> 4;
        int centerChunkZ = province.getCenterZ() >> 4;
        // Turns the chunk range back into inclusive block bounds covering whole chunks. With
        // center chunk 6 and radius 2, chunks 4 to 8 give minX 64 and maxX ((6+2+1)<<4)-1 = 143.
        int minX = (centerChunkX - province.getRadiusChunks()) << 4;
        int minZ = (centerChunkZ - province.getRadiusChunks()) << 4;
        int maxX = ((centerChunkX + province.getRadiusChunks() + 1) << 4) - 1;
        int maxZ = ((centerChunkZ + province.getRadiusChunks() + 1) << 4) - 1;
        for (ServerLevel level : server.getAllLevels()) {
            // Only the level whose dimension id string equals the province's stored dimension is
            // scanned. Provinces in a dimension with no loaded level count nothing.
            if (!province.getDimension().equals(
                    level.dimension().location().toString())) {
                continue;
            }
            // AABB maximums are exclusive edges, so maxX + 1 and maxZ + 1 include the last block
            // column. The box spans the level's full build height.
            AABB bounds = new AABB(minX, level.getMinBuildHeight(), minZ,
                    maxX + 1, level.getMaxBuildHeight(), maxZ + 1);
            // The predicate keeps only soldiers, turrets and vehicles, so the loop below never
            // sees other entity types.
            for (Entity entity : level.getEntities((Entity) null, bounds,
                    candidate -> candidate instanceof MilitaryNpcEntity
                            || candidate instanceof TurretEntity
                            || SuperbWarfareIntegration.isVehicle(candidate))) {
                if (entity instanceof MilitaryNpcEntity soldier) {
                    // hasGarrisonSquad is given the soldier's squad, so a member's soldier outside
                    // the assigned squads is not counted.
                    if (soldier.getOwner() != null
                            && nation.isMember(soldier.getOwner())
                            && province.hasGarrisonSquad(
                            soldier.getSquad())) {
                        soldiers++;
                        if (soldier.hasAmmunition()) {
                            suppliedSoldiers++;
                        }
                    }
                    continue;
                }
                if (entity instanceof TurretEntity turret) {
                    // Turrets need only an owner who is a nation member; no squad check applies to
                    // them.
                    if (turret.getOwner() != null
                            && nation.isMember(turret.getOwner())) {
                        turrets++;
                        if (turret.getAmmunition() > 0) {
                            suppliedTurrets++;
                        }
                    }
                    continue;
                }
                // Vehicle ownership and readiness follow the same rule as the nation-wide count:
                // health at least 50 percent and at least one passenger.
                if (SuperbWarfareIntegration.isVehicle(entity)
                        && nation.getId().equals(
                        SuperbWarfareIntegration.getVehicleNation(entity))) {
                    vehicles++;
                    if (SuperbWarfareIntegration.getHealthPercent(entity) >= 50
                            && !entity.getPassengers().isEmpty()) {
                        readyVehicles++;
                    }
                }
            }
        }
        // Readiness here pools all three kinds, for example 4 soldiers (3 supplied), 1 turret (1
        // supplied) and 0 vehicles give round(4 * 100 / 5) = 80.
        int total = soldiers + turrets + vehicles;
        int ready = suppliedSoldiers + suppliedTurrets + readyVehicles;
        int readiness = total == 0
                ? 0
                : Math.max(0, Math.min(100,
                Math.round(ready * 100.0f / total)));
        return new GarrisonCounts(soldiers, suppliedSoldiers, turrets,
                suppliedTurrets, vehicles, readyVehicles, readiness);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Parses the stored string back into a UUID, so leaderUUID must hold a valid UUID text.
     */
    public UUID getLeaderUUID() {
        return UUID.fromString(leaderUUID);
    }

    /**
     * Unknown or renamed rank names fall back to RECRUIT instead of throwing.
     */
    public Nation.Rank getViewerRank() {
        try {
            return Nation.Rank.valueOf(viewerRank);
        } catch (IllegalArgumentException e) {
            return Nation.Rank.RECRUIT;
        }
    }

    /**
     * Permissions are decided from the viewer rank captured when the snapshot was built.
     */
    public boolean hasPermission(Nation.Permission permission) {
        return getViewerRank().has(permission);
    }

    /**
     * Uses plain valueOf, so alertLevel must be the exact name of an AlertLevel constant, or
     * IllegalArgumentException is thrown.
     */
    public Nation.AlertLevel getAlertLevel() {
        return Nation.AlertLevel.valueOf(alertLevel);
    }

    /**
     * Nations missing from the map are treated as NEUTRAL.
     */
    public Nation.DiplomacyStatus getDiplomacy(String targetNationId) {
        return Nation.DiplomacyStatus.valueOf(diplomacy.getOrDefault(
                targetNationId, "NEUTRAL"));
    }

    public int getTerritorySize() {
        return territorySize;
    }

    public List<String> getUnlockedResearch() {
        return unlockedResearch;
    }

    public int getResearchProgress() {
        return researchProgress;
    }

    /**
     * An empty capitalDimension string means the nation has no capital.
     */
    public boolean hasCapital() {
        return !capitalDimension.isEmpty();
    }

    /**
     * Shows the capital as chunk coordinates followed by the dimension, e.g. "12, -4 • " and then
     * the dimension id, or a waiting message when there is no capital.
     */
    public String getCapitalDisplay() {
        return hasCapital()
                ? capitalChunkX + ", " + capitalChunkZ + " • "
                + capitalDimension
                : "Awaiting Command Center";
    }

    /**
     * Compares wall-clock milliseconds with the last declaration time. 300000 ms is five minutes,
     * so a new declaration is allowed only once more than five minutes have passed.
     */
    public boolean canDeclareWar() {
        return System.currentTimeMillis() - lastWarDeclaration > 300000L;
    }

    // ── Serialization helpers ──────────────────────────────────────────────
    public static void writeStrings(FriendlyByteBuf buf,
                                    List<String> values) {
        // Writes a VarInt count followed by each string, the layout readStrings expects.
        buf.writeVarInt(values.size());
        for (String value : values) buf.writeUtf(value);
    }

    /**
     * Presizes the list from the count read off the wire, then reads that many strings.
     */
    public static List<String> readStrings(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<String> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) values.add(buf.readUtf());
        return values;
    }

    /**
     * Writes a count, then key and value pairs in the map's own iteration order.
     */
    public static void writeStringMap(FriendlyByteBuf buf,
                                      Map<String, String> values) {
        buf.writeVarInt(values.size());
        for (var entry : values.entrySet()) {
            buf.writeUtf(entry.getKey());
            buf.writeUtf(entry.getValue());
        }
    }

    /**
     * Rebuilds a HashMap from the count-prefixed pairs. A repeated key keeps the later value,
     * because put overwrites.
     */
    public static Map<String, String> readStringMap(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        Map<String, String> values = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            // The key read comes first because the first argument is evaluated first, matching the
            // key-then-value write order.
            values.put(buf.readUtf(), buf.readUtf());
        }
        return values;
    }

    /**
     * Each member is written as seven fields; readMembers must read the same seven in the same
     * order.
     */
    private static void writeMembers(FriendlyByteBuf buf,
                                     List<MemberSnapshot> members) {
        buf.writeVarInt(members.size());
        for (MemberSnapshot member : members) {
            buf.writeUtf(member.uuid);
            buf.writeUtf(member.name);
            buf.writeUtf(member.rank);
            buf.writeBoolean(member.online);
            buf.writeVarLong(member.lastActive);
            buf.writeBoolean(member.successor);
            buf.writeVarLong(member.probationUntil);
        }
    }

    /**
     * Reads the count, then builds one MemberSnapshot per entry from the fields in write order.
     */
    private static List<MemberSnapshot> readMembers(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<MemberSnapshot> members = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            members.add(new MemberSnapshot(
                    buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readBoolean(),
                    buf.readVarLong(), buf.readBoolean(), buf.readVarLong()
            ));
        }
        return members;
    }

    /**
     * Each log entry is a VarLong timestamp followed by category, actor and detail strings.
     */
    private static void writeGovernanceLog(
            FriendlyByteBuf buf, List<GovernanceEntrySnapshot> entries) {
        buf.writeVarInt(entries.size());
        for (GovernanceEntrySnapshot entry : entries) {
            buf.writeVarLong(entry.timestamp);
            buf.writeUtf(entry.category);
            buf.writeUtf(entry.actor);
            buf.writeUtf(entry.detail);
        }
    }

    /**
     * Mirrors writeGovernanceLog exactly: a count, then four fields per entry.
     */
    private static List<GovernanceEntrySnapshot> readGovernanceLog(
            FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<GovernanceEntrySnapshot> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(new GovernanceEntrySnapshot(
                    buf.readVarLong(), buf.readUtf(),
                    buf.readUtf(), buf.readUtf()));
        }
        return entries;
    }

    /**
     * Writes all fifteen alert fields, including the viewer-specific unread and manageable flags.
     * Block coordinates use fixed-width ints because they can be negative.
     */
    private static void writeAlerts(
            FriendlyByteBuf buf, List<AlertSnapshot> alerts) {
        buf.writeVarInt(alerts.size());
        for (AlertSnapshot alert : alerts) {
            buf.writeUtf(alert.id);
            buf.writeVarLong(alert.timestamp);
            buf.writeVarLong(alert.updatedAt);
            buf.writeUtf(alert.severity);
            buf.writeUtf(alert.status);
            buf.writeUtf(alert.provinceId);
            buf.writeUtf(alert.category);
            buf.writeUtf(alert.title);
            buf.writeUtf(alert.detail);
            buf.writeUtf(alert.dimension);
            buf.writeInt(alert.blockX);
            buf.writeInt(alert.blockY);
            buf.writeInt(alert.blockZ);
            buf.writeBoolean(alert.unread);
            buf.writeBoolean(alert.manageable);
        }
    }

    /**
     * Reads alerts in the same fifteen-field order; the constructor arguments line up with
     * writeAlerts one to one.
     */
    private static List<AlertSnapshot> readAlerts(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<AlertSnapshot> alerts = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            alerts.add(new AlertSnapshot(
                    buf.readUtf(), buf.readVarLong(), buf.readVarLong(),
                    buf.readUtf(), buf.readUtf(),
                    buf.readUtf(), buf.readUtf(), buf.readUtf(),
                    buf.readUtf(), buf.readUtf(),
                    buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readBoolean(), buf.readBoolean()));
        }
        return alerts;
    }

    /**
     * Writes the twenty-eight province fields. VarInt is used for counts and the squad mask, and
     * fixed ints for the possibly negative center coordinates.
     */
    private static void writeProvinces(
            FriendlyByteBuf buf, List<ProvinceSnapshot> provinces) {
        buf.writeVarInt(provinces.size());
        for (ProvinceSnapshot province : provinces) {
            buf.writeUtf(province.id());
            buf.writeUtf(province.name());
            buf.writeUtf(province.dimension());
            buf.writeInt(province.centerX());
            buf.writeInt(province.centerY());
            buf.writeInt(province.centerZ());
            buf.writeVarInt(province.radiusChunks());
            buf.writeBoolean(province.capital());
            buf.writeBoolean(province.commandCenterActive());
            buf.writeUtf(province.occupyingNationId());
            buf.writeUtf(province.occupyingNationName());
            buf.writeVarLong(province.occupiedAt());
            buf.writeUtf(province.governorUUID());
            buf.writeUtf(province.governorName());
            buf.writeVarInt(province.claimCount());
            buf.writeVarInt(province.activeAlerts());
            buf.writeVarInt(province.garrisonSquadMask());
            buf.writeUtf(province.garrisonPosture());
            buf.writeBoolean(province.garrisonDeployed());
            buf.writeVarLong(province.lastGarrisonOrderAt());
            buf.writeVarInt(province.garrisonSoldiers());
            buf.writeVarInt(province.suppliedSoldiers());
            buf.writeVarInt(province.garrisonTurrets());
            buf.writeVarInt(province.suppliedTurrets());
            buf.writeVarInt(province.garrisonVehicles());
            buf.writeVarInt(province.readyVehicles());
            buf.writeVarInt(province.readiness());
            buf.writeBoolean(province.garrisonManageable());
        }
    }

    /**
     * Reads provinces field for field in writeProvinces order; any change to ProvinceSnapshot's
     * components must be made in both methods.
     */
    private static List<ProvinceSnapshot> readProvinces(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<ProvinceSnapshot> provinces = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            provinces.add(new ProvinceSnapshot(
                    buf.readUtf(), buf.readUtf(), buf.readUtf(),
                    buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readVarInt(), buf.readBoolean(), buf.readBoolean(),
                    buf.readUtf(), buf.readUtf(),
                    buf.readVarLong(), buf.readUtf(),
                    buf.readUtf(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readUtf(),
                    buf.readBoolean(), buf.readVarLong(),
                    buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readBoolean()));
        }
        return provinces;
    }

    // ── Nested types ──────────────────────────────────────────────────────
    public record MemberSnapshot(String uuid, String name, String rank,
                                 boolean online, long lastActive,
                                 boolean successor, long probationUntil) {
        /**
         * Like getViewerRank, an unrecognized rank name falls back to RECRUIT, which also affects
         * the authority sort in from.
         */
        public Nation.Rank getRank() {
            try {
                return Nation.Rank.valueOf(rank);
            } catch (IllegalArgumentException e) {
                return Nation.Rank.RECRUIT;
            }
        }
    }

    /**
     * One governance log line as sent to the client: when, what kind, who acted and a free-text
     * detail.
     */
    public record GovernanceEntrySnapshot(long timestamp, String category,
                                          String actor, String detail) {
    }

    public record AlertSnapshot(String id, long timestamp, long updatedAt,
                                String severity,
                                String status, String provinceId,
                                String category, String title,
                                String detail, String dimension,
                                int blockX, int blockY, int blockZ,
                                boolean unread,
                                boolean manageable) {
        /**
         * Severity and status travel as strings and are converted back through the enums' own
         * parse methods.
         */
        public NationalAlert.Severity getSeverity() {
            return NationalAlert.Severity.parse(severity);
        }

        public NationalAlert.Status getStatus() {
            return NationalAlert.Status.parse(status);
        }

        /**
         * An alert counts as active only while its status is NEW or RESPONDING; any other status
         * is inactive.
         */
        public boolean isActive() {
            return getStatus() == NationalAlert.Status.NEW
                    || getStatus() == NationalAlert.Status.RESPONDING;
        }

        /**
         * An empty dimension string marks an alert with no position, the same convention
         * hasCapital uses.
         */
        public boolean hasLocation() {
            return !dimension.isEmpty();
        }
    }

    /**
     * Wire form of one province. Occupier and governor ids are empty strings when absent, and the
     * garrison counts and readiness come from the bounded scan in countGarrisonAssets.
     */
    public record ProvinceSnapshot(String id, String name, String dimension,
                                   int centerX, int centerY, int centerZ,
                                   int radiusChunks, boolean capital,
                                   boolean commandCenterActive,
                                   String occupyingNationId,
                                   String occupyingNationName,
                                   long occupiedAt,
                                   String governorUUID,
                                   String governorName, int claimCount,
                                   int activeAlerts, int garrisonSquadMask,
                                   String garrisonPosture,
                                   boolean garrisonDeployed,
                                   long lastGarrisonOrderAt,
                                   int garrisonSoldiers,
                                   int suppliedSoldiers,
                                   int garrisonTurrets,
                                   int suppliedTurrets,
                                   int garrisonVehicles, int readyVehicles,
                                   int readiness,
                                   boolean garrisonManageable) {
    }

    /**
     * Nation-wide totals returned by countOperationalAssets; readiness is already clamped to
     * 0–100.
     */
    private record OperationalCounts(int assets, int readyAssets,
                                     int readiness) {
    }

    /**
     * Per-province counts by kind plus the pooled readiness percentage, returned by
     * countGarrisonAssets.
     */
    private record GarrisonCounts(int soldiers, int suppliedSoldiers,
                                  int turrets, int suppliedTurrets,
                                  int vehicles, int readyVehicles,
                                  int readiness) {
    }
}
