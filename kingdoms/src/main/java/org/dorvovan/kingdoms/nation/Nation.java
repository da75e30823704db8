/*
 * Holds the full state of one nation and keeps its per-member records consistent. The `members`
 * set decides who belongs. The rank, activity, probation and read-receipt maps are keyed by the
 * same UUIDs: `addMember` and `removeMember` add and clear those entries together, and most
 * per-member setters ignore non-members. The leader is reported as `LEADER` whatever the rank map
 * holds. Collections leave only as unmodifiable views, so every change goes through these methods.
 * Alerts and governance events are kept newest first and trimmed to fixed caps. Diplomacy changes
 * also drive the alert level.
 */
package org.dorvovan.kingdoms.nation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Represents a player nation with rank-based membership and provincial
 * territory planning.
 */
public class Nation {

    private final String id;
    private String name;
    private int colorHex;
    private UUID leaderUUID;
    private UUID successorUUID;

    /**
     * Rights that `Rank.has` grants or refuses.
     */
    public enum Permission {
        DIPLOMACY,
        MANAGE_RANKS,
        MANAGE_MEMBERS,
        TACTICAL_ORDERS,
        MANAGE_TERRITORY,
        MANAGE_FACILITIES
    }

    /**
     * `authority` orders the ranks from 0 for `RECRUIT` to 4 for `LEADER`, and `outranks` compares
     * on it; `outranks` returns false for a null rank.
     */
    public enum Rank {
        RECRUIT(0, "Recruit"),
        SOLDIER(1, "Soldier"),
        OFFICER(2, "Officer"),
        MARSHAL(3, "Marshal"),
        LEADER(4, "Nation Leader");

        private final int authority;
        private final String displayName;

        Rank(int authority, String displayName) {
            this.authority = authority;
            this.displayName = displayName;
        }

        public int authority() {
            return authority;
        }

        public String displayName() {
            return displayName;
        }

        public boolean outranks(Rank other) {
            return other != null && authority > other.authority;
        }

        /**
         * `DIPLOMACY` is leader only and `MANAGE_RANKS` is marshal or leader. Member, tactical and
         * territory management need officer or above, and facilities need soldier or above.
         * `RECRUIT` therefore holds no permission.
         */
        public boolean has(Permission permission) {
            return switch (permission) {
                case DIPLOMACY -> this == LEADER;
                case MANAGE_RANKS -> this == LEADER || this == MARSHAL;
                case MANAGE_MEMBERS -> authority >= OFFICER.authority;
                case TACTICAL_ORDERS, MANAGE_TERRITORY -> authority >= OFFICER.authority;
                case MANAGE_FACILITIES -> authority >= SOLDIER.authority;
            };
        }

        /**
         * Promotion stops at `MARSHAL`, so `LEADER` can never be reached by promoting. A leader
         * stays `LEADER`.
         */
        public Rank promoted() {
            return switch (this) {
                case RECRUIT -> SOLDIER;
                case SOLDIER -> OFFICER;
                case OFFICER -> MARSHAL;
                case MARSHAL, LEADER -> this;
            };
        }

        /**
         * `LEADER` cannot be demoted this way, and `RECRUIT` is the floor.
         */
        public Rank demoted() {
            return switch (this) {
                case LEADER, RECRUIT -> this;
                case MARSHAL -> OFFICER;
                case OFFICER -> SOLDIER;
                case SOLDIER -> RECRUIT;
            };
        }
    }

    public enum DiplomacyStatus {
        NEUTRAL,
        ALLIED,
        AT_WAR,
        VASSAL,
        SUPPLY_PACT
    }

    public enum AlertLevel {
        PEACETIME,
        ELEVATED,
        WARTIME,
        CRITICAL
    }

    /**
     * Authoritative membership; the per-member maps below use the same UUID keys.
     */
    private final Set<UUID> members = new HashSet<>();
    private final Map<UUID, Rank> memberRanks = new HashMap<>();
    private final Map<UUID, Long> memberLastActive = new HashMap<>();
    /**
     * Epoch-millisecond deadline per member. A missing entry means no probation, and
     * `getProbationUntil` then reports 0.
     */
    private final Map<UUID, Long> recruitProbationUntil = new HashMap<>();
    private final List<GovernanceEvent> governanceLog = new ArrayList<>();
    private final List<NationalAlert> nationalAlerts = new ArrayList<>();
    /**
     * Per-member time up to which alerts count as read, compared in `getUnreadAlertCount`.
     */
    private final Map<UUID, Long> alertReadReceipts = new HashMap<>();
    /**
     * `LinkedHashMap` so `getProvinces` and `getProvinceAt` see provinces in insertion order.
     */
    private final Map<String, NationProvince> provinces = new LinkedHashMap<>();
    /**
     * Entries have the form "dimension:chunkX,chunkZ", built by `claimChunk` and parsed back in
     * `getProvinceClaimCount`.
     */
    private final Set<String> claimedChunks = new HashSet<>();
    private final Set<String> unlockedResearch = new HashSet<>();
    private final Map<String, DiplomacyStatus> diplomacy = new HashMap<>();

    private int researchProgress = 0;
    private AlertLevel alertLevel = AlertLevel.PEACETIME;
    private long lastWarDeclaration = 0L;
    private long lastChunkClaim = 0L;

    /**
     * An empty string means no capital is set; see `hasCapital`.
     */
    private String capitalDimension = "";
    private int capitalChunkX;
    private int capitalChunkZ;

    /**
     * The founder becomes the first member with `LEADER` rank, and both their activity and read
     * time start at creation.
     */
    public Nation(String id, String name, int colorHex, UUID leaderUUID) {
        this.id = id;
        this.name = name;
        this.colorHex = colorHex;
        this.leaderUUID = leaderUUID;
        this.members.add(leaderUUID);
        this.memberRanks.put(leaderUUID, Rank.LEADER);
        this.memberLastActive.put(leaderUUID, System.currentTimeMillis());
        this.alertReadReceipts.put(leaderUUID, System.currentTimeMillis());
    }

    // ── Basic accessors ────────────────────────────────────────────────

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColorHex() {
        return colorHex;
    }

    public void setColorHex(int colorHex) {
        this.colorHex = colorHex;
    }

    public UUID getLeaderUUID() {
        return leaderUUID;
    }

    public UUID getSuccessorUUID() {
        return successorUUID;
    }

    /**
     * Null clears the successor. A non-member or the current leader is refused with false, and the
     * previous successor is kept.
     */
    public boolean setSuccessorUUID(UUID successorUUID) {
        if (successorUUID != null && (!members.contains(successorUUID) || successorUUID.equals(leaderUUID))) {
            return false;
        }
        this.successorUUID = successorUUID;
        return true;
    }

    /**
     * A null leader is ignored. The new leader is added to `members` and given `LEADER`, but their
     * activity and read entries are not seeded here, so `getLastActive` reports 0 until set.
     */
    public void setLeaderUUID(UUID leaderUUID) {
        if (leaderUUID == null)
            return;
        UUID previousLeader = this.leaderUUID;
        this.leaderUUID = leaderUUID;
        this.members.add(leaderUUID);
        this.memberRanks.put(leaderUUID, Rank.LEADER);
        // A previous leader who is still a member drops to `MARSHAL`, so only one member keeps
        // `LEADER` in the rank map.
        if (previousLeader != null && !previousLeader.equals(leaderUUID) && members.contains(previousLeader)) {
            memberRanks.put(previousLeader, Rank.MARSHAL);
        }
        // A successor who has just become leader no longer stands in line.
        if (leaderUUID.equals(successorUUID)) {
            successorUUID = null;
        }
    }

    /**
     * Read-only view of the live set; it reflects later changes but cannot be modified through it.
     */
    public Set<UUID> getMembers() {
        return Collections.unmodifiableSet(members);
    }

    public Set<String> getClaimedChunks() {
        return Collections.unmodifiableSet(claimedChunks);
    }

    public Set<String> getUnlockedResearch() {
        return Collections.unmodifiableSet(unlockedResearch);
    }

    public int getResearchProgress() {
        return researchProgress;
    }

    public AlertLevel getAlertLevel() {
        return alertLevel;
    }

    public long getLastChunkClaim() {
        return lastChunkClaim;
    }

    public void setLastChunkClaim(long lastChunkClaim) {
        this.lastChunkClaim = lastChunkClaim;
    }

    public long getLastWarDeclaration() {
        return lastWarDeclaration;
    }

    public void setLastWarDeclaration(long timestamp) {
        this.lastWarDeclaration = timestamp;
    }

    // ── Capital ────────────────────────────────────────────────────────

    public boolean hasCapital() {
        return !capitalDimension.isEmpty();
    }

    public String getCapitalDimension() {
        return capitalDimension;
    }

    public int getCapitalChunkX() {
        return capitalChunkX;
    }

    public int getCapitalChunkZ() {
        return capitalChunkZ;
    }

    public void setCapital(String dimension, int chunkX, int chunkZ) {
        // A null dimension is stored as empty, which makes `hasCapital` false. The coordinates are
        // still overwritten.
        this.capitalDimension = dimension == null ? "" : dimension;
        this.capitalChunkX = chunkX;
        this.capitalChunkZ = chunkZ;
    }

    public boolean isCapital(String dimension, int chunkX, int chunkZ) {
        // Requires a capital first, so an empty `dimension` argument never matches an unset
        // capital.
        return hasCapital() && capitalDimension.equals(dimension)
                && capitalChunkX == chunkX && capitalChunkZ == chunkZ;
    }

    // ── Internal regional governance ──────────────────────────────────

    public Map<UUID, Rank> getMemberRanks() {
        return Collections.unmodifiableMap(memberRanks);
    }

    public Map<UUID, Long> getMemberLastActive() {
        return Collections.unmodifiableMap(memberLastActive);
    }

    public Map<UUID, Long> getRecruitProbations() {
        return Collections.unmodifiableMap(recruitProbationUntil);
    }

    public long getProbationUntil(UUID uuid) {
        // Returns 0 for non-members and for members without probation.
        return recruitProbationUntil.getOrDefault(uuid, 0L);
    }

    public void setProbationUntil(UUID uuid, long timestamp) {
        // Non-members are ignored. A timestamp of 0 or less ends probation by removing the entry.
        if (!members.contains(uuid)) return;
        if (timestamp <= 0L) {
            recruitProbationUntil.remove(uuid);
        } else {
            recruitProbationUntil.put(uuid, timestamp);
        }
    }

    public long getLastActive(UUID uuid) {
        return memberLastActive.getOrDefault(uuid, 0L);
    }

    public void setLastActive(UUID uuid, long timestamp) {
        // Updates are ignored for non-members, so no stale activity entry is created.
        if (members.contains(uuid)) memberLastActive.put(uuid, timestamp);
    }

    public List<GovernanceEvent> getGovernanceLog() {
        return Collections.unmodifiableList(governanceLog);
    }

    public void addGovernanceEvent(GovernanceEvent event) {
        if (event == null) return;
        // Newest first; once the log passes 50 entries the oldest ones at the tail are dropped.
        governanceLog.addFirst(event);
        while (governanceLog.size() > 50) governanceLog.removeLast();
    }

    public List<NationalAlert> getNationalAlerts() {
        return Collections.unmodifiableList(nationalAlerts);
    }

    // ── Provinces ───────────────────────────────────────────────────────

    public Map<String, NationProvince> getProvinces() { return Collections.unmodifiableMap(provinces); }
    /**
     * Empty when no province has that id.
     */
    public Optional<NationProvince> getProvince(String provinceId) { return Optional.ofNullable(provinces.get(provinceId)); }
    public void addProvince(NationProvince province) {
        // A province whose id is already present replaces the stored one; null is ignored.
        if (province != null) provinces.put(province.getId(), province);
    }
    public Optional<NationProvince> getProvinceAt(String dimension, int blockX, int blockZ) {
        // Among provinces containing the block, picks the one with the smallest
        // `distanceSquaredChunks` to it. This settles overlaps; the result is empty if none
        // contain it.
        return provinces.values().stream()
                .filter(p -> p.contains(dimension, blockX, blockZ))
                .min(Comparator.comparingLong(p -> p.distanceSquaredChunks(blockX, blockZ)));
    }
    public boolean isGovernor(UUID member, String provinceId) {
        // True only when both arguments are non-null, the province exists and its governor equals
        // `member`.
        return member != null && provinceId != null && getProvince(provinceId)
                .map(NationProvince::getGovernorUUID).filter(member::equals).isPresent();
    }
    public int getProvinceClaimCount(NationProvince province) {
        int count = 0;
        for (String key : claimedChunks) {
            // Splits on the last colon so dimension keys that contain colons stay whole. For
            // example, "minecraft:overworld:3,-2" gives dimension "minecraft:overworld" and chunk
            // 3,-2.
            int dimSep = key.lastIndexOf(':');
            int sep = key.indexOf(',', dimSep + 1);
            // Skips keys with no dimension or no comma after it.
            if (dimSep <= 0 || sep <= dimSep) continue;
            try {
                String dimension = key.substring(0, dimSep);
                int chunkX = Integer.parseInt(key.substring(dimSep + 1, sep));
                int chunkZ = Integer.parseInt(key.substring(sep + 1));
                // Chunk coordinates are shifted into block coordinates for `contains`. Chunk 3,-2
                // becomes block 48,-32, the chunk's minimum corner.
                if (province.contains(dimension, chunkX << 4, chunkZ << 4)) count++;
            } catch (NumberFormatException ignored) {
            }
        }
        return count;
    }

    public Map<UUID, Long> getAlertReadReceipts() {
        return Collections.unmodifiableMap(alertReadReceipts);
    }

    public void addNationalAlert(NationalAlert alert) {
        if (alert == null) return;
        // Newest first, capped at 100 alerts with the oldest dropped.
        nationalAlerts.addFirst(alert);
        while (nationalAlerts.size() > 100) nationalAlerts.removeLast();
    }

    public Optional<NationalAlert> getNationalAlert(String alertId) {
        // Because the list is newest first, this returns the most recent alert with that id.
        return nationalAlerts.stream().filter(alert -> alert.id().equals(alertId)).findFirst();
    }

    public boolean updateNationalAlertStatus(String alertId, NationalAlert.Status status, long changedAt) {
        // Only the first alert with the id whose status differs is replaced in place, which keeps
        // its list position. The method returns false when no such alert exists or it already has
        // that status.
        for (int i = 0; i < nationalAlerts.size(); i++) {
            NationalAlert current = nationalAlerts.get(i);
            if (current.id().equals(alertId) && current.status() != status) {
                nationalAlerts.set(i, current.withStatus(status, changedAt));
                return true;
            }
        }
        return false;
    }

    public int routeUnassignedAlertsToProvince(NationProvince province) {
        // Returns the number of alerts tagged; a null province routes none.
        if (province == null) return 0;
        int routed = 0;
        for (int i = 0; i < nationalAlerts.size(); i++) {
            NationalAlert alert = nationalAlerts.get(i);
            // Only alerts without a province and with a location inside this province are tagged.
            // Alerts already assigned elsewhere keep their province.
            if (alert.provinceId().isEmpty() && alert.hasLocation()
                    && province.contains(alert.dimension(), alert.blockX(), alert.blockZ())) {
                nationalAlerts.set(i, alert.withProvince(province.getId()));
                routed++;
            }
        }
        return routed;
    }

    public long getAlertsReadAt(UUID member) {
        // 0 for unknown members, so every alert with a positive time counts as unread for them.
        return alertReadReceipts.getOrDefault(member, 0L);
    }

    public void markAlertsRead(UUID member, long timestamp) {
        // Null and non-members are ignored, and negative timestamps are clamped to 0.
        if (member == null || !members.contains(member)) return;
        alertReadReceipts.put(member, Math.max(0L, timestamp));
    }

    public int getUnreadAlertCount(UUID member) {
        long readAt = getAlertsReadAt(member);
        return (int) nationalAlerts.stream()
                .filter(alert -> Math.max(alert.timestamp(), alert.updatedAt()) > readAt)
                .count();
    }

    public Rank getRank(UUID uuid) {
        // The leader is recognised even without a rank entry.
        if (uuid != null && uuid.equals(leaderUUID))
            return Rank.LEADER;
        // Members without a rank entry default to `RECRUIT`. Non-members get null, which
        // `hasPermission` treats as no permission.
        return members.contains(uuid) ? memberRanks.getOrDefault(uuid, Rank.RECRUIT) : null;
    }

    public boolean hasPermission(UUID uuid, Permission permission) {
        Rank rank = getRank(uuid);
        return rank != null && rank.has(permission);
    }

    public void addMember(UUID uuid) {
        addMember(uuid, Rank.RECRUIT);
    }

    public void addMember(UUID uuid, Rank rank) {
        if (uuid == null)
            return;
        members.add(uuid);
        // The leader's UUID always maps to `LEADER`. A null or `LEADER` request becomes `RECRUIT`,
        // so this method cannot create a second leader. Re-adding a member overwrites the rank but
        // keeps the existing timestamps via `putIfAbsent`.
        memberRanks.put(uuid, uuid.equals(leaderUUID) ? Rank.LEADER : rank == null || rank == Rank.LEADER ? Rank.RECRUIT : rank);
        memberLastActive.putIfAbsent(uuid, System.currentTimeMillis());
        alertReadReceipts.putIfAbsent(uuid, System.currentTimeMillis());
    }

    public boolean setMemberRank(UUID uuid, Rank rank) {
        // Refuses `LEADER`, changes to the leader, and non-members, returning false without
        // changes.
        if (uuid == null || rank == null || rank == Rank.LEADER || uuid.equals(leaderUUID)
                || !members.contains(uuid)) {
            return false;
        }
        memberRanks.put(uuid, rank);
        // Any rank above `RECRUIT` ends probation.
        if (rank != Rank.RECRUIT) recruitProbationUntil.remove(uuid);
        return true;
    }

    public void removeMember(UUID uuid) {
        // Clears every per-member entry, vacates governorships held by this UUID and drops them as
        // successor. `uuid` must be non-null because it is dereferenced below.
        members.remove(uuid);
        memberRanks.remove(uuid);
        memberLastActive.remove(uuid);
        recruitProbationUntil.remove(uuid);
        alertReadReceipts.remove(uuid);
        for (NationProvince province : provinces.values()) {
            if (uuid.equals(province.getGovernorUUID())) province.setGovernorUUID(null);
        }
        if (uuid.equals(successorUUID))
            successorUUID = null;
    }

    public boolean isMember(UUID uuid) {
        return members.contains(uuid);
    }

    public void claimChunk(String dimensionKey, int chunkX, int chunkZ) {
        // Claiming is idempotent since the key goes into a set.
        claimedChunks.add(dimensionKey + ":" + chunkX + "," + chunkZ);
    }

    public void unclaimChunk(String dimensionKey, int chunkX, int chunkZ) {
        claimedChunks.remove(dimensionKey + ":" + chunkX + "," + chunkZ);
    }

    public boolean ownsChunk(String dimensionKey, int chunkX, int chunkZ) {
        return claimedChunks.contains(dimensionKey + ":" + chunkX + "," + chunkZ);
    }

    public int getTerritorySize() {
        // Counts claims across all dimensions.
        return claimedChunks.size();
    }

    // ── Research ────────────────────────────────────────────────────────

    public void unlockResearch(String techId) {
        unlockedResearch.add(techId);
        // Each distinct tech adds 10 progress, capped at 100. Three techs give 30 and twelve give
        // 100, and re-unlocking a tech adds nothing.
        researchProgress = Math.min(100, unlockedResearch.size() * 10);
    }

    public boolean hasResearched(String techId) {
        return unlockedResearch.contains(techId);
    }

    // ── Diplomacy ───────────────────────────────────────────────────────

    public void setDiplomacy(String targetNationId, DiplomacyStatus status) {
        // The map is updated first, so the war check below sees the new status. `AT_WAR` sets
        // `WARTIME` and stamps the declaration time. A peaceful status restores `PEACETIME` only
        // when no war remains with any nation, overriding a manually set level. `VASSAL` leaves
        // the level unchanged.
        diplomacy.put(targetNationId, status);
        if (status == DiplomacyStatus.AT_WAR) {
            alertLevel = AlertLevel.WARTIME;
            lastWarDeclaration = System.currentTimeMillis();
        } else if ((status == DiplomacyStatus.NEUTRAL || status == DiplomacyStatus.ALLIED
                || status == DiplomacyStatus.SUPPLY_PACT) && !diplomacy.containsValue(DiplomacyStatus.AT_WAR)) {
            alertLevel = AlertLevel.PEACETIME;
        }
    }

    public DiplomacyStatus getDiplomacy(String targetNationId) {
        // Nations without a recorded relation count as `NEUTRAL`.
        return diplomacy.getOrDefault(targetNationId, DiplomacyStatus.NEUTRAL);
    }

    public Map<String, DiplomacyStatus> getDiplomacyMap() {
        return Collections.unmodifiableMap(diplomacy);
    }

    public void setAlertLevel(AlertLevel level) {
        this.alertLevel = level;
    }

    /** Gameplay rule: a nation must wait 5 minutes after its last war declaration. */
    public boolean canDeclareWar() {
        // The comparison is strict, and with the initial value of 0 a new nation can declare at
        // once.
        return (System.currentTimeMillis() - lastWarDeclaration) > 300_000L;
    }
}
