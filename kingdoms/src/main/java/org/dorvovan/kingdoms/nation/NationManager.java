/*
 * Manages the server's nations as static operations over the NationSavedData of one ServerLevel,
 * which init binds and data() fetches on each call. Each action checks its rules, edits the shared
 * maps (nations, the player-to-nation index, chunk claims, war campaigns, tactical orders,
 * invitations), writes a governance ledger entry where it applies and calls setDirty so the change
 * is saved. Many methods return empty, false or NO_NATION until init has run. War flows from
 * declareWar through occupation and war score to resolveCampaign, which restores neutrality,
 * returns occupied provinces and starts a ceasefire. Alerts are stored on the nation, echoed to
 * chat by rank and pushed to clients through NationSync. Province garrisons become ordinary
 * tactical orders aimed at the province centre.
 */
package org.dorvovan.kingdoms.nation;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.api.EventAPI;
import org.dorvovan.kingdoms.handlers.LargeStackItemHandler;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.research.ResearchNode;

public class NationManager {

    /**
     * Level whose saved data backs every lookup and mutation. It stays null until init runs, and
     * every data() call depends on it being set.
     */
    private static ServerLevel activeLevel;
    /**
     * Fifteen minutes: 15 × 60,000 = 900,000 ms, added to the issue time to give an invitation's
     * expiry.
     */
    public static final long INVITATION_DURATION_MS = 15L * 60_000L;
    /**
     * Thirty days: 30 × 24 × 60 × 60,000 = 2,592,000,000 ms. That is above the int maximum of
     * 2,147,483,647, so the long literals keep the product from overflowing.
     */
    public static final long LEADER_INACTIVITY_MS = 30L * 24L * 60L * 60_000L;

    /**
     * Ten minutes (600,000 ms). acceptInvitation sets this probation on new recruits, and
     * changeMemberRank refuses to promote a RECRUIT until it has passed.
     */
    public static final long RECRUIT_PROBATION_MS = 10L * 60_000L;
    /** Result of a peace proposal. */
    public enum PeaceResult { FAILED, OFFERED, ACCEPTED }

    /** Result of a command to promote or demote a member. */
    public enum RankChangeResult {
        SUCCESS,
        NO_NATION,
        NOT_MEMBER,
        INSUFFICIENT_AUTHORITY,
        /**
         * Returned only when promoting a RECRUIT whose probation deadline is still in the future.
         */
        PROBATION_ACTIVE,
        /**
         * The rank ladder has no further step in the requested direction, because promoted() or
         * demoted() returned the same rank.
         */
        NO_CHANGE
    }

    /** Result of issuing, accepting, or declining a national invitation. */
    public enum InvitationResult {
        SUCCESS,
        NO_NATION,
        ALREADY_MEMBER,
        ALREADY_INVITED,
        NOT_FOUND,
        /**
         * acceptInvitation returns this after removing the stale invitation, so a retry then gets
         * NOT_FOUND.
         */
        EXPIRED
    }

    /** Result of designating an emergency successor. */
    public enum SuccessorResult {
        SUCCESS,
        NO_NATION,
        NOT_LEADER,
        NOT_MEMBER,
        INVALID_TARGET
    }

    /** Atomic result of attempting to found a nation with a consumed charter. */
    public enum FoundingResult {
        SUCCESS,
        ALREADY_MEMBER,
        INVALID_NAME,
        NAME_TAKEN,
        NO_CHARTER,
        CLAIM_OCCUPIED,
        /**
         * Also returned when init has not run, when creation fails after validation, or when the
         * capital claim fails and the new nation is disbanded again.
         */
        FAILED
    }


    /** Result of changing a province's identity or governor. */
    public enum ProvinceResult {
        SUCCESS,
        NO_NATION,
        NOT_LEADER,
        /**
         * renameProvince also returns this when the actor is neither the leader nor that
         * province's Governor.
         */
        NOT_MEMBER,
        /**
         * The proposed Governor's rank authority is below OFFICER.
         */
        RANK_TOO_LOW,
        NOT_FOUND,
        INVALID_NAME
    }

    /** Result of changing a province's continuous-garrison contract. */
    public enum GarrisonResult {
        SUCCESS,
        NO_NATION,
        NOT_FOUND,
        NOT_AUTHORIZED,
        INVALID_SQUAD,
        /**
         * A squad already serves another province, and the actor is not a Leader or Marshal who
         * could transfer it.
         */
        ASSIGNED_ELSEWHERE,
        NO_COMMAND_CENTER,
        NO_SQUADS,
        PROVINCE_OCCUPIED
    }

    /**
     * Must run before any other call. Replacing the level redirects every later lookup to that
     * level's saved data.
     */
    public static void init(ServerLevel level) {
        activeLevel = level;
    }

    // ── Queries ─────────────────────────────────────────────────────────────────────────────────

    /** Looks up a nation by its id (case-insensitive). */
    public static Optional<Nation> getNation(String id) {
        // Stored ids are lowercase, so the argument is lowercased before lookup. A null id throws.
        if (activeLevel == null) return Optional.empty();
        return Optional.ofNullable(NationSavedData.get(activeLevel).getNations().get(id.toLowerCase()));
    }

    /** Returns every nation registered on the server. */
    public static Map<String, Nation> getAllNations() {
        if (activeLevel == null) return Collections.emptyMap();
        // The wrapper blocks callers from writing to the map but still reflects later changes to
        // the saved data.
        return Collections.unmodifiableMap(NationSavedData.get(activeLevel).getNations());
    }

    /** Looks up the nation a player belongs to, if any. */
    public static Optional<Nation> getNationForPlayer(UUID playerUUID) {
        if (activeLevel == null) return Optional.empty();
        // The player index is kept in step with each nation's member set by createNation,
        // addMember, acceptInvitation, kickMember and disbandNation.
        String nationId = NationSavedData.get(activeLevel).getPlayerNations().get(playerUUID);
        if (nationId == null) return Optional.empty();
        return getNation(nationId);
    }

    /** Gets a player's rank inside their nation, or null if unaffiliated. */
    public static Nation.Rank getRank(UUID playerUUID) {
        return getNationForPlayer(playerUUID).map(n -> n.getRank(playerUUID)).orElse(null);
    }

    /** Checks the permission of a player within their nation. */
    public static boolean hasPermission(UUID playerUUID, Nation.Permission permission) {
        return getNationForPlayer(playerUUID).map(n -> n.hasPermission(playerUUID, permission)).orElse(false);
    }

    /** Validates a promotion or demotion before any persistence occurs. */
    public static boolean canManageMember(Nation nation, UUID actor, UUID target) {
        // Acting on oneself is refused. The actor needs MANAGE_MEMBERS and must outrank the
        // target, and both must hold a rank in this nation.
        if (nation == null || actor == null || target == null || actor.equals(target)) return false;
        Nation.Rank actorRank = nation.getRank(actor), targetRank = nation.getRank(target);
        return actorRank != null && targetRank != null && actorRank.has(Nation.Permission.MANAGE_MEMBERS)
                && actorRank.outranks(targetRank);
    }


    /** Discovers which nation owns a dimension/chunk position, if any. */
    public static Optional<String> getNationOwnerOfChunk(String dimensionKey, int chunkX, int chunkZ) {
        if (activeLevel == null) return Optional.empty();
        // Claim keys have the form dimension:x,z in chunk coordinates, for example
        // "minecraft:overworld:3,-2". Every claim method builds the same string, so the formats
        // must stay identical.
        String key = dimensionKey + ":" + chunkX + "," + chunkZ;
        return Optional.ofNullable(NationSavedData.get(activeLevel).getChunkClaims().get(key));
    }

    /** Checks if two players are in the same nation or formally allied. */
    public static boolean arePlayersFriendly(UUID playerA, UUID playerB) {
        // With no level bound, every pair counts as friendly.
        if (activeLevel == null) return true;
        Optional<Nation> nationA = getNationForPlayer(playerA);
        Optional<Nation> nationB = getNationForPlayer(playerB);
        // A player without a nation is treated as friendly to everyone.
        if (nationA.isEmpty() || nationB.isEmpty()) return true;
        if (nationA.get().getId().equals(nationB.get().getId())) return true;
        Nation.DiplomacyStatus status = nationA.get().getDiplomacy(nationB.get().getId());
        // Only ALLIED and SUPPLY_PACT count, and only nation A's recorded stance toward B is read.
        return status == Nation.DiplomacyStatus.ALLIED || status == Nation.DiplomacyStatus.SUPPLY_PACT;
    }

    /** Checks if two nations are friendly (Allied/supply pact, or same nation). */
    public static boolean areNationsFriendly(String nationA, String nationB) {
        // Unlike the player check, a missing or empty nation id makes the pair unfriendly.
        if (nationA == null || nationB == null || nationA.isEmpty() || nationB.isEmpty()) return false;
        if (nationA.equals(nationB)) return true;
        // Only A's view of B is consulted. An unknown A yields false.
        return getNation(nationA).map(n -> {
            Nation.DiplomacyStatus status = n.getDiplomacy(nationB);
            return status == Nation.DiplomacyStatus.ALLIED || status == Nation.DiplomacyStatus.SUPPLY_PACT;
        }).orElse(false);
    }

    // ── Nation lifecycle actions ──────────────────────────────────────────────────────────────────

    /** Creates a new nation with its founder registered as the first member. */
    public static boolean createNation(String name, int color, ServerPlayer leader) {
        if (activeLevel == null) return false;
        NationSavedData data = NationSavedData.get(activeLevel);
        // The id comes from the name, so for example "Iron Hold" becomes "iron_hold".
        String id = sanitizeId(name);

        if (!isValidNationName(name)) return false;
        // Refuses both an id collision and a founder who already belongs to a nation.
        if (data.getNations().containsKey(id) || data.getPlayerNations().containsKey(leader.getUUID())) {
            return false;
        }

        // The colour is masked to 24-bit RGB, for example 0xFF112233 becomes 0x112233. The display
        // name is stored trimmed.
        Nation nation = new Nation(id, name.trim(), color & 0xFFFFFF, leader.getUUID());
        data.getNations().put(id, nation);
        data.getPlayerNations().put(leader.getUUID(), id);
        // Founding is logged under the leader's profile name rather than through
        // recordGovernanceEvent, because the nation was only just inserted.
        nation.addGovernanceEvent(new GovernanceEvent(System.currentTimeMillis(), "FOUNDING",
                leader.getGameProfile().getName(), "Founded " + nation.getName()));
        data.setDirty();
        return true;
    }


    /**
     * Consumes a Royal Charter and establishes a complete nation at the founder's
     * current chunk. Survival players must carry the charter; creative-mode
     * players can found without one for administrative setup.
     */
    public static FoundingResult foundNationFromCharter(String name, int color, ServerPlayer founder) {
        if (activeLevel == null) return FoundingResult.FAILED;
        // The cheap membership, name and id checks come first, so nothing is created when any of
        // them fails.
        if (getNationForPlayer(founder.getUUID()).isPresent()) return FoundingResult.ALREADY_MEMBER;
        if (!isValidNationName(name)) return FoundingResult.INVALID_NAME;
        String nationId = sanitizeId(name);
        // Collisions are judged on the sanitized id, so "Iron Hold" and "iron_hold" cannot both
        // exist.
        if (data().getNations().containsKey(nationId)) return FoundingResult.NAME_TAKEN;
        // Players with instabuild (creative) skip the charter requirement.
        if (!founder.getAbilities().instabuild
                && !hasItem(founder, ModItems.ROYAL_CHARTER.get())) return FoundingResult.NO_CHARTER;
        String dimension = founder.level().dimension().location().toString();
        int chunkX = founder.chunkPosition().x, chunkZ = founder.chunkPosition().z;
        // The founder's current chunk becomes the capital, so it must not be claimed by anyone
        // else.
        if (getNationOwnerOfChunk(dimension, chunkX, chunkZ).isPresent()) return FoundingResult.CLAIM_OCCUPIED;
        // createNation repeats the name and membership checks and registers the founder as leader.
        if (!createNation(name.trim(), color, founder)) return FoundingResult.FAILED;

        Nation foundedNation = getNation(nationId).orElse(null);
        if (foundedNation == null) return FoundingResult.FAILED;
        // The capital is recorded before the claim, so once claimed the chunk is protected from
        // unclaimChunk and occupation.
        foundedNation.setCapital(dimension, chunkX, chunkZ);
        // A failed claim (for example, blocked by the claim cooldown) disbands the new nation, so
        // no nation is left without its capital chunk.
        if (!claimChunk(nationId, dimension, chunkX, chunkZ)) {
            disbandNation(nationId);
            return FoundingResult.FAILED;
        }
        // The charter is taken only after everything else has succeeded. If it has vanished since
        // the earlier check, the nation is undone and NO_CHARTER is reported.
        if (!consumeOne(founder, ModItems.ROYAL_CHARTER.get())) {
            disbandNation(nationId);
            return FoundingResult.NO_CHARTER;
        }
        recordGovernanceEvent(nationId, founder.getUUID(), "FOUNDING",
                "Established the capital at chunk " + chunkX + ", " + chunkZ);
        return FoundingResult.SUCCESS;
    }

    /** Validates the length and charset of a nation name. */
    public static boolean isValidNationName(String name) {
        if (name == null) return false;
        String trimmed = name.trim();
        // Length is measured on the trimmed name against the configured bounds.
        return trimmed.length() >= Config.minNationNameLength
                && trimmed.length() <= Config.maxNationNameLength
                && trimmed.matches("[A-Za-z0-9][A-Za-z0-9 _'\\-]*")
                && !sanitizeId(trimmed).isBlank();
    }

    /** Claims a chunk for the nation, enforcing one owner per position across the entire server. */
    public static boolean claimChunk(String nationId, String dimensionKey, int chunkX, int chunkZ) {
        if (activeLevel == null) return false;
        NationSavedData data = NationSavedData.get(activeLevel);
        // The nation id is lowercased to match the stored keys.
        Nation nation = data.getNations().get(nationId.toLowerCase());
        if (nation == null) return false;
        long now = System.currentTimeMillis();
        // With a cooldown of 30 seconds and a last claim at time t, a new claim is refused until
        // now − t reaches 30,000 ms. A zero or negative setting disables the check.
        if (Config.claimCooldownSeconds > 0
                && now - nation.getLastChunkClaim() < Config.claimCooldownSeconds * 1000L) return false;
        String claimKey = dimensionKey + ":" + chunkX + "," + chunkZ;
        // Any existing claim on the chunk rejects the new one.
        if (data.getChunkClaims().containsKey(claimKey)) return false;
        // The nation's own claim set and the global claim index are updated together, so they keep
        // naming the same owner.
        nation.claimChunk(dimensionKey, chunkX, chunkZ);
        // Only manual claims stamp this time. The command-centre claim leaves it untouched.
        nation.setLastChunkClaim(now);
        data.getChunkClaims().put(claimKey, nation.getId());
        // A null actor is logged as "National Command".
        recordGovernanceEvent(nation.getId(), null, "TERRITORY",
                "Claimed chunk " + chunkX + ", " + chunkZ + " in " + dimensionKey);
        data.setDirty();
        return true;
    }

    /**
     * High-priority anchor claim used when a functional Command Center is known
     * to have been placed. Bypasses the normal manual-claim cooldown but retains
     * strict one-owner-per-chunk enforcement.
     */
    public static boolean claimChunkForCommandCenter(String nationId, String dimensionKey, int chunkX, int chunkZ) {
        // This path skips the cooldown, does not stamp the last-claim time and writes no ledger
        // entry.
        if (activeLevel == null) return false;
        NationSavedData data = NationSavedData.get(activeLevel);
        Nation nation = data.getNations().get(nationId.toLowerCase());
        if (nation == null) return false;

        String claimKey = dimensionKey + ":" + chunkX + "," + chunkZ;
        // An existing claim by any nation, this one included, makes the call return false.
        if (data.getChunkClaims().containsKey(claimKey)) return false;

        nation.claimChunk(dimensionKey, chunkX, chunkZ);
        data.getChunkClaims().put(claimKey, nation.getId());
        data.setDirty();
        return true;
    }

    /** Releases a chunk owned by the nation unless it is the capital. */
    public static boolean unclaimChunk(String nationId, String dimensionKey, int chunkX, int chunkZ) {
        if (activeLevel == null) return false;
        NationSavedData data = NationSavedData.get(activeLevel);
        Nation nation = data.getNations().get(nationId.toLowerCase());
        if (nation == null) return false;

        // The capital chunk can never be released through this method.
        if (nation.isCapital(dimensionKey, chunkX, chunkZ)) return false;
        String claimKey = dimensionKey + ":" + chunkX + "," + chunkZ;
        // The global index must name this nation as owner. Objects.equals also covers a chunk with
        // no claim at all.
        if (!Objects.equals(data.getChunkClaims().get(claimKey), nation.getId())) return false;

        // The claim is removed from both the nation's set and the global index.
        nation.unclaimChunk(dimensionKey, chunkX, chunkZ);
        data.getChunkClaims().remove(claimKey);
        recordGovernanceEvent(nation.getId(), null, "TERRITORY",
                "Released chunk " + chunkX + ", " + chunkZ + " in " + dimensionKey);
        data.setDirty();
        return true;
    }

    /**
     * Transfers an enemy frontier chunk during war occupation. Capitals remain
     * protected.
     */
    public static boolean transferClaimForOccupation(String attackerId, String defenderId,
                                                     String dimensionKey, int chunkX, int chunkZ) {
        // Self-occupation and null ids are refused up front.
        if (activeLevel == null || attackerId == null || defenderId == null || attackerId.equals(defenderId)) {
            return false;
        }
        NationSavedData data = data();
        Nation attacker = data.getNations().get(attackerId.toLowerCase());
        Nation defender = data.getNations().get(defenderId.toLowerCase());
        // The transfer requires the attacker to record AT_WAR toward the defender.
        if (attacker == null || defender == null
                || attacker.getDiplomacy(defender.getId()) != Nation.DiplomacyStatus.AT_WAR) return false;
        // Capitals cannot be taken this way. They fall only through resolveCapitalVictory.
        if (defender.isCapital(dimensionKey, chunkX, chunkZ)) return false;

        String claimKey = dimensionKey + ":" + chunkX + "," + chunkZ;
        // The chunk must currently belong to the defender in the global index.
        if (!Objects.equals(data.getChunkClaims().get(claimKey), defender.getId())) return false;
        defender.unclaimChunk(dimensionKey, chunkX, chunkZ);
        attacker.claimChunk(dimensionKey, chunkX, chunkZ);
        // Overwriting the index entry moves ownership without a separate remove.
        data.getChunkClaims().put(claimKey, attacker.getId());
        data.setDirty();
        // Score is added only if the pair's campaign is still active.
        recordWarScore(attacker.getId(), defender.getId(), Config.warScoreOccupation);
        // Capturing a province's centre chunk occupies it, and recapturing one's own centre
        // liberates it.
        updateProvinceControlAfterCapture(attacker, defender, dimensionKey, chunkX, chunkZ);
        // The event is posted after all state changes, so listeners see the new owner.
        NeoForge.EVENT_BUS.post(new EventAPI.TerritoryCapturedEvent(attacker.getId(), defender.getId(), dimensionKey, chunkX, chunkZ));
        return true;
    }

    private static void updateProvinceControlAfterCapture(Nation attacker, Nation defender,
                                                          String dimension, int chunkX, int chunkZ) {
        // Province ids are built from chunk coordinates, so only the province centred on this
        // chunk is affected.
        NationProvince defendedProvince = defender.getProvince(provinceId(dimension, chunkX, chunkZ)).orElse(null);
        if (defendedProvince != null && !defendedProvince.isCapital()) {
            // The defender's garrison orders for all squads (0) are cancelled and the deployment
            // is stood down before occupation is recorded.
            clearProvinceGarrisonOrders(defender.getId(), defendedProvince, 0);
            defendedProvince.setGarrisonDeployment(false, defendedProvince.getLastGarrisonOrderAt());
            defendedProvince.setOccupation(attacker.getId(), System.currentTimeMillis());
            BlockPos center = provinceCenter(defendedProvince);
            recordGovernanceEvent(defender.getId(), null, "OCCUPATION",
                    defendedProvince.getName() + " occupied by " + attacker.getName());
            recordGovernanceEvent(attacker.getId(), null, "OCCUPATION",
                    "Secured " + defendedProvince.getName() + " command sector from " + defender.getName());
            // The "province_occupied:<id>" key lets liberation, disbanding or a ceasefire resolve
            // this alert later.
            raiseAlert(defender.getId(), NationalAlert.Severity.CRITICAL, "OCCUPATION",
                    defendedProvince.getName().toUpperCase(java.util.Locale.ROOT) + " OCCUPIED",
                    attacker.getName() + " controls the regional command sector. Recapture its center chunk to liberate it.",
                    dimension, center, "province_occupied:" + defendedProvince.getId(), 5_000L);
            // The occupier's key includes the defender id, because province ids are only unique
            // per chunk and dimension.
            raiseAlert(attacker.getId(), NationalAlert.Severity.WARNING, "OCCUPATION",
                    "REGIONAL OCCUPATION SECURED",
                    attacker.getName() + " now holds " + defendedProvince.getName() + " command sector.",
                    dimension, center, "province_secured:" + defender.getId() + ":" + defendedProvince.getId(), 5_000L);
            return;
        }
        // Not a defender province, so check whether the attacker just retook one of its own
        // occupied provinces.
        NationProvince liberatedProvince = attacker.getProvince(provinceId(dimension, chunkX, chunkZ)).orElse(null);
        // Capitals and unoccupied provinces need no liberation.
        if (liberatedProvince == null || liberatedProvince.isCapital() || !liberatedProvince.isOccupied()) return;
        String formerOccupier = liberatedProvince.getOccupyingNationId();
        liberatedProvince.clearOccupation();
        BlockPos center = provinceCenter(liberatedProvince);
        // Both sides' occupation alerts are closed before the liberation notices are raised.
        resolveAlertByDeduplicationKey(attacker.getId(), "province_occupied:" + liberatedProvince.getId());
        resolveAlertByDeduplicationKey(formerOccupier, "province_secured:" + attacker.getId() + ":" + liberatedProvince.getId());
        recordGovernanceEvent(attacker.getId(), null, "LIBERATION",
                "Liberated " + liberatedProvince.getName() + " command sector");
        raiseAlert(attacker.getId(), NationalAlert.Severity.ADVISORY, "LIBERATION",
                liberatedProvince.getName().toUpperCase(java.util.Locale.ROOT) + " LIBERATED",
                "National forces retook the regional command sector. Command systems are available again.",
                dimension, center, "province_liberated:" + liberatedProvince.getId(), 5_000L);
        // An empty occupier id would not match any nation, so its alert is skipped.
        if (!formerOccupier.isEmpty()) {
            raiseAlert(formerOccupier, NationalAlert.Severity.WARNING, "OCCUPATION",
                    "OCCUPATION LOST", attacker.getName() + " liberated " + liberatedProvince.getName() + ".",
                    dimension, center, "occupation_lost:" + attacker.getId() + ":" + liberatedProvince.getId(), 5_000L);
        }
    }

    private static BlockPos provinceCenter(NationProvince province) {
        // The centre is stored in block coordinates, including Y.
        return new BlockPos(province.getCenterX(), province.getCenterY(), province.getCenterZ());
    }

    /** Declares bilateral full war; fails while either nation is already in an active campaign. */
    public static boolean declareWar(String nationA, String nationB) {
        if (activeLevel == null) return false;
        Nation nA = data().getNations().get(nationA.toLowerCase());
        Nation nB = data().getNations().get(nationB.toLowerCase());
        // Identity comparison refuses a nation declaring war on itself.
        if (nA == null || nB == null || nA == nB) return false;
        // Both sides must allow war.
        if (!nA.canDeclareWar() || !nB.canDeclareWar()) return false;
        // A nation can be in only one active campaign at a time.
        if (getActiveCampaignForNation(nA.getId()).isPresent()
                || getActiveCampaignForNation(nB.getId()).isPresent()) return false;
        // A direct pair cannot be declared again while a campaign is active or
        // in its post-war ceasefire window.
        String key = campaignKey(nA.getId(), nB.getId());
        WarCampaign existing = data().getWarCampaigns().get(key);
        // An earlier campaign for the same unordered pair blocks re-declaration while it is active
        // or its ceasefire has not ended.
        if (existing != null && (existing.isActive()
                || existing.isCeasefireActive(System.currentTimeMillis()))) return false;
        // War is recorded in both directions, unlike setDiplomacy.
        nA.setDiplomacy(nB.getId(), Nation.DiplomacyStatus.AT_WAR);
        nB.setDiplomacy(nA.getId(), Nation.DiplomacyStatus.AT_WAR);
        // The new campaign replaces any finished campaign stored under the same pair key.
        data().getWarCampaigns().put(key, new WarCampaign(nA.getId(), nB.getId(), System.currentTimeMillis()));
        recordGovernanceEvent(nA.getId(), null, "DIPLOMACY", "Declared war on " + nB.getName());
        recordGovernanceEvent(nB.getId(), null, "DIPLOMACY", "War declared by " + nA.getName());
        // Alerts raised with an empty dimension and a null position carry no location or province,
        // so they are national-level alerts.
        raiseAlert(nA.getId(), NationalAlert.Severity.CRITICAL, "MILITARY", "Nation entered wartime",
                "War has been declared against " + nB.getName(), "", null,
                "war_started:" + campaignKey(nA.getId(), nB.getId()), 5_000L);
        raiseAlert(nB.getId(), NationalAlert.Severity.CRITICAL, "MILITARY", "WAR DECLARED AGAINST NATION",
                nA.getName() + " has initiated a military campaign", "", null,
                "war_started:" + campaignKey(nA.getId(), nB.getId()), 5_000L);
        // The event is posted before saving is flagged, but all in-memory state is already
        // updated.
        NeoForge.EVENT_BUS.post(new EventAPI.WarDeclaredEvent(nA.getId(), nB.getId()));
        data().setDirty(); return true;
    }

    /** First valid proposal offers peace; the second side's active proposal accepts it. */
    public static PeaceResult makePeace(String nationA, String nationB) {
        if (activeLevel == null) return PeaceResult.FAILED;
        Nation nA = data().getNations().get(nationA.toLowerCase());
        Nation nB = data().getNations().get(nationB.toLowerCase());
        if (nA == null || nB == null) return PeaceResult.FAILED;
        WarCampaign campaign = data().getWarCampaigns().get(campaignKey(nA.getId(), nB.getId()));
        // Peace needs an active campaign for the pair.
        if (campaign == null || !campaign.isActive()) return PeaceResult.FAILED;
        // If the other side already offered, this call accepts. For example, after A offers,
        // makePeace(B, A) ends the war with no winner. A repeated offer from A just re-stamps A
        // and re-broadcasts.
        if (!campaign.getPeaceOfferFrom().isEmpty() && !campaign.getPeaceOfferFrom().equals(nA.getId())) {
            resolveCampaign(campaign, "", "chat.kingdoms.war_peace");
            return PeaceResult.ACCEPTED;
        }
        campaign.setPeaceOfferFrom(nA.getId());
        data().setDirty();
        Component offer = Component.translatable("chat.kingdoms.war_peace_offered",
                nA.getName(), nB.getName());
        // The offer goes only to online players whose nation is one of the two belligerents.
        for (ServerPlayer player : activeLevel.getServer().getPlayerList().getPlayers()) {
            String playerNation = getNationForPlayer(player.getUUID()).map(Nation::getId).orElse("");
            if (campaign.involves(playerNation)) player.displayClientMessage(offer, false);
        }
        return PeaceResult.OFFERED;
    }

    /** Sets a diplomacy status between two nations */
    public static boolean setDiplomacy(String nationA, String nationB, Nation.DiplomacyStatus status) {
        if (activeLevel == null) return false;
        Nation nA = data().getNations().get(nationA.toLowerCase());
        Nation nB = data().getNations().get(nationB.toLowerCase());
        if (nA == null || nB == null || nA == nB) return false;
        // Only A's stance toward B is written. B's side, campaigns and the ledger are untouched.
        nA.setDiplomacy(nB.getId(), status);
        data().setDirty();
        return true;
    }

    /** Voluntarily transfers national command to a different member. */
    public static boolean transferLeadership(String nationId, UUID newLeader) {
        if (activeLevel == null) return false;
        Nation nation = data().getNations().get(nationId.toLowerCase());
        // The new leader must be an existing member other than the current leader.
        if (nation == null || !nation.isMember(newLeader) || nation.getLeaderUUID().equals(newLeader)) return false;
        UUID previous = nation.getLeaderUUID();
        nation.setLeaderUUID(newLeader);
        recordGovernanceEvent(nationId, previous, "LEADERSHIP",
                "Transferred national leadership to " + playerName(newLeader));
        announce(nation, "National leadership transferred to " + playerName(newLeader)
                + ". " + playerName(previous) + " now serves as Marshal.");
        data().setDirty(); return true;
    }

    /**
     * Promotes or demotes a subordinate by exactly one canonical rank. All
     * authority, ladder, and probation checks are atomic here so no
     * surface can create a partial hierarchy change.
     */
    public static RankChangeResult changeMemberRank(String nationId, UUID actor, UUID target, boolean promote) {
        if (activeLevel == null) return RankChangeResult.NO_NATION;
        Nation nation = data().getNations().get(nationId.toLowerCase());
        // An actor outside the nation is reported as NO_NATION.
        if (nation == null || nation.getRank(actor) == null) return RankChangeResult.NO_NATION;
        Nation.Rank actorRank = nation.getRank(actor), current = nation.getRank(target);
        if (current == null) return RankChangeResult.NOT_MEMBER;
        // The actor needs MANAGE_RANKS and must outrank the target's current rank.
        if (!actorRank.has(Nation.Permission.MANAGE_RANKS) || !actorRank.outranks(current)) {
            return RankChangeResult.INSUFFICIENT_AUTHORITY;
        }
        // Probation blocks only promotion out of RECRUIT. Demotion stays possible.
        if (promote && current == Nation.Rank.RECRUIT
                && nation.getProbationUntil(target) > System.currentTimeMillis()) {
            return RankChangeResult.PROBATION_ACTIVE;
        }
        Nation.Rank next = promote ? current.promoted() : current.demoted();
        // At the top or bottom of the ladder nothing changes.
        if (next == current) return RankChangeResult.NO_CHANGE;
        // The actor must also outrank the rank the target would reach. Nation.setMemberRank may
        // still refuse, which is reported the same way.
        if (!actorRank.outranks(next) || !nation.setMemberRank(target, next)) {
            return RankChangeResult.INSUFFICIENT_AUTHORITY;
        }
        recordGovernanceEvent(nationId, actor, "HIERARCHY",
                (promote ? "Promoted " : "Demoted ") + playerName(target) + " to " + next.displayName());
        announce(nation, playerName(target) + " is now " + next.displayName() + ".");
        data().setDirty(); return RankChangeResult.SUCCESS;
    }

    /** Adds a member directly, only if the player has no nation yet. */
    public static boolean addMember(String nationId, UUID playerUUID) {
        if (activeLevel == null) return false;
        NationSavedData data = NationSavedData.get(activeLevel);
        Nation nation = data.getNations().get(nationId.toLowerCase());
        // Only players with no nation are added. This bypasses invitations, probation and the
        // ledger.
        if (nation == null || data.getPlayerNations().containsKey(playerUUID)) return false;
        nation.addMember(playerUUID);
        data.getPlayerNations().put(playerUUID, nation.getId());
        data.setDirty(); return true;
    }


    /** Creates an expiring invitation. A player can only hold one invitation per nation. */
    public static InvitationResult createInvitation(String nationId, UUID inviter, UUID playerUUID) {
        if (activeLevel == null) return InvitationResult.NO_NATION;
        NationSavedData data = data();
        Nation nation = data.getNations().get(nationId.toLowerCase(Locale.ROOT));
        // The inviter needs MANAGE_MEMBERS. A missing nation and a missing permission both report
        // NO_NATION.
        if (nation == null || !nation.hasPermission(inviter, Nation.Permission.MANAGE_MEMBERS)) {
            return InvitationResult.NO_NATION;
        }
        if (data.getPlayerNations().containsKey(playerUUID)) return InvitationResult.ALREADY_MEMBER;
        // Expired entries are purged first, so a lapsed invitation does not block a fresh one.
        purgeExpiredInvitations();

        // One key per player and nation pair ("uuid|nationid"), so each nation can hold a single
        // pending invitation for a player.
        String key = invitationKey(playerUUID, nation.getId());
        if (data.getInvitations().containsKey(key)) return InvitationResult.ALREADY_INVITED;

        long now = System.currentTimeMillis();
        // The inviter's name is captured at issue time.
        data.getInvitations().put(key, new NationInvitation(nation.getId(), playerUUID, inviter,
                playerName(inviter), now, now + INVITATION_DURATION_MS));
        recordGovernanceEvent(nationId, inviter, "MEMBERSHIP", "Invited " + playerName(playerUUID));
        data.setDirty(); return InvitationResult.SUCCESS;
    }

    /** Returns a player's active invitations, soonest-expiring first. */
    public static List<NationInvitation> getInvitationsFor(UUID playerUUID) {
        if (activeLevel == null) return List.of();
        purgeExpiredInvitations();
        // Scans every stored invitation for this player's entries.
        return data().getInvitations().values().stream()
                .filter(invitation -> invitation.playerUUID().equals(playerUUID))
                .sorted(Comparator.comparingLong(NationInvitation::expiresAt)).toList();
    }

    /** Atomically accepts an invitation and enters recruit probation. */
    public static InvitationResult acceptInvitation(UUID playerUUID, String nationId) {
        if (activeLevel == null) return InvitationResult.NO_NATION;
        NationSavedData data = data();
        // A player who joined elsewhere meanwhile cannot accept.
        if (data.getPlayerNations().containsKey(playerUUID)) return InvitationResult.ALREADY_MEMBER;
        NationInvitation invitation = data.getInvitations().get(invitationKey(playerUUID, nationId));
        if (invitation == null) return InvitationResult.NOT_FOUND;
        // An expired invitation is deleted on access and reported as EXPIRED.
        if (invitation.isExpired(System.currentTimeMillis())) {
            data.getInvitations().remove(invitationKey(playerUUID, nationId));
            data.setDirty(); return InvitationResult.EXPIRED;
        }

        Nation nation = data.getNations().get(invitation.nationId().toLowerCase(Locale.ROOT));
        if (nation == null) return InvitationResult.NO_NATION;
        // Joiners always start as RECRUIT, with a probation deadline ten minutes from now.
        nation.addMember(playerUUID, Nation.Rank.RECRUIT);
        nation.setProbationUntil(playerUUID, System.currentTimeMillis() + RECRUIT_PROBATION_MS);
        data.getPlayerNations().put(playerUUID, nation.getId());
        // Once the player has joined, every other invitation addressed to them is dropped.
        data.getInvitations().entrySet().removeIf(entry -> entry.getValue().playerUUID().equals(playerUUID));
        recordGovernanceEvent(nation.getId(), playerUUID, "MEMBERSHIP", "Joined as a Recruit");
        announce(nation, playerName(playerUUID) + " joined the nation as a Recruit.");
        data.setDirty(); return InvitationResult.SUCCESS;
    }

    /** Declines a pending invitation. Returns true only if one existed for the player. */
    public static boolean declineInvitation(UUID playerUUID, String nationId) {
        if (activeLevel == null) return false;
        boolean removed = data().getInvitations().remove(invitationKey(playerUUID, nationId)) != null;
        // The if governs only setDirty. The removal result is returned either way.
        if (removed) data().setDirty(); return removed;
    }

    /** Removes a member from the nation. The Leader cannot be kicked. */
    public static boolean kickMember(String nationId, UUID playerUUID) {
        // A null actor records the removal as done by "National Command".
        return kickMember(nationId, null, playerUUID);
    }

    /** Revokes a member through either voluntary resignation or permitted administration. */
    public static boolean kickMember(String nationId, UUID actor, UUID playerUUID) {
        if (activeLevel == null) return false;
        NationSavedData data = NationSavedData.get(activeLevel);
        Nation nation = data.getNations().get(nationId.toLowerCase());
        // Non-members and the leader cannot be removed. Beyond this, the method checks no
        // authority, and the actor only shapes the ledger wording.
        if (nation == null || !nation.isMember(playerUUID) || nation.getLeaderUUID().equals(playerUUID))
            return false;
        String removedName = playerName(playerUUID);
        nation.removeMember(playerUUID);
        data.getPlayerNations().remove(playerUUID);
        recordGovernanceEvent(nationId, actor, "MEMBERSHIP",
                removedName + (actor != null && actor.equals(playerUUID) ? " left the nation" : " was removed"));
        announce(nation, removedName + " is no longer a member of the nation.");
        data.setDirty(); return true;
    }

    /** Designates a member as the nation's emergency successor. */
    public static SuccessorResult designateSuccessor(String nationId, UUID actor, UUID target) {
        if (activeLevel == null) return SuccessorResult.NO_NATION;
        Nation nation = data().getNations().get(nationId.toLowerCase(Locale.ROOT));
        if (nation == null) return SuccessorResult.NO_NATION;
        // Only the current leader may designate a successor.
        if (!nation.getLeaderUUID().equals(actor)) return SuccessorResult.NOT_LEADER;
        if (!nation.isMember(target)) return SuccessorResult.NOT_MEMBER;
        // Self-designation is refused, as is any target Nation.setSuccessorUUID rejects.
        if (target.equals(actor) || !nation.setSuccessorUUID(target)) return SuccessorResult.INVALID_TARGET;
        recordGovernanceEvent(nationId, actor, "SUCCESSION", "Designated " + playerName(target) + " as successor");
        announce(nation, playerName(target) + " has been designated emergency successor.");
        data().setDirty(); return SuccessorResult.SUCCESS;
    }

    /** Records member activity. */
    public static void touchMember(UUID playerUUID) {
        getNationForPlayer(playerUUID).ifPresent(nation -> {
            // This last-active time is what checkAutomaticSuccession compares against the
            // inactivity limit.
            nation.setLastActive(playerUUID, System.currentTimeMillis());
            data().setDirty();
        });
    }

    /** Automatically installs an inactive leader's designated successor on login. */
    public static boolean checkAutomaticSuccession(UUID loggingInPlayer) {
        Nation nation = getNationForPlayer(loggingInPlayer).orElse(null);
        // Only the designated successor's own login can trigger the transfer.
        if (nation == null || !loggingInPlayer.equals(nation.getSuccessorUUID())) return false;
        // An online leader or recent recorded leader activity cancels the emergency transfer.
        if (activeLevel.getServer().getPlayerList().getPlayer(nation.getLeaderUUID()) != null) return false;
        long lastLeaderActivity = nation.getLastActive(nation.getLeaderUUID());
        // A leader with no recorded activity (0 or less) is never replaced. Otherwise, for
        // example, a leader last active 31 days ago exceeds the 30-day limit and the successor
        // takes over.
        if (lastLeaderActivity <= 0L
                || System.currentTimeMillis() - lastLeaderActivity < LEADER_INACTIVITY_MS) return false;

        UUID previous = nation.getLeaderUUID();
        nation.setLeaderUUID(loggingInPlayer);
        recordGovernanceEvent(nation.getId(), loggingInPlayer, "SUCCESSION",
                "Assumed leadership after 30 days of leader inactivity (previous: "
                        + playerName(previous) + ")");
        announce(nation, playerName(loggingInPlayer)
                + " assumed national leadership under the emergency succession charter.");
        data().setDirty(); return true;
    }

    /** Appends a durable entry to the permanent national governance ledger. */
    public static void recordGovernanceEvent(String nationId, UUID actor, String category, String detail) {
        if (activeLevel == null || nationId == null) return;
        Nation nation = data().getNations().get(nationId.toLowerCase(Locale.ROOT));
        if (nation == null) return;
        nation.addGovernanceEvent(new GovernanceEvent(System.currentTimeMillis(), category,
                actor == null ? "National Command" : playerName(actor), detail));
        data().setDirty();
    }


    /**
     * Adds a national operations alert. A deduplication key suppresses a repeat
     * of an active notice within the cooldown instead of spamming.
     */
    public static boolean raiseAlert(String nationId, NationalAlert.Severity severity, String category,
                                     String title, String detail, String dimension, BlockPos position,
                                     String deduplicationKey, long cooldownMillis) {
        if (activeLevel == null || nationId == null || nationId.isBlank()) return false;
        Nation nation = data().getNations().get(nationId.toLowerCase(Locale.ROOT));
        if (nation == null) return false;
        long now = System.currentTimeMillis();
        // A null key becomes empty, which disables deduplication.
        String key = deduplicationKey == null ? "" : deduplicationKey;
        // An active alert with the same key younger than the cooldown suppresses this one. With a
        // 5,000 ms cooldown, a repeat 3 s later is dropped and one 6 s later is added. A zero
        // cooldown allows repeats.
        if (!key.isEmpty() && cooldownMillis > 0L && nation.getNationalAlerts().stream()
                .anyMatch(candidate -> candidate.isActive() && key.equals(candidate.deduplicationKey())
                        && now - candidate.timestamp() < cooldownMillis)) {
            return false;
        }

        // A null position is stored as the origin, and the alert then has no province.
        BlockPos alertPos = position == null ? BlockPos.ZERO : position;
        // The province is found from the horizontal position, and only when a dimension is given.
        String provinceId = position == null || dimension == null || dimension.isEmpty() ? "" :
                nation.getProvinceAt(dimension, alertPos.getX(), alertPos.getZ())
                        .map(NationProvince::getId).orElse("");
        // Each null argument is given a default: INFO severity, "GENERAL" category, a generic
        // title, and empty detail and dimension.
        NationalAlert alert = new NationalAlert(UUID.randomUUID().toString(), now, now,
                severity == null ? NationalAlert.Severity.INFO : severity, NationalAlert.Status.NEW,
                provinceId, category == null ? "GENERAL" : category, title == null ? "National update" : title,
                detail == null ? "" : detail, dimension == null ? "" : dimension, alertPos.getX(), alertPos.getY(),
                alertPos.getZ(), key);
        nation.addNationalAlert(alert);
        data().setDirty();

        // The comparison uses enum declaration order, so every severity declared after WARNING is
        // included.
        if (alert.severity().ordinal() >= NationalAlert.Severity.WARNING.ordinal()) {
            // Warnings and above are also sent to chat for online members entitled to receive them.
            ChatFormatting color = alert.severity() == NationalAlert.Severity.CRITICAL ?
                    ChatFormatting.RED : ChatFormatting.GOLD;
            Component message = Component.literal("[NATIONAL ALERT] ")
                    .withStyle(color, ChatFormatting.BOLD)
                    .append(Component.literal(alert.title() + " - " + alert.detail()).withStyle(color));
            // Only online members who pass shouldReceiveImmediateAlert get the chat echo.
            for (ServerPlayer player : activeLevel.getServer().getPlayerList().getPlayers()) {
                if (nation.isMember(player.getUUID())
                        && shouldReceiveImmediateAlert(nation, player.getUUID(), alert)) {
                    player.displayClientMessage(message, false);
                }
            }
        }
        // Clients are synced for every stored alert, whether or not it was echoed to chat.
        NationSync.syncNation(activeLevel.getServer(), nation.getId());
        return true;
    }

    public static boolean markAlertsRead(UUID playerUUID) {
        Nation nation = getNationForPlayer(playerUUID).orElse(null);
        if (nation == null) return false;
        // The read marker is a per-player timestamp. No client sync is sent here.
        nation.markAlertsRead(playerUUID, System.currentTimeMillis());
        data().setDirty();
        return true;
    }

    public static boolean setAlertStatus(String nationId, String alertId, NationalAlert.Status status) {
        Nation nation = getNation(nationId).orElse(null);
        // No permission check happens here. manageAlert is the permission-checked entry point.
        if (nation == null || alertId == null || status == null
                || !nation.updateNationalAlertStatus(alertId, status, System.currentTimeMillis())) return false;
        data().setDirty();
        NationSync.syncNation(activeLevel.getServer(), nation.getId());
        return true;
    }

    /**
     * Permission-checked operational control over an alert.
     * Status vocabulary is deliberately small: only terminal alert states are
     * accepted through this action.
     */
    public static boolean manageAlert(UUID actor, String alertId, NationalAlert.Status status) {
        Nation nation = getNationForPlayer(actor).orElse(null);
        if (nation == null) return false;
        NationalAlert alert = nation.getNationalAlert(alertId).orElse(null);
        // Only the terminal statuses RESOLVED and DISMISSED are accepted.
        if (alert == null
                || (status != NationalAlert.Status.RESOLVED && status != NationalAlert.Status.DISMISSED))
            return false;
        if (!canManageAlert(nation, actor, alert)) return false;
        // Alerts that are no longer active cannot be changed again.
        if (!alert.isActive()) return false;
        boolean changed = setAlertStatus(nation.getId(), alertId, status);
        if (changed) recordGovernanceEvent(nation.getId(), actor, "OPERATIONS",
                status.name() + " alert: " + alert.title());
        return changed;
    }

    /** Converts a national alert into the next tactical operation for a squad. */
    public static boolean respondToAlert(UUID actor, String alertId, int squad) {
        Nation nation = getNationForPlayer(actor).orElse(null);
        if (nation == null) return false;
        NationalAlert alert = nation.getNationalAlert(alertId).orElse(null);
        // Only active alerts with a location can become orders.
        if (alert == null || !alert.isActive() || !alert.hasLocation()) return false;
        if (!canManageAlert(nation, actor, alert)) return false;

        // The squad is clamped to 0..3, where 0 means all squads. For example, 7 becomes 3 and −1
        // becomes 0.
        int assignedSquad = Math.max(0, Math.min(3, squad));
        // LOGISTICS alerts produce a CONVOY, OCCUPATION alerts an ATTACK, and every other category
        // a DEFEND order.
        TacticalOrder.OrderType responseType = "LOGISTICS".equals(alert.category())
                ? TacticalOrder.OrderType.CONVOY : "OCCUPATION".equals(alert.category())
                ? TacticalOrder.OrderType.ATTACK : TacticalOrder.OrderType.DEFEND;
        TacticalOrder order = new TacticalOrder(UUID.randomUUID(), responseType, alert.dimension(),
                new BlockPos(alert.blockX(), alert.blockY(), alert.blockZ()), assignedSquad, actor,
                System.currentTimeMillis());
        // The order is issued first. If it is refused, the alert keeps its status.
        if (!issueTacticalOrder(nation.getId(), order)) return false;
        nation.updateNationalAlertStatus(alert.id(), NationalAlert.Status.RESPONDING, System.currentTimeMillis());
        recordGovernanceEvent(nation.getId(), actor, "OPERATIONS",
                "Issued " + responseType.name() + " response for "
                        + (assignedSquad == 0 ? "all squads" : "Squad " + (char)('A' + assignedSquad - 1))
                        + " at " + alert.title());
        data().setDirty();
        NationSync.syncNation(activeLevel.getServer(), nation.getId());
        return true;
    }

    /**
     * Alert ownership is hierarchical. National command may manage every
     * notice; a province's Governor manages its alerts, and other members with
     * tactical authority are withheld from provinces that have a Governor.
     */
    public static boolean canManageAlert(Nation nation, UUID actor, NationalAlert alert) {
        if (nation == null || actor == null || alert == null || !nation.isMember(actor)) return false;
        Nation.Rank rank = nation.getRank(actor);
        // Leaders and Marshals manage every alert.
        if (rank == Nation.Rank.LEADER || rank == Nation.Rank.MARSHAL) return true;
        if (!alert.provinceId().isEmpty()) {
            NationProvince province = nation.getProvince(alert.provinceId()).orElse(null);
            // A province's Governor manages that province's alerts.
            if (province != null && actor.equals(province.getGovernorUUID())) return true;
            // TACTICAL_ORDERS suffices only when the province is missing or has no Governor. A
            // governed province refuses every other member.
            return province == null || province.getGovernorUUID() == null
                    ? rank != null && rank.has(Nation.Permission.TACTICAL_ORDERS) : false;
        }
        // Alerts without a province need TACTICAL_ORDERS.
        return rank != null && rank.has(Nation.Permission.TACTICAL_ORDERS);
    }

    private static boolean shouldReceiveImmediateAlert(Nation nation, UUID member, NationalAlert alert) {
        Nation.Rank rank = nation.getRank(member);
        // This mirrors canManageAlert, except that the fallback threshold is OFFICER authority
        // rather than a permission.
        if (rank == Nation.Rank.LEADER || rank == Nation.Rank.MARSHAL) return true;
        if (!alert.provinceId().isEmpty()) {
            NationProvince province = nation.getProvince(alert.provinceId()).orElse(null);
            if (province != null && member.equals(province.getGovernorUUID())) return true;
            // In a governed province, only command ranks and the Governor receive the chat echo.
            return province == null || province.getGovernorUUID() == null
                    ? rank != null && rank.authority() >= Nation.Rank.OFFICER.authority() : false;
        }
        return rank != null && rank.authority() >= Nation.Rank.OFFICER.authority();
    }

    /** Closes active notices once the underlying condition has been answered. */
    public static boolean resolveAlertByDeduplicationKey(String nationId, String deduplicationKey) {
        Nation nation = getNation(nationId).orElse(null);
        if (nation == null || deduplicationKey == null || deduplicationKey.isEmpty()) return false;
        boolean changed = false;
        long now = System.currentTimeMillis();
        // Iterates over a copy, so status updates cannot disturb the loop.
        for (NationalAlert alert : new ArrayList<>(nation.getNationalAlerts())) {
            if (alert.isActive() && deduplicationKey.equals(alert.deduplicationKey())) {
                // Every active alert with the key is resolved, and changed records whether any
                // update took effect.
                changed |= nation.updateNationalAlertStatus(alert.id(), NationalAlert.Status.RESOLVED, now);
            }
        }
        if (changed) {
            data().setDirty();
            // Save and sync only when something actually changed.
            NationSync.syncNation(activeLevel.getServer(), nation.getId());
        }
        return changed;
    }

    // ── Escape valves and fallout ───────────────────────────────────────────────────────────────

    /** Permanently removes a nation with its members, claims, campaigns, orders and invitations. */
    public static boolean disbandNation(String nationId) {
        if (activeLevel == null) return false;
        NationSavedData data = NationSavedData.get(activeLevel);
        // The nation is removed first, so the loop below visits only the remaining nations.
        Nation nation = data.getNations().remove(nationId.toLowerCase());
        if (nation == null) return false;
        for (Nation remaining : data.getNations().values()) {
            // Others' wars with the removed nation revert to NEUTRAL.
            if (remaining.getDiplomacy(nation.getId()) == Nation.DiplomacyStatus.AT_WAR) {
                remaining.setDiplomacy(nation.getId(), Nation.DiplomacyStatus.NEUTRAL);
            }
            for (NationProvince province : remaining.getProvinces().values()) {
                // Provinces the removed nation occupied get their centre claim back and their
                // occupation alert resolved.
                if (nation.getId().equals(province.getOccupyingNationId())) {
                    restoreProvinceCenterClaim(data, remaining, province);
                    province.clearOccupation();
                    resolveAlertByDeduplicationKey(remaining.getId(), "province_occupied:" + province.getId());
                }
            }
        }
        for (UUID member : nation.getMembers()) {
            // Former members become unaffiliated, free to found or join again.
            data.getPlayerNations().remove(member);
        }
        // remove(key, value) deletes only index entries that still point to this nation.
        for (String claim : new HashSet<>(nation.getClaimedChunks())) {
            data.getChunkClaims().remove(claim, nation.getId());
        }
        // Campaigns are dropped whether active or finished, which also clears any ceasefire
        // record.
        data.getWarCampaigns().entrySet().removeIf(entry -> entry.getValue().involves(nation.getId()));
        data.getTacticalOrders().remove(nation.getId());
        // Invitations are matched case-insensitively on nation id.
        data.getInvitations().entrySet().removeIf(entry ->
                entry.getValue().nationId().equalsIgnoreCase(nation.getId()));
        data.setDirty();
        return true;
    }

    /** Unlocks an entry in the research tree. */
    public static boolean unlockResearch(String nationId, String techId) {
        if (activeLevel == null) return false;
        NationSavedData data = NationSavedData.get(activeLevel);
        Nation nation = data.getNations().get(nationId.toLowerCase());
        // Already-researched entries are refused, and nothing is charged here.
        if (nation == null || nation.hasResearched(techId)) return false;
        nation.unlockResearch(techId);
        data.setDirty();
        return true;
    }

    /**
     * Consumes funds only after every prerequisite has been satisfied. Missing
     * scrap is always reported before missing fragments.
     */
    public static boolean tryUnlockResearch(ServerPlayer player, Nation nation, ResearchNode node,
                                            LargeStackItemHandler inventory) {
        if (activeLevel == null) return false;
        // Stored research ids are strings, so they are parsed to compare with the node's parent
        // ids.
        java.util.Set<ResourceLocation> completed = nation.getUnlockedResearch().stream()
                .map(ResourceLocation::parse).collect(java.util.stream.Collectors.toSet());
        // Prerequisites are checked before duplicates and costs.
        if (!completed.containsAll(node.parentNodeIds())) {
            player.displayClientMessage(Component.translatable("chat.kingdoms.research_missing_prereq"), true);
            return false;
        }
        if (nation.hasResearched(node.id().toString())) {
            player.displayClientMessage(Component.translatable("chat.kingdoms.research_already_unlocked"), true);
            return false;
        }
        // Validate the entire payment before removing any resource. This makes
        // insufficient scrap or fragments side-effect free.
        int scrap = Math.max(0, (int) (node.scrapCost()
                * (Config.researchScrapCostMultiplier / 100.0)));
        int fragments = Math.max(1, (int) (node.techFragmentCost()
                * (Config.researchFragmentCostMultiplier / 100.0)));
        // Slot 0's amount is compared with the scrap cost and slot 1's with the fragment cost.
        if (inventory.getAmount(0) < scrap) {
            player.displayClientMessage(Component.translatable("chat.kingdoms.research_need_scrap", scrap), true);
            return false;
        }
        if (inventory.getAmount(1) < fragments) {
            player.displayClientMessage(Component.translatable("chat.kingdoms.research_need_fragments", fragments), true);
            return false;
        }
        // Resources are removed only after both checks pass.
        inventory.removeItem(ModItems.SCRAP.get(), scrap);
        inventory.removeItem(ModItems.TECH_FRAGMENT.get(), fragments);
        return unlockResearch(nation.getId(), node.id().toString());
    }

    // ── War campaigns, command, score, ceasefire, and capital victory ────────────────────────────

    /** Returns the unique campaign for an unordered nation pair. */
    public static Optional<WarCampaign> getCampaign(String nationA, String nationB) {
        if (activeLevel == null || nationA == null || nationB == null) return Optional.empty();
        // campaignKey makes the order of the two ids irrelevant.
        return Optional.ofNullable(data().getWarCampaigns().get(campaignKey(nationA, nationB)));
    }

    /** Gets the canonical order queue for one nation. */
    public static List<TacticalOrder> getTacticalOrders(String nationId) {
        if (activeLevel == null || nationId == null) return List.of();
        // Returns an immutable snapshot. Changes go through issueTacticalOrder and
        // clearTacticalOrder.
        return List.copyOf(data().getTacticalOrders().getOrDefault(nationId.toLowerCase(Locale.ROOT), List.of()));
    }

    /**
     * Inserts a target order. Repeated commands at the same place replace the
     * matching entry instead of accumulating duplicates.
     */
    public static boolean issueTacticalOrder(String nationId, TacticalOrder order) {
        if (activeLevel == null || nationId == null || order == null) return false;
        Nation nation = data().getNations().get(nationId.toLowerCase(Locale.ROOT));
        if (nation == null) return false;
        // The list is created on first use under the nation's stored id.
        List<TacticalOrder> orders = data().getTacticalOrders().computeIfAbsent(nation.getId(), ignored -> new ArrayList<>());
        // MOUNT and CONVOY replace any same-type order for the squad in the dimension, wherever
        // its target is.
        boolean replacesSquadDirective = order.type() == TacticalOrder.OrderType.MOUNT
                || order.type() == TacticalOrder.OrderType.CONVOY;
        // Other types replace only within a 3D squared distance of 64 (8 blocks). A DEFEND at
        // (0,64,0) is replaced by one at (5,64,5), squared distance 50, but not by one at
        // (6,64,6), squared distance 72.
        orders.removeIf(existing -> existing.dimension().equals(order.dimension())
                && existing.type() == order.type() && existing.squad() == order.squad()
                && (replacesSquadDirective || existing.target().distSqr(order.target()) <= 64.0));
        // The queue is capped at 24 entries, and the oldest is dropped to make room.
        if (orders.size() >= 24) orders.removeFirst();
        orders.add(order);
        data().setDirty();
        return true;
    }

    /** Removes the nearest matching order after its tactical target is revoked. */
    public static boolean clearTacticalOrder(String nationId, String dimension, BlockPos target, int radius) {
        if (activeLevel == null || nationId == null || target == null) return false;
        List<TacticalOrder> orders = data().getTacticalOrders().get(nationId.toLowerCase(Locale.ROOT));
        if (orders == null) return false;
        // Picks the order in the dimension with the smallest horizontal distance inside the
        // radius. A radius of 4 allows a squared distance up to 16.
        TacticalOrder nearest = orders.stream()
                .filter(order -> order.dimension().equals(dimension))
                .filter(order -> horizontalDistanceSqr(order.target(), target) <= radius * radius)
                .min(Comparator.comparingDouble(order -> horizontalDistanceSqr(order.target(), target)))
                .orElse(null);
        if (nearest == null) return false;
        orders.remove(nearest);
        // Empty queues are removed so the map holds only nations with orders.
        if (orders.isEmpty()) data().getTacticalOrders().remove(nationId.toLowerCase(Locale.ROOT));
        data().setDirty();
        return true;
    }

    /** Picks the squad's order, weighing distance from the unit against order priority. */
    public static Optional<TacticalOrder> findPreferredTacticalOrder(String nationId, String dimension, BlockPos from, int squad) {
        // Orders for squad 0 apply to every squad. The score is the horizontal squared distance
        // plus a negative priority. A RETREAT 120 blocks away scores 14,400 − 16,384 = −1,984 and
        // beats a PATROL 10 blocks away (100). A DEFEND 10 blocks away (−1,948) beats an ATTACK 50
        // blocks away (−1,596).
        return getTacticalOrders(nationId).stream()
                .filter(order -> order.dimension().equals(dimension))
                .filter(order -> order.squad() == 0 || order.squad() == squad)
                .min(Comparator.comparingDouble(order -> horizontalDistanceSqr(order.target(), from)
                        + tacticalPriority(order.type())));
    }

    /** Finds the nearest attack objective within an autonomous engagement range. */
    public static Optional<TacticalOrder> findNearestAttackOrder(String nationId, String dimension, BlockPos from, int radius) {
        // Any squad's ATTACK order counts, and the nearest within the radius wins.
        return getTacticalOrders(nationId).stream()
                .filter(order -> order.type() == TacticalOrder.OrderType.ATTACK)
                .filter(order -> order.dimension().equals(dimension))
                .filter(order -> horizontalDistanceSqr(order.target(), from) <= radius * radius)
                .min(Comparator.comparingDouble(order -> horizontalDistanceSqr(order.target(), from)));
    }

    private static int tacticalPriority(TacticalOrder.OrderType type) {
        // The offsets are in squared blocks: −16,384 equals 128² and −4,096 equals 64², so a
        // higher-priority order can be that much farther away and still win.
        return switch (type) {
            case RETREAT -> -16_384;
            case MOUNT -> -8_192;
            case ATTACK -> -4_096;
            case CONVOY -> -3_072;
            case DEFEND -> -2_048;
            case RALLY -> -1_024;
            case PATROL -> 0;
        };
    }

    private static double horizontalDistanceSqr(BlockPos a, BlockPos b) {
        // Height is ignored, so orders on different levels at the same X/Z count as coincident.
        double dx = a.getX() - b.getX(), dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    /** Returns the active campaign involving the nation, if one exists. */
    public static Optional<WarCampaign> getActiveCampaignForNation(String nationId) {
        if (activeLevel == null || nationId == null) return Optional.empty();
        // declareWar refuses a second active campaign for a nation, so this normally finds at most
        // one.
        return data().getWarCampaigns().values().stream().filter(WarCampaign::isActive)
                .filter(campaign -> campaign.involves(nationId)).findFirst();
    }

    /** Adds war score only to an active opponent. */
    public static boolean recordWarScore(String attackerId, String defenderId, int amount) {
        WarCampaign campaign = getCampaign(attackerId, defenderId).orElse(null);
        // Only positive amounts count, and they are credited to attackerId.
        if (campaign == null || !campaign.isActive() || amount <= 0) return false;
        campaign.addScore(attackerId, amount);
        data().setDirty(); return true;
    }

    public static boolean canSiegeCapital(String attackerId, String defenderId) {
        WarCampaign campaign = getCampaign(attackerId, defenderId).orElse(null);
        // The threshold is inclusive: with a victory score of 100, a score of exactly 100 allows
        // the siege.
        return campaign != null && campaign.isActive()
                && campaign.getScore(attackerId) >= Config.warVictoryScore;
    }

    /**
     * Adopts the Command Center's chunk as the national capital when the nation
     * has none yet. Returns whether that chunk is the capital.
     */
    public static boolean ensureCapitalForCommandCenter(String nationId, String dimension,
                                                        int chunkX, int chunkZ, UUID actor) {
        Nation nation = getNation(nationId).orElse(null);
        if (nation == null) return false;
        // Only a nation without a capital adopts this chunk.
        if (!nation.hasCapital()) {
            nation.setCapital(dimension, chunkX, chunkZ);
            // The claim result is ignored, so the capital is set even when another nation holds
            // the chunk.
            claimChunkForCommandCenter(nationId, dimension, chunkX, chunkZ);
            recordGovernanceEvent(nationId, actor, "CAPITAL",
                    "Adopted Command Center at chunk " + chunkX + ", " + chunkZ
                            + " as the national capital");
            data().setDirty();
        }
        // When the nation already had a capital, this reports whether that capital is this chunk.
        return nation.isCapital(dimension, chunkX, chunkZ);
    }

    public static String provinceId(String dimension, int chunkX, int chunkZ) {
        // Ids use '@' between dimension and chunk coordinates, for example
        // "minecraft:overworld@3,-2", unlike the ':' used in claim keys.
        return dimension + "@" + chunkX + "," + chunkZ;
    }

    /** Creates or refreshes a province command anchor. */
    public static NationProvince ensureProvinceForCommandCenter(
            String nationId, String dimension, BlockPos center, int radiusChunks,
            boolean capital, UUID actor) {
        Nation nation = getNation(nationId).orElse(null);
        if (nation == null || dimension == null || center == null) return null;
        // >> 4 turns block coordinates into chunk coordinates, rounding toward negative: x = 37
        // gives 2, x = −1 gives −1.
        String id = provinceId(dimension, center.getX() >> 4, center.getZ() >> 4);
        // A province id may belong to only one nation. Another nation's province at this centre
        // blocks creation.
        boolean reservedByAnotherNation = data().getNations().values().stream()
                .filter(other -> !other.getId().equals(nation.getId()))
                .anyMatch(other -> other.getProvince(id).isPresent());
        if (reservedByAnotherNation) return null;
        NationProvince province = nation.getProvince(id).orElse(null);
        if (province == null) {
            // A new province is named by count. A nation with two provinces names the next one
            // "Province 3".
            String name = capital ? "Capital Province"
                    : "Province " + (nation.getProvinces().size() + 1);
            province = new NationProvince(id, name, dimension,
                    center.getX(), center.getY(), center.getZ(), radiusChunks, capital, true);
            nation.addProvince(province);
            // Alerts that had no province are attached to the new province.
            nation.routeUnassignedAlertsToProvince(province);
            recordGovernanceEvent(nationId, actor, "PROVINCE",
                    "Established " + name + " at chunk "
                            + (center.getX() >> 4) + ", " + (center.getZ() >> 4));
            data().setDirty();
            return province;
        }

        // An anchor is refreshed when it is coming back online, becoming a capital, moving, or
        // changing radius.
        boolean changed = !province.isCommandCenterActive()
                || (capital && !province.isCapital())
                || province.getCenterX() != center.getX()
                || province.getCenterY() != center.getY()
                || province.getCenterZ() != center.getZ()
                || province.getRadiusChunks() != radiusChunks;
        if (changed) {
            province.updateAnchor(center.getX(), center.getY(), center.getZ(), radiusChunks, capital);
            data().setDirty();
        }
        // Route any alerts without a province to this one.
        if (nation.routeUnassignedAlertsToProvince(province) > 0) data().setDirty();
        return province;
    }

    /** Detects province-centre conflicts before block placement to avoid orphan anchors. */
    public static boolean canEstablishCommandCenterAnchor(String nationId, String dimension, BlockPos center) {
        if (activeLevel == null || nationId == null || dimension == null || center == null) return false;
        String id = provinceId(dimension, center.getX() >> 4, center.getZ() >> 4);
        // The same cross-nation check as ensureProvinceForCommandCenter, without changes. The
        // caller's own province may be re-anchored.
        return data().getNations().values().stream()
                .filter(other -> !other.getId().equalsIgnoreCase(nationId))
                .noneMatch(other -> other.getProvince(id).isPresent());
    }

    /**
     * Marks a province's command center offline but preserves the province when
     * the center block is removed or broken. Active garrison orders are cancelled explicitly.
     */
    public static boolean markProvinceCommandCenterOffline(String nationId, String dimension, BlockPos center) {
        Nation nation = getNation(nationId).orElse(null);
        if (nation == null) return false;
        String id = provinceId(dimension, center.getX() >> 4, center.getZ() >> 4);
        NationProvince province = nation.getProvince(id).orElse(null);
        // Unknown or already offline provinces return false, so repeated removals are harmless.
        if (province == null || !province.isCommandCenterActive()) return false;
        // Garrison orders for all squads are cancelled and the deployment is stood down before the
        // centre is marked offline.
        clearProvinceGarrisonOrders(nation.getId(), province, 0);
        province.setGarrisonDeployment(false, province.getLastGarrisonOrderAt());
        province.setCommandCenterActive(false);
        data().setDirty();
        return true;
    }

    /** Resolves the administrative owner of a horizontal position. */
    public static Optional<NationProvince> findProvince(
            String nationId, String dimension, int blockX, int blockZ) {
        // Nation.getProvinceAt resolves the position, so this can return a province other than the
        // one centred on the chunk.
        return getNation(nationId).flatMap(nation -> nation.getProvinceAt(dimension, blockX, blockZ));
    }

    /** Shared live-command-center and occupation predicate. */
    public static boolean isProvinceCommandOperational(String nationId, String dimension, BlockPos center) {
        if (nationId == null || dimension == null || center == null) return false;
        String id = provinceId(dimension, center.getX() >> 4, center.getZ() >> 4);
        return getNation(nationId).flatMap(nation -> nation.getProvince(id))
                .map(province -> province.isCommandCenterActive() && !province.isOccupied())
                .orElse(false);
    }

    /** Assigns or clears a province Governor using the canonical subordinate model. */
    public static ProvinceResult assignGovernor(String nationId, UUID actor, String provinceId, UUID governor) {
        Nation nation = getNation(nationId).orElse(null);
        if (nation == null) return ProvinceResult.NO_NATION;
        // Only the leader may appoint or vacate a Governor.
        if (!nation.getLeaderUUID().equals(actor)) return ProvinceResult.NOT_LEADER;
        NationProvince province = nation.getProvince(provinceId).orElse(null);
        if (province == null) return ProvinceResult.NOT_FOUND;
        // A null governor vacates the post. Otherwise the person must be a member of at least
        // OFFICER authority.
        if (governor != null && !nation.isMember(governor)) return ProvinceResult.NOT_MEMBER;
        if (governor != null && nation.getRank(governor).authority() < Nation.Rank.OFFICER.authority()) {
            return ProvinceResult.RANK_TOO_LOW;
        }
        province.setGovernorUUID(governor);
        recordGovernanceEvent(nationId, actor, "PROVINCE", governor == null
                ? "Vacated the governorship of " + province.getName()
                : "Appointed " + playerName(governor) + " Governor of " + province.getName());
        data().setDirty();
        return ProvinceResult.SUCCESS;
    }

    /** Renames a province for its Leader or assigned Governor. */
    public static ProvinceResult renameProvince(String nationId, UUID actor, String provinceId, String requestedName) {
        Nation nation = getNation(nationId).orElse(null);
        if (nation == null) return ProvinceResult.NO_NATION;
        NationProvince province = nation.getProvince(provinceId).orElse(null);
        if (province == null) return ProvinceResult.NOT_FOUND;
        // Allowed for the leader or this province's Governor. Anyone else gets NOT_LEADER.
        if (!nation.getLeaderUUID().equals(actor) && !nation.isGovernor(actor, provinceId)) {
            return ProvinceResult.NOT_LEADER;
        }
        String name = requestedName == null ? "" : requestedName.trim();
        // Names are 3 to 24 characters after trimming, with the same character rules as nation
        // names.
        if (name.length() < 3 || name.length() > 24
                || !name.matches("[A-Za-z0-9][A-Za-z0-9 _'\\-]*")) return ProvinceResult.INVALID_NAME;
        province.setName(name);
        recordGovernanceEvent(nationId, actor, "PROVINCE", "Renamed province to " + name);
        data().setDirty();
        return ProvinceResult.SUCCESS;
    }

    /** Determines who may manage a particular province's garrison. */
    public static boolean canManageProvinceGarrison(Nation nation, UUID actor, NationProvince province) {
        if (nation == null || actor == null || province == null || !nation.isMember(actor)) return false;
        Nation.Rank rank = nation.getRank(actor);
        // Leaders, Marshals and the province's own Governor qualify.
        return rank == Nation.Rank.LEADER || rank == Nation.Rank.MARSHAL
                || actor.equals(province.getGovernorUUID());
    }

    /**
     * Toggles one squad's continuous assignment to a province. A squad may
     * belong to only one province; Marshal/Leader may deliberately transfer it.
     */
    public static GarrisonResult toggleProvinceGarrisonSquad(String nationId, UUID actor, String provinceId, int squad) {
        Nation nation = getNation(nationId).orElse(null);
        if (nation == null) return GarrisonResult.NO_NATION;
        NationProvince province = nation.getProvince(provinceId).orElse(null);
        if (province == null) return GarrisonResult.NOT_FOUND;
        if (!canManageProvinceGarrison(nation, actor, province)) return GarrisonResult.NOT_AUTHORIZED;
        // Only squads 1 to 3 can be garrisoned. Squad 0 is the "all squads" value in orders.
        if (squad < 1 || squad > 3) return GarrisonResult.INVALID_SQUAD;

        // Toggling an assigned squad releases it, and toggling a free squad assigns it.
        boolean assigning = !province.hasGarrisonSquad(squad);
        Nation.Rank rank = nation.getRank(actor);
        if (assigning) {
            // A squad serves one province at a time. A Leader or Marshal transfer strips it and
            // its orders from the other province and stands that garrison down.
            for (NationProvince other : nation.getProvinces().values()) {
                if (other != province && other.hasGarrisonSquad(squad)) {
                    if (rank != Nation.Rank.LEADER && rank != Nation.Rank.MARSHAL) {
                        return GarrisonResult.ASSIGNED_ELSEWHERE;
                    }
                    clearProvinceGarrisonOrders(nation.getId(), other, squad);
                    other.setGarrisonSquad(squad, false);
                    other.setGarrisonDeployment(false, other.getLastGarrisonOrderAt());
                }
            }
        }
        // This squad's garrison orders at this centre are removed either way.
        clearProvinceGarrisonOrders(nation.getId(), province, squad);
        province.setGarrisonSquad(squad, assigning);
        // Any change stands the garrison down, so deployProvinceGarrison must run again to issue
        // fresh orders.
        province.setGarrisonDeployment(false, province.getLastGarrisonOrderAt());
        recordGovernanceEvent(nationId, actor, "GARRISON",
                (assigning ? "Assigned Squad " : "Released Squad ")
                        + (char) ('A' + squad - 1) + (assigning ? " to " : " from ") + province.getName());
        data().setDirty();
        return GarrisonResult.SUCCESS;
    }

    /** Sets a province garrison's posture and stands the garrison down. */
    public static GarrisonResult setProvinceGarrisonPosture(String nationId, UUID actor, String provinceId,
                                                            NationProvince.GarrisonPosture posture) {
        Nation nation = getNation(nationId).orElse(null);
        if (nation == null) return GarrisonResult.NO_NATION;
        NationProvince province = nation.getProvince(provinceId).orElse(null);
        if (province == null) return GarrisonResult.NOT_FOUND;
        if (!canManageProvinceGarrison(nation, actor, province)) return GarrisonResult.NOT_AUTHORIZED;
        // Orders for all squads are cleared, so the old posture's orders do not persist.
        clearProvinceGarrisonOrders(nation.getId(), province, 0);
        province.setGarrisonPosture(posture);
        province.setGarrisonDeployment(false, province.getLastGarrisonOrderAt());
        recordGovernanceEvent(nationId, actor, "GARRISON",
                "Set " + province.getName() + " garrison posture to " + province.getGarrisonPosture().name());
        data().setDirty();
        return GarrisonResult.SUCCESS;
    }

    /**
     * Materialises a permanent assignment as ordinary persisted TacticalOrder
     * records.
     */
    public static GarrisonResult deployProvinceGarrison(String nationId, UUID actor, String provinceId) {
        Nation nation = getNation(nationId).orElse(null);
        if (nation == null) return GarrisonResult.NO_NATION;
        NationProvince province = nation.getProvince(provinceId).orElse(null);
        if (province == null) return GarrisonResult.NOT_FOUND;
        if (!canManageProvinceGarrison(nation, actor, province)) return GarrisonResult.NOT_AUTHORIZED;
        // Occupation is checked before the command centre, and both before the squad mask.
        if (province.isOccupied()) return GarrisonResult.PROVINCE_OCCUPIED;
        if (!province.isCommandCenterActive()) return GarrisonResult.NO_COMMAND_CENTER;
        // A mask of 0 means no squad is assigned.
        if (province.getGarrisonSquadMask() == 0) return GarrisonResult.NO_SQUADS;

        BlockPos center = new BlockPos(province.getCenterX(), province.getCenterY(), province.getCenterZ());
        // The old orders are cleared first, so redeploying does not stack duplicates.
        clearProvinceGarrisonOrders(nation.getId(), province, 0);
        // PATROL posture issues PATROL orders, and every other posture issues DEFEND.
        TacticalOrder.OrderType directive = province.getGarrisonPosture()
                == NationProvince.GarrisonPosture.PATROL ? TacticalOrder.OrderType.PATROL
                : TacticalOrder.OrderType.DEFEND;
        long now = System.currentTimeMillis();
        // Each assigned squad gets a MOUNT order and then the posture order, both aimed at the
        // province centre.
        for (int squad = 1; squad <= 3; squad++) {
            if (!province.hasGarrisonSquad(squad)) continue;
            issueTacticalOrder(nation.getId(), new TacticalOrder(UUID.randomUUID(),
                    TacticalOrder.OrderType.MOUNT, province.getDimension(), center, squad, actor, now));
            issueTacticalOrder(nation.getId(), new TacticalOrder(UUID.randomUUID(),
                    directive, province.getDimension(), center, squad, actor, now));
        }
        province.setGarrisonDeployment(true, now);
        recordGovernanceEvent(nationId, actor, "GARRISON",
                "Deployed " + province.getName() + " garrison under " + directive.name() + " orders");
        data().setDirty();
        return GarrisonResult.SUCCESS;
    }

    /** Removes the province's garrison order set. */
    public static GarrisonResult standDownProvinceGarrison(String nationId, UUID actor, String provinceId) {
        Nation nation = getNation(nationId).orElse(null);
        if (nation == null) return GarrisonResult.NO_NATION;
        NationProvince province = nation.getProvince(provinceId).orElse(null);
        if (province == null) return GarrisonResult.NOT_FOUND;
        if (!canManageProvinceGarrison(nation, actor, province)) return GarrisonResult.NOT_AUTHORIZED;
        clearProvinceGarrisonOrders(nation.getId(), province, 0);
        province.setGarrisonDeployment(false, province.getLastGarrisonOrderAt());
        recordGovernanceEvent(nationId, actor, "GARRISON",
                "Stood down the mobile garrison of " + province.getName());
        data().setDirty();
        return GarrisonResult.SUCCESS;
    }

    private static void clearProvinceGarrisonOrders(String nationId, NationProvince province, int squad) {
        // This does not flag saving itself. Every caller calls setDirty afterwards.
        if (activeLevel == null || nationId == null || province == null) return;
        List<TacticalOrder> orders = data().getTacticalOrders().get(nationId.toLowerCase(Locale.ROOT));
        if (orders == null) return;
        BlockPos center = new BlockPos(province.getCenterX(), province.getCenterY(), province.getCenterZ());
        // Only MOUNT, DEFEND and PATROL orders aimed exactly at the centre are removed, for the
        // given squad or for any squad when squad is 0. Other order types stay.
        orders.removeIf(order -> order.dimension().equals(province.getDimension())
                && order.target().equals(center)
                && (squad == 0 || order.squad() == squad)
                && (order.type() == TacticalOrder.OrderType.MOUNT
                        || order.type() == TacticalOrder.OrderType.DEFEND
                        || order.type() == TacticalOrder.OrderType.PATROL));
        if (orders.isEmpty()) data().getTacticalOrders().remove(nationId.toLowerCase(Locale.ROOT));
    }

    public static boolean isCapitalChunk(String nationId, String dimension, int chunkX, int chunkZ) {
        // Unknown nations report false.
        return getNation(nationId).map(nation -> nation.isCapital(dimension, chunkX, chunkZ)).orElse(false);
    }

    /** Declares immediate surrender through the same canonical terminal war path. */
    public static boolean surrender(String loserId, String winnerId) {
        WarCampaign campaign = getCampaign(loserId, winnerId).orElse(null);
        // Only an active campaign can be surrendered. The winner is recorded as winnerId.
        if (campaign == null || !campaign.isActive()) return false;
        resolveCampaign(campaign, winnerId, "chat.kingdoms.war_surrendered");
        return true;
    }

    /** Resolves the war when a qualified winner besieges the loser's capital. */
    public static boolean resolveCapitalVictory(String winnerId, String loserId) {
        // The winner must have reached the victory score in an active campaign.
        if (!canSiegeCapital(winnerId, loserId)) return false;
        WarCampaign campaign = getCampaign(winnerId, loserId).orElse(null);
        if (campaign == null) return false;
        resolveCampaign(campaign, winnerId, "chat.kingdoms.war_capital_fallen");
        return true;
    }

    /** Restores neutrality, returns occupied province centers, and starts the ceasefire. */
    private static void resolveCampaign(WarCampaign campaign, String winnerId, String messageKey) {
        // Campaign ids are used directly as map keys. If either nation no longer exists, nothing
        // is resolved.
        Nation nationA = data().getNations().get(campaign.getNationA());
        Nation nationB = data().getNations().get(campaign.getNationB());
        if (nationA == null || nationB == null) return;
        nationA.setDiplomacy(nationB.getId(), Nation.DiplomacyStatus.NEUTRAL);
        nationB.setDiplomacy(nationA.getId(), Nation.DiplomacyStatus.NEUTRAL);
        // Occupied province centres are returned in both directions before the ceasefire starts.
        clearCampaignOccupations(nationA, nationB);
        // For example, 60 ceasefire minutes gives 3,600,000 ms. The long literal keeps the product
        // in long arithmetic.
        long ceasefireUntil = System.currentTimeMillis() + Config.postWarCeasefireMinutes * 60_000L;
        campaign.resolve(winnerId, ceasefireUntil);
        recordGovernanceEvent(nationA.getId(), null, "DIPLOMACY",
                "Campaign ended with " + nationB.getName()
                        + (winnerId == null || winnerId.isEmpty() ? " by peace" : " by victory"));
        recordGovernanceEvent(nationB.getId(), null, "DIPLOMACY",
                "Campaign ended with " + nationA.getName()
                        + (winnerId == null || winnerId.isEmpty() ? " by peace" : " by victory"));
        data().setDirty();

        // The winner's display name falls back to the raw id if that nation is gone.
        String winnerName = winnerId == null || winnerId.isEmpty() ? ""
                : getNation(winnerId).map(Nation::getName).orElse(winnerId);
        // The translation receives both nation names, the winner's name (empty after a peace) and
        // the ceasefire length in minutes.
        Component message = Component.translatable(messageKey, nationA.getName(), nationB.getName(),
                winnerName, Config.postWarCeasefireMinutes);
        for (ServerPlayer player : activeLevel.getServer().getPlayerList().getPlayers()) {
            String playerNation = getNationForPlayer(player.getUUID()).map(Nation::getId).orElse("");
            if (campaign.involves(playerNation)) player.displayClientMessage(message, false);
        }
        // Every client is resynced, since diplomacy and claims changed for both nations.
        NationSync.syncAll(activeLevel.getServer());
    }


    private static void clearCampaignOccupations(Nation nationA, Nation nationB) {
        NationSavedData savedData = data();
        clearOccupationsHeldBy(savedData, nationA, nationB.getId());
        clearOccupationsHeldBy(savedData, nationB, nationA.getId());
    }

    private static void clearOccupationsHeldBy(NationSavedData savedData, Nation legalOwner, String occupierId) {
        for (NationProvince province : legalOwner.getProvinces().values()) {
            // Only provinces held by this particular opponent are restored.
            if (!occupierId.equals(province.getOccupyingNationId())) continue;
            restoreProvinceCenterClaim(savedData, legalOwner, province);
            province.clearOccupation();
            resolveAlertByDeduplicationKey(legalOwner.getId(), "province_occupied:" + province.getId());
            // Both sides' occupation alerts are closed as each province returns.
            resolveAlertByDeduplicationKey(occupierId, "province_secured:" + legalOwner.getId() + ":" + province.getId());
            recordGovernanceEvent(legalOwner.getId(), null, "CEASEFIRE",
                    "Restored legal control of " + province.getName() + " command sector");
        }
    }

    private static void restoreProvinceCenterClaim(NationSavedData savedData, Nation legalOwner, NationProvince province) {
        // The centre's block coordinates are converted to the chunk holding the province's claim.
        int chunkX = province.getCenterX() >> 4;
        int chunkZ = province.getCenterZ() >> 4;
        String claimKey = province.getDimension() + ":" + chunkX + "," + chunkZ;
        String currentOwnerId = savedData.getChunkClaims().get(claimKey);
        // The current holder is removed from its claim set before the legal owner's claim is
        // restored.
        if (currentOwnerId != null && !currentOwnerId.equals(legalOwner.getId())) {
            Nation currentOwner = savedData.getNations().get(currentOwnerId);
            if (currentOwner != null) currentOwner.unclaimChunk(province.getDimension(), chunkX, chunkZ);
        }
        legalOwner.claimChunk(province.getDimension(), chunkX, chunkZ);
        // The index entry is overwritten. Callers flag saving afterwards.
        savedData.getChunkClaims().put(claimKey, legalOwner.getId());
    }

    public static String campaignKey(String nationA, String nationB) {
        String a = nationA.toLowerCase(Locale.ROOT), b = nationB.toLowerCase(Locale.ROOT);
        // Ids are lowercased and sorted, so ("Vale", "ashford") and ("ashford", "Vale") both give
        // "ashford|vale".
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }

    private static String invitationKey(UUID playerUUID, String nationId) {
        // Gives one key per player and nation, for example "<uuid>|vale".
        return playerUUID + "|" + nationId.toLowerCase(Locale.ROOT);
    }

    private static void purgeExpiredInvitations() {
        if (activeLevel == null) return;
        boolean changed = data().getInvitations().entrySet()
                .removeIf(entry -> entry.getValue().isExpired(System.currentTimeMillis()));
        if (changed) data().setDirty();
    }

    private static String playerName(UUID playerUUID) {
        // A null UUID, or no bound level, gives the same label as a system actor.
        if (playerUUID == null || activeLevel == null) return "National Command";
        ServerPlayer online = activeLevel.getServer().getPlayerList().getPlayer(playerUUID);
        if (online != null) return online.getGameProfile().getName();
        // Falls back from an online player to the profile cache, then to the first 8 characters of
        // the UUID string.
        return activeLevel.getServer().getProfileCache().get(playerUUID)
                .map(GameProfile::getName).orElse(playerUUID.toString().substring(0, 8));
    }

    private static boolean hasItem(ServerPlayer player, net.minecraft.world.item.Item item) {
        // Checks every slot the inventory container reports.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(item)) return true;
        }
        return false;
    }

    private static boolean consumeOne(ServerPlayer player, net.minecraft.world.item.Item item) {
        // Creative players succeed without losing an item, matching the charter exemption in
        // foundNationFromCharter.
        if (player.getAbilities().instabuild) return true;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                // Only one item is removed, from the first matching stack. setChanged marks the
                // inventory as modified.
                stack.shrink(1);
                player.getInventory().setChanged();
                return true;
            }
        }
        return false;
    }

    private static void announce(Nation nation, String text) {
        if (nation == null || activeLevel == null) return;
        // Messages are prefixed with the nation's display name, as in "[Vale] text".
        Component message = Component.literal("[" + nation.getName() + "] " + text);
        for (ServerPlayer player : activeLevel.getServer().getPlayerList().getPlayers()) {
            if (nation.isMember(player.getUUID())) player.displayClientMessage(message, false);
        }
    }

    private static NationSavedData data() {
        // The saved data is fetched on each call and needs activeLevel to be set.
        return NationSavedData.get(activeLevel);
    }

    private static String sanitizeId(String name) {
        // Lowercases and trims, then replaces each character outside a–z, 0–9 and underscore with
        // '_'. "O'Neil-Keep" becomes "o_neil_keep".
        return name.toLowerCase(Locale.ROOT).trim().replaceAll("[^a-z0-9_]", "_");
    }
}
