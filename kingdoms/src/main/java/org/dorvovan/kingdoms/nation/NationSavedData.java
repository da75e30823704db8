/*
 * Persists every nation, chunk claim, player membership, war campaign, tactical order and
 * invitation as a single SavedData instance. load rebuilds each Nation from its compound and fills
 * the shared indexes as it goes. chunkClaims and playerNations are not written as lists of their
 * own; load derives them from each nation's Claims, Members and Leader. save writes the matching
 * keys back, including every key that load checks with contains. The accessors return the backing
 * maps themselves, so callers change the stored state directly.
 */
package org.dorvovan.kingdoms.nation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class NationSavedData extends SavedData {
    private static final String DATA_NAME = "kingdoms_nations";

    private final Map<String, Nation> nations = new HashMap<>();
    /**
     * Maps a claim key such as "dimension:x,z" to the id of the nation that owns it; entries are
     * rebuilt from each nation's Claims on load.
     */
    private final Map<String, String> chunkClaims = new HashMap<>();
    /**
     * Maps each member and leader to their nation id; this map is filled only while nations load.
     */
    private final Map<UUID, String> playerNations = new HashMap<>();
    /**
     * Keyed by NationManager.campaignKey of the campaign's two nations, which load recomputes
     * rather than reading a stored key.
     */
    private final Map<String, WarCampaign> warCampaigns = new HashMap<>();
    private final Map<String, List<TacticalOrder>> tacticalOrders = new HashMap<>();
    /**
     * Keyed by the player UUID, a "|" and the lowercased nation id, for example "<uuid>|north".
     */
    private final Map<String, NationInvitation> invitations = new HashMap<>();

    /**
     * The level passed in is only used to reach the server, so every dimension resolves to the
     * same overworld-stored instance. The no-argument constructor gives an empty instance when
     * nothing is saved yet; otherwise load reads it.
     */
    public static NationSavedData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
            .computeIfAbsent(new net.minecraft.world.level.saveddata.SavedData.Factory<>(
                NationSavedData::new,
                NationSavedData::load,
                null
            ), DATA_NAME);
    }

    public Map<String, Nation> getNations() { return nations; }
    public Map<String, String> getChunkClaims() { return chunkClaims; }
    public Map<UUID, String> getPlayerNations() { return playerNations; }
    public Map<String, WarCampaign> getWarCampaigns() { return warCampaigns; }
    public Map<String, List<TacticalOrder>> getTacticalOrders() { return tacticalOrders; }
    public Map<String, NationInvitation> getInvitations() { return invitations; }

    public static NationSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        NationSavedData data = new NationSavedData();
        ListTag nationsList = tag.getList("Nations", Tag.TAG_COMPOUND);

        for (int i = 0; i < nationsList.size(); i++) {
            CompoundTag nTag = nationsList.getCompound(i);
            String id = nTag.getString("Id");
            String name = nTag.getString("Name");
            int color = nTag.getInt("Color");
            UUID leader = nTag.getUUID("Leader");

            Nation nation = new Nation(id, name, color, leader);
            if (nTag.contains("Color")) {
                nation.setColorHex(nTag.getInt("Color"));
            }
            if (nTag.contains("AlertLevel")) {
                // An unknown alert level name is swallowed, so the nation keeps whatever level its
                // constructor set.
                try {
                    nation.setAlertLevel(Nation.AlertLevel.valueOf(nTag.getString("AlertLevel")));
                } catch (Exception e) {}
            }
            if (nTag.contains("LastChunkClaim")) {
                nation.setLastChunkClaim(nTag.getLong("LastChunkClaim"));
            }
            if (nTag.contains("CapitalDimension")) {
                nation.setCapital(nTag.getString("CapitalDimension"), nTag.getInt("CapitalChunkX"), nTag.getInt("CapitalChunkZ"));
            }
            ListTag provinces = nTag.getList("Provinces", Tag.TAG_COMPOUND);
            for (int p = 0; p < provinces.size(); p++) {
                NationProvince province = NationProvince.load(provinces.getCompound(p));
                // Provinces with an empty id or dimension are dropped rather than added.
                if (!province.getId().isEmpty() && !province.getDimension().isEmpty()) {
                    nation.addProvince(province);
                }
            }
            // Ranks are gathered before members are read so each member can be given its saved
            // rank. A member with no saved rank becomes SOLDIER, and the leader is always LEADER
            // whatever rank was stored.
            Map<UUID, Nation.Rank> loadedRanks = new HashMap<>();
            ListTag ranks = nTag.getList("MemberRanks", Tag.TAG_COMPOUND);
            for (int r = 0; r < ranks.size(); r++) {
                CompoundTag rankTag = ranks.getCompound(r);
                if (rankTag.hasUUID("Member")) {
                    try {
                        loadedRanks.put(rankTag.getUUID("Member"), Nation.Rank.valueOf(rankTag.getString("Rank")));
                    } catch (IllegalArgumentException ignored) {}
                }
            }
            ListTag members = nTag.getList("Members", Tag.TAG_STRING);
            for (int m = 0; m < members.size(); m++) {
                UUID mUUID = UUID.fromString(members.getString(m));
                Nation.Rank migratedRank = mUUID.equals(leader)
                    ? Nation.Rank.LEADER
                    : loadedRanks.getOrDefault(mUUID, Nation.Rank.SOLDIER);
                nation.addMember(mUUID, migratedRank);
                data.playerNations.put(mUUID, id);
            }
            // The leader is indexed even when absent from the Members list.
            data.playerNations.put(leader, id);
            if (nTag.hasUUID("Successor")) {
                nation.setSuccessorUUID(nTag.getUUID("Successor"));
            }
            ListTag activity = nTag.getList("MemberActivity", Tag.TAG_COMPOUND);
            for (int a = 0; a < activity.size(); a++) {
                CompoundTag activityTag = activity.getCompound(a);
                if (activityTag.hasUUID("Member")) {
                    nation.setLastActive(activityTag.getUUID("Member"), activityTag.getLong("LastActive"));
                }
            }
            ListTag probations = nTag.getList("RecruitProbations", Tag.TAG_COMPOUND);
            for (int p = 0; p < probations.size(); p++) {
                CompoundTag probationTag = probations.getCompound(p);
                if (probationTag.hasUUID("Member")) {
                    nation.setProbationUntil(probationTag.getUUID("Member"), probationTag.getLong("Until"));
                }
            }
            ListTag governance = nTag.getList("GovernanceLog", Tag.TAG_COMPOUND);
            // The saved list is walked from last to first, so addGovernanceEvent sees the final
            // saved entry first; the alerts below are read the same way.
            for (int g = governance.size() - 1; g >= 0; g--) {
                nation.addGovernanceEvent(GovernanceEvent.load(governance.getCompound(g)));
            }
            ListTag alerts = nTag.getList("NationalAlerts", Tag.TAG_COMPOUND);
            for (int a = alerts.size() - 1; a >= 0; a--) {
                NationalAlert alert = NationalAlert.load(alerts.getCompound(a));
                // An alert with a location but no province gets the id of the province containing
                // that location. This only works because provinces were added above.
                if (alert.provinceId().isEmpty() && alert.hasLocation()) {
                    String provinceId = nation.getProvinceAt(alert.dimension(), alert.blockX(), alert.blockZ())
                        .map(NationProvince::getId)
                        .orElse("");
                    if (!provinceId.isEmpty()) alert = alert.withProvince(provinceId);
                }
                nation.addNationalAlert(alert);
            }
            ListTag alertReceipts = nTag.getList("AlertReadReceipts", Tag.TAG_COMPOUND);
            for (int a = 0; a < alertReceipts.size(); a++) {
                CompoundTag receipt = alertReceipts.getCompound(a);
                if (receipt.hasUUID("Member")) {
                    nation.markAlertsRead(receipt.getUUID("Member"), receipt.getLong("ReadAt"));
                }
            }

            ListTag claims = nTag.getList("Claims", Tag.TAG_STRING);
            for (int c = 0; c < claims.size(); c++) {
                String claimKey = claims.getString(c);
                // A claim key is split at its last colon, so namespaced dimensions keep their own
                // colon. For example, "minecraft:overworld:3,-7" gives dimension
                // "minecraft:overworld", x 3 and z -7. Keys with no colon after index 0, no comma
                // after it, or non-numeric parts are skipped.
                int dimSep = claimKey.lastIndexOf(':');
                int coordSep = claimKey.indexOf(',', dimSep + 1);
                if (dimSep > 0 && coordSep > dimSep) {
                    try {
                        String dimension = claimKey.substring(0, dimSep);
                        int x = Integer.parseInt(claimKey.substring(dimSep + 1, coordSep));
                        int z = Integer.parseInt(claimKey.substring(coordSep + 1));
                        nation.claimChunk(dimension, x, z);
                        // The original string is stored, not a rebuilt one, so the global key
                        // matches the key the nation saved.
                        data.chunkClaims.put(claimKey, id);
                    } catch (NumberFormatException ignored) {}
                }
            }

            ListTag research = nTag.getList("Research", Tag.TAG_STRING);
            for (int r = 0; r < research.size(); r++) {
                nation.unlockResearch(research.getString(r));
            }

            ListTag diplomacy = nTag.getList("Diplomacy", Tag.TAG_COMPOUND);
            for (int d = 0; d < diplomacy.size(); d++) {
                CompoundTag dTag = diplomacy.getCompound(d);
                try {
                    String savedStatus = dTag.getString("Status");
                    // The saved name TRADE_PARTNER is read as SUPPLY_PACT. Any other unknown name
                    // throws, and the catch drops that entry.
                    Nation.DiplomacyStatus status =
                        "TRADE_PARTNER".equals(savedStatus)
                            ? Nation.DiplomacyStatus.SUPPLY_PACT
                            : Nation.DiplomacyStatus.valueOf(savedStatus);
                    nation.setDiplomacy(dTag.getString("Target"), status);
                } catch (Exception e) {}
            }
            // After the diplomacy: restoring AT_WAR stamps the declaration time anew.
            if (nTag.contains("LastWarDeclaration")) {
                nation.setLastWarDeclaration(nTag.getLong("LastWarDeclaration"));
            }

            data.nations.put(id, nation);
        }

        ListTag campaigns = tag.getList("WarCampaigns", Tag.TAG_COMPOUND);
        for (int i = 0; i < campaigns.size(); i++) {
            WarCampaign campaign = WarCampaign.load(campaigns.getCompound(i));
            // Campaigns missing either nation are dropped.
            if (!campaign.getNationA().isEmpty() && !campaign.getNationB().isEmpty()) {
                data.warCampaigns.put(NationManager.campaignKey(campaign.getNationA(), campaign.getNationB()), campaign);
            }
        }
        ListTag orderNations = tag.getList("TacticalOrders", Tag.TAG_COMPOUND);
        for (int i = 0; i < orderNations.size(); i++) {
            CompoundTag nationTag = orderNations.getCompound(i);
            String nationId = nationTag.getString("Nation");
            List<TacticalOrder> orders = new ArrayList<>();
            ListTag orderList = nationTag.getList("Orders", Tag.TAG_COMPOUND);
            for (int j = 0; j < orderList.size(); j++) {
                TacticalOrder order = TacticalOrder.load(orderList.getCompound(j));
                // Orders that load as null are skipped, and a nation left with no orders gets no
                // entry at all.
                if (order != null) orders.add(order);
            }
            if (!nationId.isEmpty() && !orders.isEmpty()) {
                data.tacticalOrders.put(nationId, orders);
            }
        }
        ListTag invitations = tag.getList("Invitations", Tag.TAG_COMPOUND);
        // Expiry is checked against wall-clock time at load. Invitations that fail to load or have
        // expired are skipped.
        long now = System.currentTimeMillis();
        for (int i = 0; i < invitations.size(); i++) {
            NationInvitation invitation = NationInvitation.load(invitations.getCompound(i));
            if (invitation == null || invitation.isExpired(now)) continue;
            // The lookup uses the lowercased nation id, so an invitation survives only if the
            // nations map has that lowercase key.
            if (!data.nations.containsKey(invitation.nationId().toLowerCase(Locale.ROOT))) continue;
            data.invitations.put(invitation.playerUUID() + "|" + invitation.nationId().toLowerCase(Locale.ROOT), invitation);
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag nationsList = new ListTag();
        // Color, AlertLevel, LastChunkClaim and LastWarDeclaration are always written, so the
        // contains checks in load succeed for data saved here.
        for (Nation nation : nations.values()) {
            CompoundTag nTag = new CompoundTag();
            nTag.putString("Id", nation.getId());
            nTag.putString("Name", nation.getName());
            nTag.putInt("Color", nation.getColorHex());
            nTag.putUUID("Leader", nation.getLeaderUUID());
            nTag.putString("AlertLevel", nation.getAlertLevel().name());
            nTag.putLong("LastChunkClaim", nation.getLastChunkClaim());
            nTag.putLong("LastWarDeclaration", nation.getLastWarDeclaration());
            // The capital keys are written only for a nation with a capital; load restores the
            // capital only when CapitalDimension is present.
            if (nation.hasCapital()) {
                nTag.putString("CapitalDimension", nation.getCapitalDimension());
                nTag.putInt("CapitalChunkX", nation.getCapitalChunkX());
                nTag.putInt("CapitalChunkZ", nation.getCapitalChunkZ());
            }
            ListTag provinces = new ListTag();
            for (NationProvince province : nation.getProvinces().values()) {
                provinces.add(province.save());
            }
            nTag.put("Provinces", provinces);
            if (nation.getSuccessorUUID() != null) {
                nTag.putUUID("Successor", nation.getSuccessorUUID());
            }

            // Members are stored as UUID strings and ranks as a separate list, matching how load
            // pairs them back up.
            ListTag members = new ListTag();
            for (UUID mUUID : nation.getMembers()) {
                members.add(StringTag.valueOf(mUUID.toString()));
            }
            nTag.put("Members", members);

            ListTag memberRanks = new ListTag();
            for (Map.Entry<UUID, Nation.Rank> entry : nation.getMemberRanks().entrySet()) {
                CompoundTag rankTag = new CompoundTag();
                rankTag.putUUID("Member", entry.getKey());
                rankTag.putString("Rank", entry.getValue().name());
                memberRanks.add(rankTag);
            }
            nTag.put("MemberRanks", memberRanks);

            ListTag memberActivity = new ListTag();
            for (Map.Entry<UUID, Long> entry : nation.getMemberLastActive().entrySet()) {
                CompoundTag activityTag = new CompoundTag();
                activityTag.putUUID("Member", entry.getKey());
                activityTag.putLong("LastActive", entry.getValue());
                memberActivity.add(activityTag);
            }
            nTag.put("MemberActivity", memberActivity);

            ListTag recruitProbations = new ListTag();
            for (Map.Entry<UUID, Long> entry : nation.getRecruitProbations().entrySet()) {
                CompoundTag probationTag = new CompoundTag();
                probationTag.putUUID("Member", entry.getKey());
                probationTag.putLong("Until", entry.getValue());
                recruitProbations.add(probationTag);
            }
            nTag.put("RecruitProbations", recruitProbations);

            ListTag governance = new ListTag();
            for (GovernanceEvent event : nation.getGovernanceLog()) {
                governance.add(event.save());
            }
            nTag.put("GovernanceLog", governance);

            ListTag alerts = new ListTag();
            for (NationalAlert alert : nation.getNationalAlerts()) {
                alerts.add(alert.save());
            }
            nTag.put("NationalAlerts", alerts);
            ListTag alertReceipts = new ListTag();
            for (Map.Entry<UUID, Long> entry : nation.getAlertReadReceipts().entrySet()) {
                CompoundTag receipt = new CompoundTag();
                receipt.putUUID("Member", entry.getKey());
                receipt.putLong("ReadAt", entry.getValue());
                alertReceipts.add(receipt);
            }
            nTag.put("AlertReadReceipts", alertReceipts);

            ListTag claims = new ListTag();
            // Claim keys are written unchanged; load must be able to split each one into
            // dimension, x and z or the claim is lost.
            for (String claimKey : nation.getClaimedChunks()) {
                claims.add(StringTag.valueOf(claimKey));
            }
            nTag.put("Claims", claims);

            ListTag research = new ListTag();
            for (String resKey : nation.getUnlockedResearch()) {
                research.add(StringTag.valueOf(resKey));
            }
            nTag.put("Research", research);

            ListTag diplomacy = new ListTag();
            for (Map.Entry<String, Nation.DiplomacyStatus> entry : nation.getDiplomacyMap().entrySet()) {
                CompoundTag dTag = new CompoundTag();
                dTag.putString("Target", entry.getKey());
                // Statuses are stored by constant name, which load turns back with valueOf.
                dTag.putString("Status", entry.getValue().name());
                diplomacy.add(dTag);
            }
            nTag.put("Diplomacy", diplomacy);

            nationsList.add(nTag);
        }
        tag.put("Nations", nationsList);
        // Campaigns are saved without their map key, since load rebuilds it from the two nation
        // ids.
        ListTag campaigns = new ListTag();
        for (WarCampaign campaign : warCampaigns.values()) {
            campaigns.add(campaign.save());
        }
        tag.put("WarCampaigns", campaigns);
        ListTag orderNations = new ListTag();
        for (Map.Entry<String, List<TacticalOrder>> entry : tacticalOrders.entrySet()) {
            CompoundTag nationTag = new CompoundTag();
            nationTag.putString("Nation", entry.getKey());
            ListTag orders = new ListTag();
            for (TacticalOrder order : entry.getValue()) orders.add(order.save());
            nationTag.put("Orders", orders);
            orderNations.add(nationTag);
        }
        tag.put("TacticalOrders", orderNations);
        ListTag invitations = new ListTag();
        // Expired invitations are dropped at save time as well as at load time.
        long now = System.currentTimeMillis();
        for (NationInvitation invitation : this.invitations.values()) {
            if (!invitation.isExpired(now)) invitations.add(invitation.save());
        }
        tag.put("Invitations", invitations);

        return tag;
    }
}
