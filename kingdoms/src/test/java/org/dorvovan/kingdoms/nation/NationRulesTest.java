/*
 * Exercises the rules behind the /nation commands by calling NationManager, Nation and
 * NationSavedData directly on one game shared by every test in the class. The game starts once
 * with six players before the tests and closes after all of them, so nations, claims and saved
 * data carry over between tests. Each test founds its nations through found, which names each one
 * from the count field, and disbands them at its end. data fetches the saved nation data from the
 * overworld, and player looks up a joined player by name.
 */
package org.dorvovan.kingdoms.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.nation.Nation.Rank;
import org.dorvovan.kingdoms.nation.NationManager.InvitationResult;
import org.dorvovan.kingdoms.nation.NationManager.RankChangeResult;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** The rules the /nation jobs rest on, through NationManager and NationSavedData on a started server. */
class NationRulesTest {
    /**
     * Dimension id used for every claim in these tests.
     */
    static final String DIM = "minecraft:overworld";
    /**
     * Static, so the game started once in start can use it; JUnit then gives the whole class a
     * single directory.
     */
    @TempDir
    static Path run;
    static Game game;
    /**
     * Bumped before each name is built, so the first nation founded is Nation1.
     */
    static int count;

    @BeforeAll
    static void start() {
        game = Game.start(run, "Alice", "Bob", "Carol", "Dave", "Erin", "Finn");
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    static ServerPlayer player(String name) {
        return Launcher.server().getPlayerList().getPlayerByName(name);
    }

    static NationSavedData data() {
        return NationSavedData.get(Launcher.server().overworld());
    }

    /** A new nation led by the named player (a nation left by a failed test is disbanded first). */
    static Nation found(String leader) {
        // A player already in a nation cannot create another, so a nation left behind by a test
        // that failed before its disband is removed first.
        NationManager.getNationForPlayer(player(leader).getUUID()).ifPresent(n -> NationManager.disbandNation(n.getId()));
        String name = "Nation" + ++count;
        assertTrue(NationManager.createNation(name, 0, player(leader)));
        return NationManager.getNation(name).orElseThrow();
    }

    @Test
    void namesNeedTheLengthAndTheCharacters() {
        // Three and 32 characters are the bounds; apostrophes, hyphens, digits, spaces and
        // underscores pass inside a name, and the spaces around " Iron_Crown " do not make it
        // fail.
        for (String good : new String[] {"abc", "x".repeat(32), "O'Neil-Land 2", " Iron_Crown "}) {
            assertTrue(NationManager.isValidNationName(good), good);
        }
        // A name may not begin with an underscore or a hyphen; a name of spaces alone fails, as do
        // a $ and lengths of 2 or 33.
        for (String bad : new String[] {"ab", "x".repeat(33), "Bad$Name", "_lead", "-dash", "   "}) {
            assertFalse(NationManager.isValidNationName(bad), bad);
        }
        // createNation applies the same name rule itself, not only the command.
        assertFalse(NationManager.createNation("Bad$Name", 0, player("Finn")));
    }

    @Test
    void aChunkHasOneOwnerAndTheCapitalStays() {
        Nation a = found("Alice"), b = found("Bob");
        assertTrue(NationManager.claimChunk(a.getId(), DIM, 50, 50));
        // A second claim of a chunk fails even for its owner, and another nation can neither claim
        // it nor unclaim it.
        assertFalse(NationManager.claimChunk(a.getId(), DIM, 50, 50));
        assertFalse(NationManager.claimChunk(b.getId(), DIM, 50, 50));
        assertFalse(NationManager.unclaimChunk(b.getId(), DIM, 50, 50));
        assertTrue(NationManager.claimChunk(a.getId(), DIM, 51, 50));
        a.setCapital(DIM, 51, 50);
        // Once a chunk is the capital, its own nation cannot unclaim it.
        assertFalse(NationManager.unclaimChunk(a.getId(), DIM, 51, 50));
        assertTrue(NationManager.unclaimChunk(a.getId(), DIM, 50, 50));
        // An unclaimed chunk is free for another nation.
        assertTrue(NationManager.claimChunk(b.getId(), DIM, 50, 50));
        assertEquals(b.getId(), NationManager.getNationOwnerOfChunk(DIM, 50, 50).orElseThrow());
        NationManager.disbandNation(a.getId());
        NationManager.disbandNation(b.getId());
        // Disbanding frees the nation's chunks; even the capital chunk 51, 50 has no owner
        // afterwards.
        assertTrue(NationManager.getNationOwnerOfChunk(DIM, 51, 50).isEmpty());
    }

    @Test
    void ranksMoveOneStepAndOnlyBelowTheActor() {
        Nation nation = found("Carol");
        // Carol leads, and the other four ranks go to random UUIDs that belong to no joined
        // player, which addMember accepts.
        UUID leader = player("Carol").getUUID(), marshal = UUID.randomUUID(), officer = UUID.randomUUID(),
                soldier = UUID.randomUUID(), recruit = UUID.randomUUID();
        nation.addMember(marshal, Rank.MARSHAL);
        nation.addMember(officer, Rank.OFFICER);
        nation.addMember(soldier, Rank.SOLDIER);
        nation.addMember(recruit, Rank.RECRUIT);
        String id = nation.getId();
        // An Officer may not promote even a Recruit, a Marshal may not lift an Officer to the
        // Marshal's own rank, and a Marshal may not demote the leader.
        assertEquals(RankChangeResult.INSUFFICIENT_AUTHORITY, NationManager.changeMemberRank(id, officer, recruit, true));
        assertEquals(RankChangeResult.INSUFFICIENT_AUTHORITY, NationManager.changeMemberRank(id, marshal, officer, true));
        assertEquals(RankChangeResult.INSUFFICIENT_AUTHORITY, NationManager.changeMemberRank(id, marshal, leader, false));
        // Marshal is the highest rank a promote reaches and Recruit the lowest a demote reaches,
        // so both calls report NO_CHANGE rather than passing those ends.
        assertEquals(RankChangeResult.NO_CHANGE, NationManager.changeMemberRank(id, leader, marshal, true));
        assertEquals(RankChangeResult.NO_CHANGE, NationManager.changeMemberRank(id, leader, recruit, false));
        assertEquals(RankChangeResult.NOT_MEMBER, NationManager.changeMemberRank(id, leader, UUID.randomUUID(), true));
        // A change moves one step: a Marshal lifts a Soldier to Officer, and the leader drops the
        // Marshal to Officer.
        assertEquals(RankChangeResult.SUCCESS, NationManager.changeMemberRank(id, marshal, soldier, true));
        assertEquals(Rank.OFFICER, nation.getRank(soldier));
        assertEquals(RankChangeResult.SUCCESS, NationManager.changeMemberRank(id, leader, marshal, false));
        assertEquals(Rank.OFFICER, nation.getRank(marshal));
        // canManageMember holds for a target of lower rank and never for oneself; the Officer may
        // manage the Recruit even though promoting it failed above.
        assertTrue(NationManager.canManageMember(nation, officer, recruit));
        assertFalse(NationManager.canManageMember(nation, officer, marshal));
        assertFalse(NationManager.canManageMember(nation, recruit, recruit));
        // The leader cannot be kicked.
        assertFalse(NationManager.kickMember(id, leader));
        NationManager.disbandNation(id);
    }

    @Test
    void invitationsLastFifteenMinutesAndRecruitsServeProbation() {
        Nation nation = found("Dave");
        UUID dave = player("Dave").getUUID(), erin = player("Erin").getUUID(), recruit = UUID.randomUUID();
        nation.addMember(recruit);
        assertEquals(InvitationResult.NO_NATION, NationManager.createInvitation(nation.getId(), recruit, erin));
        assertEquals(InvitationResult.ALREADY_MEMBER, NationManager.createInvitation(nation.getId(), dave, dave));
        assertEquals(InvitationResult.SUCCESS, NationManager.createInvitation(nation.getId(), dave, erin));
        // A pending invitation for the same player and nation blocks a second one with
        // ALREADY_INVITED.
        assertEquals(InvitationResult.ALREADY_INVITED, NationManager.createInvitation(nation.getId(), dave, erin));
        NationInvitation invitation = NationManager.getInvitationsFor(erin).getFirst();
        // Invitations run 15 minutes, 15 × 60,000 = 900,000 ms from createdAt to expiresAt.
        assertEquals(15 * 60_000L, invitation.expiresAt() - invitation.createdAt());
        String key = erin + "|" + nation.getId();
        // Invitations are keyed by invitee UUID and nation id joined with |; replacing the entry
        // with one that expired a millisecond ago makes it stale.
        data().getInvitations().put(key, new NationInvitation(nation.getId(), erin, dave, "Dave", 0L, System.currentTimeMillis() - 1));
        assertEquals(InvitationResult.EXPIRED, NationManager.acceptInvitation(erin, nation.getId()));
        // Accepting the expired invitation reports EXPIRED and removes it, so the second attempt
        // finds nothing.
        assertEquals(InvitationResult.NOT_FOUND, NationManager.acceptInvitation(erin, nation.getId()));

        NationManager.createInvitation(nation.getId(), dave, erin);
        long before = System.currentTimeMillis();
        assertEquals(InvitationResult.SUCCESS, NationManager.acceptInvitation(erin, nation.getId()));
        assertEquals(Rank.RECRUIT, nation.getRank(erin));
        // Joining starts a probation of at least RECRUIT_PROBATION_MS, counted from the moment
        // before the accept.
        assertTrue(nation.getProbationUntil(erin) >= before + NationManager.RECRUIT_PROBATION_MS);
        assertEquals(RankChangeResult.PROBATION_ACTIVE, NationManager.changeMemberRank(nation.getId(), dave, erin, true));
        nation.setProbationUntil(erin, before);
        // Moving the end back to before, now past, lets the promotion through, and the successful
        // promotion clears probation to 0.
        assertEquals(RankChangeResult.SUCCESS, NationManager.changeMemberRank(nation.getId(), dave, erin, true));
        assertEquals(0L, nation.getProbationUntil(erin));
        NationManager.disbandNation(nation.getId());
    }

    @Test
    void warNeedsCooldownNoCampaignAndNoCeasefire() {
        Nation a = found("Alice"), b = found("Bob"), c = found("Carol");
        // A nation cannot declare war on itself.
        assertFalse(NationManager.declareWar(a.getId(), a.getId()));
        assertTrue(NationManager.declareWar(a.getId(), b.getId()));
        // Zeroing both last declarations takes the cooldown out of the next two refusals: a third
        // nation cannot declare on b during b's war, and a cannot declare that war twice.
        a.setLastWarDeclaration(0L);
        b.setLastWarDeclaration(0L);
        assertFalse(NationManager.declareWar(c.getId(), b.getId()));
        assertFalse(NationManager.declareWar(a.getId(), b.getId()));
        // An offer repeated by the same side is still OFFERED; only the other side's make-peace
        // accepts, and once the peace is accepted a further one fails.
        assertEquals(NationManager.PeaceResult.OFFERED, NationManager.makePeace(a.getId(), b.getId()));
        assertEquals(NationManager.PeaceResult.OFFERED, NationManager.makePeace(a.getId(), b.getId()));
        assertEquals(NationManager.PeaceResult.ACCEPTED, NationManager.makePeace(b.getId(), a.getId()));
        assertEquals(NationManager.PeaceResult.FAILED, NationManager.makePeace(b.getId(), a.getId()));
        // The declaration cooldown lies between one and five minutes: a declaration 60 seconds ago
        // blocks a new war, while one 300,001 ms ago does not, as the war on c shows.
        a.setLastWarDeclaration(System.currentTimeMillis() - 60_000L);
        assertFalse(NationManager.declareWar(a.getId(), c.getId()));
        a.setLastWarDeclaration(System.currentTimeMillis() - 300_001L);
        // With the cooldown past, war on b is still refused, because the peace accepted above
        // holds a ceasefire.
        assertFalse(NationManager.declareWar(a.getId(), b.getId()));
        assertTrue(NationManager.declareWar(a.getId(), c.getId()));
        // A surrender by c ends that war with a recorded as the winner.
        assertTrue(NationManager.surrender(c.getId(), a.getId()));
        assertEquals(a.getId(), NationManager.getCampaign(a.getId(), c.getId()).orElseThrow().getWinner());
        // The a–b campaign is resolved with an empty winner and a time one millisecond past, and
        // a's last declaration is zeroed, after which b's declaration on a succeeds.
        NationManager.getCampaign(a.getId(), b.getId()).orElseThrow().resolve("", System.currentTimeMillis() - 1);
        a.setLastWarDeclaration(0L);
        assertTrue(NationManager.declareWar(b.getId(), a.getId()));
        // Disbanding a removes its campaign with b and returns b to neutral diplomacy and
        // peacetime.
        NationManager.disbandNation(a.getId());
        assertTrue(NationManager.getCampaign(a.getId(), b.getId()).isEmpty());
        assertEquals(Nation.DiplomacyStatus.NEUTRAL, b.getDiplomacy(a.getId()));
        assertEquals(Nation.AlertLevel.PEACETIME, b.getAlertLevel());
        NationManager.disbandNation(b.getId());
        NationManager.disbandNation(c.getId());
    }

    @Test
    void theSuccessorTakesOverOnlyAfterThirtyDaysAway() {
        Nation nation = found("Finn");
        UUID finn = player("Finn").getUUID(), heir = player("Erin").getUUID(), other = UUID.randomUUID();
        nation.addMember(heir);
        nation.addMember(other);
        NationSavedData saved = data();
        saved.getPlayerNations().put(heir, nation.getId());
        saved.getPlayerNations().put(other, nation.getId());
        // away lies one second beyond LEADER_INACTIVITY_MS before now.
        long away = System.currentTimeMillis() - NationManager.LEADER_INACTIVITY_MS - 1000L;
        nation.setLastActive(finn, away);
        assertEquals(NationManager.SuccessorResult.INVALID_TARGET, NationManager.designateSuccessor(nation.getId(), finn, finn));
        assertEquals(NationManager.SuccessorResult.NOT_LEADER, NationManager.designateSuccessor(nation.getId(), heir, other));
        assertFalse(NationManager.checkAutomaticSuccession(heir));
        NationManager.designateSuccessor(nation.getId(), finn, heir);
        // Another member cannot take over, nor can the named heir while Finn is still logged in.
        assertFalse(NationManager.checkAutomaticSuccession(other));
        assertFalse(NationManager.checkAutomaticSuccession(heir));
        Launcher.logout(player("Finn"));
        // Neither a last-active of 0 nor one 60 seconds inside the limit (away plus 61 seconds)
        // allows the takeover.
        for (long last : new long[] {0L, away + 61_000L}) {
            nation.setLastActive(finn, last);
            assertFalse(NationManager.checkAutomaticSuccession(heir));
        }
        nation.setLastActive(finn, away);
        // Only a time past the limit with Finn logged out hands leadership to the heir; the old
        // leader becomes Marshal and the successor slot is cleared.
        assertTrue(NationManager.checkAutomaticSuccession(heir));
        assertEquals(heir, nation.getLeaderUUID());
        assertEquals(Rank.MARSHAL, nation.getRank(finn));
        assertNull(nation.getSuccessorUUID());
        NationManager.disbandNation(nation.getId());
        // Finn logs back in so that later tests in the shared game can still find him with player.
        Launcher.login("Finn", false);
    }

    @Test
    void savedDataComesBackAndMigratesOldEntries() {
        Nation nation = found("Alice");
        UUID alice = player("Alice").getUUID(), bob = player("Bob").getUUID(), old = UUID.randomUUID();
        NationManager.addMember(nation.getId(), bob);
        nation.setMemberRank(bob, Rank.OFFICER);
        nation.setSuccessorUUID(bob);
        NationManager.claimChunk(nation.getId(), DIM, 7, 8);
        nation.setCapital(DIM, 7, 8);
        nation.setDiplomacy("other", Nation.DiplomacyStatus.AT_WAR);
        nation.setLastWarDeclaration(1234L);
        data().getWarCampaigns().put("a|b", new WarCampaign("a", "b", 5L));
        NationManager.createInvitation(nation.getId(), alice, player("Carol").getUUID());
        // The saved tag is edited by hand below to look like older saves before it is loaded back.
        CompoundTag tag = data().save(new CompoundTag(), null);

        CompoundTag saved = tag.getList("Nations", 10).getCompound(0);
        // A member written as a bare UUID string, with no rank, loads back as a Soldier and is
        // also put into the player-to-nation map.
        saved.getList("Members", 8).add(StringTag.valueOf(old.toString()));
        CompoundTag partner = new CompoundTag();
        partner.putString("Target", "ally");
        // TRADE_PARTNER is a status name that loads as SUPPLY_PACT.
        partner.putString("Status", "TRADE_PARTNER");
        saved.getList("Diplomacy", 10).add(partner);
        // A campaign with an unknown status loads as active.
        tag.getList("WarCampaigns", 10).getCompound(0).putString("Status", "UNKNOWN");
        ListTag invitations = tag.getList("Invitations", 10);
        // One added invitation expired at 1 ms and the other names a nation gone that does not
        // exist; both are dropped, leaving only Carol's.
        invitations.add(new NationInvitation(nation.getId(), old, alice, "Alice", 0L, 1L).save());
        invitations.add(new NationInvitation("gone", old, alice, "Alice", 0L, Long.MAX_VALUE).save());

        NationSavedData loaded = NationSavedData.load(tag, null);
        Nation back = loaded.getNations().get(nation.getId());
        assertEquals(Rank.LEADER, back.getRank(alice));
        assertEquals(Rank.OFFICER, back.getRank(bob));
        assertEquals(Rank.SOLDIER, back.getRank(old));
        assertEquals(nation.getId(), loaded.getPlayerNations().get(old));
        assertEquals(bob, back.getSuccessorUUID());
        assertTrue(back.isCapital(DIM, 7, 8));
        // Claims are keyed as dimension:x,z, here minecraft:overworld:7,8.
        assertEquals(nation.getId(), loaded.getChunkClaims().get(DIM + ":7,8"));
        assertEquals(Nation.DiplomacyStatus.SUPPLY_PACT, back.getDiplomacy("ally"));
        assertEquals(Nation.DiplomacyStatus.AT_WAR, back.getDiplomacy("other"));
        assertEquals(Nation.AlertLevel.WARTIME, back.getAlertLevel(), "the supply pact read after the war keeps it");
        assertEquals(1234L, back.getLastWarDeclaration());
        assertTrue(loaded.getWarCampaigns().get("a|b").isActive());
        assertEquals(1, loaded.getInvitations().size());
        assertEquals(nation.getLastActive(alice), back.getLastActive(alice));
        // The campaign put into the live data and the nation are removed so that later tests in
        // the shared game start without them.
        data().getWarCampaigns().remove("a|b");
        NationManager.disbandNation(nation.getId());
    }
}
