/*
 * Decodes an action name and a free-form target string sent by a client, then runs the matching
 * nation operation on the server thread. Each branch calls NationManager, shows the outcome on the
 * player's action bar, and uses NationSync to refresh whichever clients' nation views changed. The
 * player's nation is looked up once before the dispatch, and branches that need a nation or a
 * permission check it themselves. Several actions pack two values into the target string,
 * separated by '|'. An action string that matches no case does nothing and sends no reply.
 */
package org.dorvovan.kingdoms.network;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.NationSync;

/**
 * The action selects the branch in handle. targetData changes meaning by action: an identifier
 * passed straight to NationManager, a player name, a member UUID, a province or alert identifier,
 * or a "first|second" pair split by the branch.
 */
public record C2SNationActionPayload(String action, String targetData) implements CustomPacketPayload {
    public static final Type<C2SNationActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kingdoms", "nation_action"));
    /**
     * Wire layout is action then targetData, both UTF-8 strings in that order. Client and server
     * must use the same order, or the fields decode swapped.
     */
    public static final StreamCodec<ByteBuf, C2SNationActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            C2SNationActionPayload::action,
            ByteBufCodecs.STRING_UTF8,
            C2SNationActionPayload::targetData,
            C2SNationActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Packets are handled off the main thread. enqueueWork moves the body onto the server thread,
     * so NationManager state and player objects are only touched there. Senders that are not
     * server players are ignored.
     */
    public static void handle(C2SNationActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // This is read before any branch changes membership. Branches that join or leave a
                // nation do not reuse it afterwards.
                Optional<Nation> playerNationOpt = NationManager.getNationForPlayer(player.getUUID());

                switch (payload.action()) {
                    case "sync" -> NationSync.syncToClient(player);
                    case "create_nation" -> {
                        // No nation is created here. The client is only told to use the charter
                        // screen and resynced, so any stale founding state on its side is
                        // replaced.
                        player.displayClientMessage(Component.literal("Nation founding now uses the Royal Charter GUI."), true);
                        NationSync.syncToClient(player);
                    }
                    case "declare_war" -> {
                        // Having no nation fails the same test as lacking DIPLOMACY, so both cases
                        // get the same refusal message.
                        if (playerNationOpt.isPresent() && playerNationOpt.get().hasPermission(player.getUUID(), Nation.Permission.DIPLOMACY)) {
                            boolean declared = NationManager.declareWar(playerNationOpt.get().getId(), payload.targetData());
                            if (declared) {
                                // Every online player is resynced only when the war was actually
                                // declared. A refused declaration changes nothing to broadcast.
                                NationSync.syncAll(player.server);
                            }
                            player.displayClientMessage(Component.literal(declared
                                    ? "War declared against " + payload.targetData()
                                    : "Could not declare war. Target missing or on cooldown."), true);
                        } else {
                            player.displayClientMessage(Component.literal("Only your nation leader may declare war."), true);
                        }
                    }
                    case "make_peace" -> {
                        if (playerNationOpt.isPresent() && playerNationOpt.get().hasPermission(player.getUUID(), Nation.Permission.DIPLOMACY)) {
                            var result = NationManager.makePeace(playerNationOpt.get().getId(), payload.targetData());
                            // This switch has no default, so it must list every makePeace result.
                            // Adding a new result constant will stop this from compiling until it
                            // is handled here.
                            player.displayClientMessage(Component.literal(switch (result) {
                                case OFFERED -> "Peace offer sent.";
                                case ACCEPTED -> "Peace accepted. The campaign has ended.";
                                case FAILED -> "No active campaign exists with that nation.";
                            }), true);
                            // Unlike declare_war, this broadcasts even on FAILED.
                            NationSync.syncAll(player.server);
                        } else {
                            player.displayClientMessage(Component.literal("Only your nation leader may negotiate peace."), true);
                        }
                    }
                    case "surrender" -> {
                        if (playerNationOpt.isPresent() && playerNationOpt.get().hasPermission(player.getUUID(), Nation.Permission.DIPLOMACY)) {
                            boolean surrendered = NationManager.surrender(playerNationOpt.get().getId(), payload.targetData());
                            player.displayClientMessage(Component.literal(surrendered ? "Your nation surrendered." : "No active campaign exists with that nation."), true);
                            NationSync.syncAll(player.server);
                        } else {
                            player.displayClientMessage(Component.literal("Only your nation leader may surrender."), true);
                        }
                    }
                    case "claim_chunk" -> {
                        if (playerNationOpt.isPresent() && playerNationOpt.get().hasPermission(player.getUUID(), Nation.Permission.MANAGE_TERRITORY)) {
                            // The claim always targets the chunk the player is standing in;
                            // targetData is not used by this branch.
                            ChunkPos pos = player.chunkPosition();
                            boolean claimed = NationManager.claimChunk(
                                    playerNationOpt.get().getId(),
                                    player.level().dimension().location().toString(),
                                    pos.x,
                                    pos.z
                            );
                            if (claimed) {
                                // On success only the claiming player's client is refreshed, not
                                // the whole nation.
                                NationSync.syncToClient(player);
                            }
                            player.displayClientMessage(Component.literal(claimed ? "Chunk claimed!" : "Could not claim this chunk."), true);
                        } else {
                            player.displayClientMessage(Component.literal("Officer rank or higher is required to claim territory."), true);
                        }
                    }
                    case "invite_member" -> {
                        Nation nation = playerNationOpt.orElse(null);
                        // The target is found by exact online name after trimming whitespace. An
                        // offline or misspelled name gives null, which is reported only after the
                        // permission check passes.
                        ServerPlayer target = player.server.getPlayerList().getPlayerByName(payload.targetData().trim());
                        if (nation == null || !nation.hasPermission(player.getUUID(), Nation.Permission.MANAGE_MEMBERS)) {
                            message(player, "Officer rank or higher is required to send invitations.");
                        } else if (target == null) {
                            message(player, "That player must be online to receive a dashboard invitation.");
                        } else {
                            var result = NationManager.createInvitation(nation.getId(), player.getUUID(), target.getUUID());
                            message(player, switch (result) {
                                case SUCCESS -> "Invitation sent to " + target.getGameProfile().getName() + ".";
                                case ALREADY_MEMBER -> "That player already belongs to a nation.";
                                case ALREADY_INVITED -> "That invitation is already pending.";
                                // Any InvitationResult not listed above falls to this generic
                                // message.
                                default -> "The invitation could not be sent.";
                            });
                            if (result == NationManager.InvitationResult.SUCCESS) {
                                // Passing false sends this to the chat log instead of the action
                                // bar, so the invitee can still read it later.
                                target.displayClientMessage(Component.literal(nation.getName() + " invited you. Open Nation Command to respond."), false);
                                // The invitee is not yet a member, so syncing the nation would not
                                // reach them; they are refreshed on their own to see the pending
                                // invitation.
                                NationSync.syncToClient(target);
                                NationSync.syncNation(player.server, nation.getId());
                            }
                        }
                    }
                    case "accept_invite" -> {
                        // targetData identifies which invitation to accept and is passed through
                        // unchanged. Every client is resynced afterwards whatever the result.
                        var result = NationManager.acceptInvitation(player.getUUID(), payload.targetData());
                        message(player, switch (result) {
                            case SUCCESS -> "Invitation accepted. You joined as a Recruit.";
                            case ALREADY_MEMBER -> "You already belong to a nation.";
                            case EXPIRED -> "That invitation expired.";
                            default -> "That invitation is no longer available.";
                        });
                        NationSync.syncAll(player.server);
                    }
                    case "decline_invite" -> {
                        // Declining changes only this player's pending invitations, so only their
                        // own client is refreshed.
                        boolean declined = NationManager.declineInvitation(player.getUUID(), payload.targetData());
                        message(player, declined ? "Invitation declined." : "That invitation is no longer available.");
                        NationSync.syncToClient(player);
                    }
                    case "promote_member", "demote_member" -> {
                        Nation nation = playerNationOpt.orElse(null);
                        // targetData must be a UUID string. A malformed value becomes null and
                        // gets the same "not found" message as having no nation.
                        java.util.UUID target = parseUuid(payload.targetData());
                        if (nation == null || target == null) {
                            message(player, "That member could not be found.");
                        } else {
                            // One branch serves both actions; the direction comes only from which
                            // action name was sent.
                            boolean promote = payload.action().equals("promote_member");
                            var result = NationManager.changeMemberRank(nation.getId(), player.getUUID(), target, promote);
                            message(player, switch (result) {
                                // The rank is read after the change, so the message shows the
                                // member's new rank.
                                case SUCCESS -> "Member is now " + nation.getRank(target).displayName() + ".";
                                case INSUFFICIENT_AUTHORITY -> "You cannot manage an equal or superior rank.";
                                case PROBATION_ACTIVE -> "That Recruit must complete the 10-minute probation period.";
                                case NO_CHANGE -> "That member is already at the rank limit.";
                                default -> "The rank change failed.";
                            });
                            if (result == NationManager.RankChangeResult.SUCCESS) {
                                NationSync.syncNation(player.server, nation.getId());
                            }
                        }
                    }
                    case "kick_member" -> {
                        Nation nation = playerNationOpt.orElse(null);
                        java.util.UUID target = parseUuid(payload.targetData());
                        // canManageMember is checked before kickMember. A missing nation, a bad
                        // UUID and lack of authority all produce the same message.
                        if (nation == null || target == null || !NationManager.canManageMember(nation, player.getUUID(), target)) {
                            message(player, "You may only remove members ranked below you.");
                        } else {
                            boolean kicked = NationManager.kickMember(nation.getId(), player.getUUID(), target);
                            message(player, kicked ? "Member removed from the nation." : "The member could not be removed.");
                            if (kicked) {
                                NationSync.syncNation(player.server, nation.getId());
                                // The removed player is no longer in the synced nation, so their
                                // client is refreshed on its own. An offline player gives null and
                                // is skipped.
                                ServerPlayer removed = player.server.getPlayerList().getPlayer(target);
                                if (removed != null) NationSync.syncToClient(removed);
                            }
                        }
                    }
                    case "transfer_leadership" -> {
                        Nation nation = playerNationOpt.orElse(null);
                        java.util.UUID target = parseUuid(payload.targetData());
                        // The leader check happens here, because transferLeadership receives only
                        // the nation id and the target, not the requesting player.
                        if (nation == null || target == null || !nation.getLeaderUUID().equals(player.getUUID())) {
                            message(player, "Only the Nation Leader may transfer leadership.");
                        } else {
                            boolean transferred = NationManager.transferLeadership(nation.getId(), target);
                            message(player, transferred
                                    ? "Leadership transferred. You are now a Marshal."
                                    : "Leadership transfer failed.");
                            if (transferred) NationSync.syncNation(player.server, nation.getId());
                        }
                    }
                    case "designate_successor" -> {
                        Nation nation = playerNationOpt.orElse(null);
                        java.util.UUID target = parseUuid(payload.targetData());
                        // A missing nation or a bad UUID is turned into NOT_MEMBER, so one switch
                        // reports every outcome. nation is non-null whenever the result is
                        // SUCCESS, since only designateSuccessor can return it.
                        var result = nation == null || target == null
                                ? NationManager.SuccessorResult.NOT_MEMBER
                                : NationManager.designateSuccessor(nation.getId(), player.getUUID(), target);
                        message(player, switch (result) {
                            case SUCCESS -> "Emergency successor designated.";
                            case NOT_LEADER -> "Only the Nation Leader may designate a successor.";
                            case NOT_MEMBER -> "Choose a member of your nation.";
                            default -> "That successor cannot be designated.";
                        });
                        if (result == NationManager.SuccessorResult.SUCCESS) {
                            NationSync.syncNation(player.server, nation.getId());
                        }
                    }
                    case "assign_governor" -> {
                        Nation nation = playerNationOpt.orElse(null);
                        // Expected form is "provinceId|governorUuid", split at the first '|' only.
                        // An empty second part, as in "north|" giving ["north", ""], sets governor
                        // to null, which asks for the governorship to be vacated.
                        String[] parts = payload.targetData().split("\\|", 2);
                        java.util.UUID governor = parts.length < 2 || parts[1].isEmpty()
                                ? null : parseUuid(parts[1]);
                        // Text with no '|' gives one part and is reported as NO_NATION. NO_NATION
                        // has no case below, so the player sees "Governor appointment failed."
                        var result = nation == null || parts.length < 2
                                ? NationManager.ProvinceResult.NO_NATION
                                : NationManager.assignGovernor(
                                        nation.getId(), player.getUUID(), parts[0], governor);
                        message(player, switch (result) {
                            case SUCCESS -> governor == null
                                    ? "Province governorship vacated."
                                    : "Governor appointed.";
                            case NOT_LEADER -> "Only the Nation Leader may appoint Governors.";
                            case RANK_TOO_LOW -> "Governors must hold Officer rank or higher.";
                            case NOT_MEMBER -> "That Governor is not a member of your nation.";
                            case NOT_FOUND -> "That province no longer exists.";
                            default -> "Governor appointment failed.";
                        });
                        if (result == NationManager.ProvinceResult.SUCCESS) {
                            NationSync.syncNation(player.server, nation.getId());
                        }
                    }
                    case "rename_province" -> {
                        Nation nation = playerNationOpt.orElse(null);
                        // Expected form is "provinceId|newName". The limit of 2 keeps any further
                        // '|' inside the name, and renameProvince decides whether the name is
                        // valid.
                        String[] parts = payload.targetData().split("\\|", 2);
                        var result = nation == null || parts.length < 2
                                ? NationManager.ProvinceResult.NO_NATION
                                : NationManager.renameProvince(
                                        nation.getId(), player.getUUID(), parts[0], parts[1]);
                        message(player, switch (result) {
                            case SUCCESS -> "Province renamed.";
                            case NOT_LEADER -> "Only the Nation Leader or assigned Governor may rename this province.";
                            case NOT_FOUND -> "That province no longer exists.";
                            case INVALID_NAME -> "Province names must be 3-24 supported characters.";
                            default -> "Province rename failed.";
                        });
                        if (result == NationManager.ProvinceResult.SUCCESS) {
                            NationSync.syncNation(player.server, nation.getId());
                        }
                    }
                    case "toggle_garrison_squad" -> {
                        Nation nation = playerNationOpt.orElse(null);
                        // Expected form is "provinceId|squadNumber". A missing or non-numeric
                        // number leaves squad at 0, which is still passed on; for example "p1|abc"
                        // sends squad 0.
                        String[] parts = payload.targetData().split("\\|", 2);
                        int squad = 0;
                        if (parts.length == 2) {
                            try { squad = Integer.parseInt(parts[1]); } catch (NumberFormatException ignored) {}
                        }
                        var result = nation == null || parts.length < 2
                                ? NationManager.GarrisonResult.NO_NATION
                                : NationManager.toggleProvinceGarrisonSquad(
                                        nation.getId(), player.getUUID(), parts[0], squad);
                        // Only the success text varies by action; every failure wording comes from
                        // garrisonMessage.
                        message(player, garrisonMessage(result,
                                "Garrison squad assignment updated."));
                        if (result == NationManager.GarrisonResult.SUCCESS) NationSync.syncNation(player.server, nation.getId());
                    }
                    case "set_garrison_posture" -> {
                        Nation nation = playerNationOpt.orElse(null);
                        String[] parts = payload.targetData().split("\\|", 2);
                        var result = nation == null || parts.length < 2
                                ? NationManager.GarrisonResult.NO_NATION
                                : NationManager.setProvinceGarrisonPosture(
                                        nation.getId(), player.getUUID(), parts[0],
                                        org.dorvovan.kingdoms.nation.NationProvince.GarrisonPosture.parse(parts[1]));
                        message(player, garrisonMessage(result,
                                "Garrison posture updated. Deploy to issue the new orders."));
                        if (result == NationManager.GarrisonResult.SUCCESS) NationSync.syncNation(player.server, nation.getId());
                    }
                    case "deploy_garrison" -> {
                        Nation nation = playerNationOpt.orElse(null);
                        // The whole of targetData is the province identifier here, with no '|'
                        // split.
                        var result = nation == null
                                ? NationManager.GarrisonResult.NO_NATION
                                : NationManager.deployProvinceGarrison(nation.getId(), player.getUUID(), payload.targetData());
                        message(player, garrisonMessage(result,
                                "Mobile garrison deployed. Squads will mount nearby vehicles and defend the province."));
                        if (result == NationManager.GarrisonResult.SUCCESS) NationSync.syncNation(player.server, nation.getId());
                    }
                    case "stand_down_garrison" -> {
                        Nation nation = playerNationOpt.orElse(null);
                        var result = nation == null
                                ? NationManager.GarrisonResult.NO_NATION
                                : NationManager.standDownProvinceGarrison(nation.getId(), player.getUUID(), payload.targetData());
                        message(player, garrisonMessage(result,
                                "Mobile garrison stood down. Static turrets remain operational."));
                        if (result == NationManager.GarrisonResult.SUCCESS) NationSync.syncNation(player.server, nation.getId());
                    }
                    case "mark_alerts_read" -> {
                        NationManager.markAlertsRead(player.getUUID());
                        // Alerts are per-player state, so only this player's client is refreshed
                        // after marking them read.
                        NationSync.syncToClient(player);
                    }
                    case "respond_alert" -> {
                        // Expected form is "alertId|squadNumber". The squad defaults to 0 when it
                        // is absent or not a number. No sync follows a response.
                        String[] parts = payload.targetData().split("\\|", 2);
                        int squad = 0;
                        if (parts.length == 2) {
                            try {
                                squad = Integer.parseInt(parts[1]);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        boolean responded = parts.length > 0
                                && NationManager.respondToAlert(player.getUUID(), parts[0], squad);
                        message(player, responded
                                ? "Defense order dispatched to the alert location."
                                : "Unable to respond. Officer authority and an active located alert are required.");
                    }
                    case "set_alert_status" -> {
                        String[] parts = payload.targetData().split("\\|", 2);
                        // A missing second part gives a null status, and parse may also yield
                        // null. Either way the manageAlert call is skipped and "Unable to update"
                        // is shown.
                        var status = parts.length < 2
                                ? null
                                : org.dorvovan.kingdoms.nation.NationalAlert.Status.parse(parts[1]);
                        boolean changed = status != null
                                && NationManager.manageAlert(player.getUUID(), parts[0], status);
                        message(player, changed ? "Alert status updated." : "Unable to update that alert.");
                    }
                    case "open_alert_center" -> {
                        // Refresh nation data, close the current container and reopen the dashboard.
                        NationSync.syncToClient(player);
                        // The open container is closed before the dashboard-open payload is sent,
                        // after the nation data sync, so the reopened screen uses the refreshed
                        // data.
                        player.closeContainer();
                        PacketDistributor.sendToPlayer(player,
                                new S2COpenNationDashboardPayload(false, true));
                    }
                }
            }
        });
    }

    /**
     * Returns null instead of throwing for text that is not a valid UUID, so callers can treat a
     * bad value like a missing one.
     */
    private static java.util.UUID parseUuid(String value) {
        try {
            return java.util.UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * On success the caller's text is used, falling back to a generic line when it is null.
     * Results without their own case, such as NO_NATION, get "Garrison command failed."
     */
    private static String garrisonMessage(
            NationManager.GarrisonResult result, String successMessage) {
        if (result == NationManager.GarrisonResult.SUCCESS) {
            return successMessage == null ? "Garrison updated." : successMessage;
        }
        return switch (result) {
            case NOT_AUTHORIZED ->
                    "Only the Nation Leader, a Marshal, or this province's Governor may command its garrison.";
            case ASSIGNED_ELSEWHERE ->
                    "That squad already belongs to another province. A Leader or Marshal must reassign it.";
            case NO_COMMAND_CENTER -> "This province's Command Center is offline.";
            case PROVINCE_OCCUPIED ->
                    "This province is under enemy occupation. Recapture its Command Center chunk first.";
            case NO_SQUADS -> "Assign at least one squad before deployment.";
            case INVALID_SQUAD -> "That squad designation is invalid.";
            case NOT_FOUND -> "That province no longer exists.";
            default -> "Garrison command failed.";
        };
    }

    /**
     * Passing true shows the text on the action bar rather than in chat.
     */
    private static void message(ServerPlayer player, String text) {
        player.displayClientMessage(Component.literal(text), true);
    }
}
