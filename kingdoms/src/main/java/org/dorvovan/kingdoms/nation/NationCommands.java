/*
 * Registers the /nation command tree with Brigadier and turns each subcommand into a guarded call
 * on NationManager, followed by a client refresh through NationSync. Most handlers follow the same
 * order: resolve the calling player, look up their nation, check membership, rank or leadership,
 * call the manager, and only on success push updated state with syncToClient, syncNation or
 * syncAll before sending feedback. Player names become member UUIDs through resolveMemberUuid, and
 * nation names or ids become ids through resolveNationId. Every early guard returns 0 from its
 * executor.
 */
package org.dorvovan.kingdoms.nation;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.integration.IntegrationManager;

/**
 * Holds only static members and keeps no state between executions, so each handler rereads nation
 * data from NationManager at the moment it runs.
 */
public class NationCommands {

    /**
     * Builds one literal root named nation with every subcommand as a sibling child. The order of
     * the then calls below does not decide which handler runs; Brigadier matches by literal.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requirement applies to the whole tree. Players always pass it, while other sources
        // need gamemaster permission. Most subcommands then call getPlayerOrException, which
        // throws for a source that is not a player.
        dispatcher.register(Commands.literal("nation")
                .requires(source -> source.isPlayer() || source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("help")
                        .executes(ctx -> {
                            // This text is written by hand and is not generated from the tree, so
                            // a new or renamed subcommand must be updated here too. The false flag
                            // keeps the feedback with the caller instead of also broadcasting it
                            // to operators.
                            ctx.getSource().sendSuccess(() -> Component.literal("--- Kingdoms Nation Commands ---\n" +
                                    "/nation create <name> - Command fallback; normal founding uses the Royal Charter GUI\n" +
                                    "/nation claim - Claim the chunk you are standing in\n" +
                                    "/nation unclaim - Unclaim the chunk you are standing in\n" +
                                    "/nation invite <player> - Invite a player to your nation\n" +
                                    "/nation accept <nation> - Accept a pending invitation\n" +
                                    "/nation decline <nation> - Decline a pending invitation\n" +
                                    "/nation kick <player> - Remove a player from your nation\n" +
                                    "/nation promote <player> - Promote a lower-ranked member\n" +
                                    "/nation demote <player> - Demote a lower-ranked member\n" +
                                    "/nation transfer <player> - Transfer leadership (leader only)\n" +
                                    "/nation successor <player> - Designate an emergency successor\n" +
                                    "/nation ranks - View the full nation hierarchy\n" +
                                    "/nation leave - Leave your current nation\n" +
                                    "/nation disband - Disband your nation (leader only)\n" +
                                    "/nation declare-war <target> - Declare war on a nation\n" +
                                    "/nation make-peace <target> - Make peace with a nation\n" +
                                    "/nation war-status - View campaign score and capital state\n" +
                                    "/nation surrender <target> - Concede an active war (leader only)\n" +
                                    "/nation info - View your nation's status\n" +
                                    "/nation list - List all nations\n" +
                                    "/nation integrations - View TACZ and Superb Warfare bridge status\n" +
                                    "/nation help - Show this help"), false);
                            // The executor's integer is the command result Brigadier hands back; 1
                            // marks a normal run.
                            return 1;
                        }))
                .then(Commands.literal("integrations")
                        .executes(ctx -> {
                            // Both integration checks run on every call, so the report reflects
                            // the current state. Only these two lines vary; the factory and depot
                            // lines below are fixed text.
                            boolean tacz = IntegrationManager.isWeaponProductionAvailable();
                            boolean superb = IntegrationManager.isVehicleProductionAvailable();
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "--- Kingdoms Military Integrations ---\n"
                                            + "TACZ weapons/loadouts: " + (tacz ? "§aONLINE" : "§7FALLBACK") + '\n'
                                            + "Superb vehicles/logistics: " + (superb ? "§aONLINE" : "§7FALLBACK") + '\n'
                                            + "Factory queues: §aONLINE\n"
                                            + "Depot repair/rearm/recharge: §aONLINE"), false);
                            return 1;
                        }))
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.string())
                                .executes(ctx -> {
                                    // Throws CommandSyntaxException for a non-player source. This
                                    // handler does not catch it, so Brigadier reports it as a
                                    // command error, unlike respondToInvitation and changeRank,
                                    // which catch it themselves.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // string() accepts either a single unquoted word or a quoted
                                    // phrase, so a name containing spaces must be typed inside
                                    // quotes.
                                    String name = StringArgumentType.getString(ctx, "name");

                                    // Both bounds are inclusive. With bounds of 3 and 16, "Ab" (2
                                    // characters) is refused, while "Avalon" (6) and a
                                    // 16-character name pass.
                                    if (name.length() < Config.minNationNameLength || name.length() > Config.maxNationNameLength) {
                                        ctx.getSource().sendFailure(Component.literal("Nation name must be between " + Config.minNationNameLength + " and " + Config.maxNationNameLength + " characters."));
                                        return 0;
                                    }

                                    // A taken name and a founder who already belongs to a nation
                                    // both come back as false, which is why the failure message
                                    // below names both causes.
                                    boolean success = NationManager.createNation(name, 0xFF00, player);
                                    if (success) {
                                        // Only the founder's client is refreshed, because the new
                                        // nation has no other members yet.
                                        NationSync.syncToClient(player);
                                        ctx.getSource().sendSuccess(() -> Component.literal("§aSuccessfully created nation: " + name), true);
                                    } else {
                                        ctx.getSource().sendFailure(Component.literal("Failed to create nation. Name taken or you are already in a nation."));
                                    }
                                    // Reached after both the success and the failure branch; only
                                    // the name-length guard exits with 0.
                                    return 1;
                                })))
                .then(Commands.literal("claim")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            Optional<Nation> nOpt = NationManager.getNationForPlayer(player.getUUID());
                            
                            if (nOpt.isEmpty()) {
                                ctx.getSource().sendFailure(Component.literal("You are not in a nation."));
                                return 0;
                            }

                            // The permission is checked against the caller's own nation. Which
                            // ranks hold MANAGE_TERRITORY is decided inside Nation; the message
                            // only names the officer threshold.
                            if (!nOpt.get().hasPermission(player.getUUID(), Nation.Permission.MANAGE_TERRITORY)) {
                                ctx.getSource().sendFailure(Component.literal("Officer rank or higher is required to claim territory."));
                                return 0;
                            }

                            // chunkPosition divides block coordinates by 16, rounding toward
                            // negative infinity. Block x 31 gives chunk 1, and block x -1 gives
                            // chunk -1, not 0.
                            ChunkPos c = player.chunkPosition();
                            // The dimension's resource location, for example minecraft:overworld,
                            // is part of the claim key, so equal chunk coordinates in different
                            // dimensions are separate claims.
                            String dimKey = player.level().dimension().location().toString();
                            // A false result covers both a chunk that is already claimed and a
                            // claim cooldown; the failure text reports the two together.
                            boolean claimed = NationManager.claimChunk(nOpt.get().getId(), dimKey, c.x, c.z);

                            if (claimed) {
                                // syncNation refreshes every member of the nation, so all of them
                                // see the new claim, not only the caller.
                                NationSync.syncNation(ctx.getSource().getServer(), nOpt.get().getId());
                                ctx.getSource().sendSuccess(() -> Component.literal("§aChunk [" + c.x + ", " + c.z + "] claimed for " + nOpt.get().getName()), true);
                            } else {
                                ctx.getSource().sendFailure(Component.literal("Chunk already claimed or claim is on cooldown."));
                            }
                            // Like create, both outcomes of the claim attempt reach this return of
                            // 1.
                            return 1;
                        }))
                .then(Commands.literal("unclaim")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            Optional<Nation> nOpt = NationManager.getNationForPlayer(player.getUUID());
                            
                            if (nOpt.isEmpty()) {
                                ctx.getSource().sendFailure(Component.literal("You are not in a nation."));
                                return 0;
                            }

                            // Unclaiming needs the same MANAGE_TERRITORY permission as claiming.
                            if (!nOpt.get().hasPermission(player.getUUID(), Nation.Permission.MANAGE_TERRITORY)) {
                                ctx.getSource().sendFailure(Component.literal("Officer rank or higher is required to unclaim territory."));
                                return 0;
                            }

                            // The chunk and dimension are derived exactly as in claim, so a claim
                            // can be removed only while standing in that chunk in the same
                            // dimension.
                            ChunkPos c = player.chunkPosition();
                            String dimKey = player.level().dimension().location().toString();
                            // A false result is reported as the chunk not belonging to the
                            // caller's nation.
                            boolean unclaimed = NationManager.unclaimChunk(nOpt.get().getId(), dimKey, c.x, c.z);

                            if (unclaimed) {
                                NationSync.syncNation(ctx.getSource().getServer(), nOpt.get().getId());
                                ctx.getSource().sendSuccess(() -> Component.literal("§aChunk [" + c.x + ", " + c.z + "] unclaimed."), true);
                            } else {
                                ctx.getSource().sendFailure(Component.literal("Your nation does not own this chunk."));
                            }
                            return 1;
                        }))
                .then(Commands.literal("invite")
                        .then(Commands.argument("player", StringArgumentType.string())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    Optional<Nation> nOpt = NationManager.getNationForPlayer(player.getUUID());
                                    if (nOpt.isEmpty()) {
                                        ctx.getSource().sendFailure(Component.literal("You are not in a nation."));
                                        return 0;
                                    }
                                    // Inviting needs MANAGE_MEMBERS, a separate permission from
                                    // the territory one used by claim and unclaim.
                                    if (!nOpt.get().hasPermission(player.getUUID(), Nation.Permission.MANAGE_MEMBERS)) {
                                        ctx.getSource().sendFailure(Component.literal("Officer rank or higher is required to invite recruits."));
                                        return 0;
                                    }

                                    String targetName = StringArgumentType.getString(ctx, "player");
                                    // getPlayerByName finds only players who are online now. An
                                    // offline player therefore cannot be invited, while kick and
                                    // rank changes can also reach offline members through the
                                    // profile cache.
                                    ServerPlayer target = ctx.getSource().getServer().getPlayerList().getPlayerByName(targetName);
                                    if (target == null) {
                                        ctx.getSource().sendFailure(Component.literal("Player not found: " + targetName));
                                        return 0;
                                    }

                                    // The inviter's UUID is passed along with the nation and the
                                    // invitee.
                                    NationManager.InvitationResult result = NationManager.createInvitation(nOpt.get().getId(), player.getUUID(), target.getUUID());
                                    if (result == NationManager.InvitationResult.SUCCESS) {
                                        // The invitee's client is refreshed so the pending
                                        // invitation reaches them, and the nation's members are
                                        // refreshed as well.
                                        NationSync.syncToClient(target);
                                        NationSync.syncNation(ctx.getSource().getServer(), nOpt.get().getId());
                                        ctx.getSource().sendSuccess(() -> Component.literal("§aInvitation sent to " + targetName + "."), true);
                                        // The suggested accept command uses the nation id rather
                                        // than its display name. accept parses a single unquoted
                                        // word, and resolveNationId tries the id before any name.
                                        target.displayClientMessage(Component.literal("§a" + nOpt.get().getName() + " invited you. Open Nation Command or use /nation accept " + nOpt.get().getId()), false);
                                    } else {
                                        // Any result other than the two named cases, including
                                        // ones added to InvitationResult later, falls through to
                                        // the generic message.
                                        ctx.getSource().sendFailure(Component.literal(switch (result) {
                                            case ALREADY_MEMBER -> "That player already belongs to a nation.";
                                            case ALREADY_INVITED -> "That invitation is already pending.";
                                            default -> "The invitation could not be created.";
                                        }));
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("accept")
                        .then(Commands.argument("nation", StringArgumentType.word())
                                .executes(ctx -> respondToInvitation(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation"), true))))
                .then(Commands.literal("decline")
                        .then(Commands.argument("nation", StringArgumentType.word())
                                .executes(ctx -> respondToInvitation(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation"), false))))
                .then(Commands.literal("kick")
                        .then(Commands.argument("player", StringArgumentType.string())
                                .executes(ctx -> {
                                    // The kick path resolves the target in two ways: an online
                                    // lookup used only for the client refresh, and a UUID lookup
                                    // that may also use the profile cache.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    Optional<Nation> nOpt = NationManager.getNationForPlayer(player.getUUID());
                                    
                                    if (nOpt.isEmpty()) {
                                        ctx.getSource().sendFailure(Component.literal("You are not in a nation."));
                                        return 0;
                                    }

                                    String targetName = StringArgumentType.getString(ctx, "player");
                                    // May be null for an offline target. That is allowed here
                                    // because the kick itself uses the UUID from resolveMemberUuid
                                    // below.
                                    ServerPlayer target = ctx.getSource().getServer().getPlayerList().getPlayerByName(targetName);

                                    // The result is null when the name matches no known player or
                                    // matches someone outside this nation.
                                    UUID targetUUID = resolveMemberUuid(ctx.getSource(), nOpt.get(), targetName);
                        if (targetUUID == null || !nOpt.get().isMember(targetUUID)) {
                            ctx.getSource().sendFailure(Component.literal("That player is not in your nation."));
                            return 0;
                        }
                        // Whether the caller outranks the target is decided by NationManager. The
                        // message describes it as a strict rank comparison.
                        if (!NationManager.canManageMember(nOpt.get(), player.getUUID(), targetUUID)) {
                            ctx.getSource().sendFailure(Component.literal("You may only remove members ranked below you."));
                            return 0;
                        }

                                    // The caller's UUID is passed as the acting member alongside
                                    // the target's UUID.
                                    NationManager.kickMember(nOpt.get().getId(), player.getUUID(), targetUUID);
                                    // The remaining members are refreshed first. Then, if the
                                    // kicked player is online, their own client is refreshed so it
                                    // no longer shows the nation.
                                    NationSync.syncNation(ctx.getSource().getServer(), nOpt.get().getId());
                                    if (target != null) {
                                        NationSync.syncToClient(target);
                                    }
                                    
                                    ctx.getSource().sendSuccess(() -> Component.literal("§eRemoved " + targetName + " from " + nOpt.get().getName()), true);
                        return 1;
                })))
                .then(Commands.literal("promote")
                        .then(Commands.argument("player", StringArgumentType.string())
                                .executes(ctx -> changeRank(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player"), true))))
                .then(Commands.literal("demote")
                        .then(Commands.argument("player", StringArgumentType.string())
                                .executes(ctx -> changeRank(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player"), false))))
                .then(Commands.literal("transfer")
                        .then(Commands.argument("player", StringArgumentType.string())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // orElse(null) lets a single check below reject both callers
                                    // without a nation and members who are not the leader.
                                    Nation nation = NationManager.getNationForPlayer(player.getUUID()).orElse(null);
                                    if (nation == null || !nation.getLeaderUUID().equals(player.getUUID())) {
                                        ctx.getSource().sendFailure(Component.literal("Only the Nation Leader may transfer leadership."));
                                        return 0;
                                    }
                                    String targetName = StringArgumentType.getString(ctx, "player");
                                    UUID targetUUID = resolveMemberUuid(ctx.getSource(), nation, targetName);
                                    // A null UUID covers both unknown names and non-members,
                                    // because resolveMemberUuid already filters by membership. The
                                    // self check stops the leader from naming themselves.
                                    if (targetUUID == null || targetUUID.equals(player.getUUID())) {
                                        ctx.getSource().sendFailure(Component.literal("Choose another member of your nation."));
                                        return 0;
                                    }
                                    // NationManager decides the new ranks of both players; this
                                    // handler only announces the outcome.
                                    if (!NationManager.transferLeadership(nation.getId(), targetUUID)) {
                                        ctx.getSource().sendFailure(Component.literal("Leadership transfer failed."));
                                        return 0;
                                    }
                                    NationSync.syncNation(ctx.getSource().getServer(), nation.getId());
                                    ctx.getSource().sendSuccess(() -> Component.literal("Leadership transferred to " + targetName + ". You are now a Marshal."), true);
                                    // getPlayer by UUID returns only an online player, so an
                                    // offline new leader receives no direct message.
                                    ServerPlayer target = ctx.getSource().getServer().getPlayerList().getPlayer(targetUUID);
                                    if (target != null) {
                                        target.displayClientMessage(Component.literal("You are now the Nation Leader of " + nation.getName() + "."), false);
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("successor")
                        .then(Commands.argument("player", StringArgumentType.string())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // Unlike transfer, there is no leader check here;
                                    // designateSuccessor reports NOT_LEADER instead.
                                    Nation nation = NationManager.getNationForPlayer(player.getUUID()).orElse(null);
                                    if (nation == null) {
                                        ctx.getSource().sendFailure(Component.literal("You are not in a nation."));
                                        return 0;
                                    }
                                    String targetName = StringArgumentType.getString(ctx, "player");
                                    UUID targetUUID = resolveMemberUuid(ctx.getSource(), nation, targetName);
                                    // A name that does not resolve is mapped to NOT_MEMBER
                                    // locally, without calling the manager.
                                    NationManager.SuccessorResult result = targetUUID == null
                                            ? NationManager.SuccessorResult.NOT_MEMBER
                                            : NationManager.designateSuccessor(nation.getId(), player.getUUID(), targetUUID);
                                    if (result != NationManager.SuccessorResult.SUCCESS) {
                                        // Unlisted results fall back to the generic message
                                        // through default.
                                        ctx.getSource().sendFailure(Component.literal(switch (result) {
                                            case NOT_LEADER -> "Only the Nation Leader may designate a successor.";
                                            case NOT_MEMBER -> "Choose a member of your nation.";
                                            case INVALID_TARGET -> "The leader cannot designate themselves.";
                                            default -> "A successor could not be designated.";
                                        }));
                                        return 0;
                                    }
                                    NationSync.syncNation(ctx.getSource().getServer(), nation.getId());
                                    ctx.getSource().sendSuccess(() -> Component.literal(targetName + " is now the designated successor."), true);
                                    return 1;
                                })))
                .then(Commands.literal("ranks")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            Nation nation = NationManager.getNationForPlayer(player.getUUID()).orElse(null);
                            if (nation == null) {
                                ctx.getSource().sendFailure(Component.literal("You are not in a nation."));
                                return 0;
                            }
                            StringBuilder hierarchy = new StringBuilder("--- " + nation.getName() + " Hierarchy ---\n");
                            // Members are sorted by their rank's authority value, highest first.
                            // With authorities 5, 1 and 3, the lines come out in the order 5, 3,
                            // 1.
                            nation.getMembers().stream()
                                    .sorted(Comparator.comparingInt((UUID member) -> nation.getRank(member).authority()).reversed())
                                    .forEach(member -> hierarchy.append(nation.getRank(member).displayName()).append(": ")
                                            .append(ctx.getSource().getServer().getProfileCache().get(member)
                                                    .map(profile -> profile.getName()).orElse(member.toString()))
                                            .append(member.equals(player.getUUID()) ? " (You)" : "").append('\n'));
                            // The whole hierarchy is sent as one multi-line message. The false
                            // flag keeps it with the caller.
                            ctx.getSource().sendSuccess(() -> Component.literal(hierarchy.toString()), false);
                            return 1;
                        }))
                .then(Commands.literal("leave")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            Optional<Nation> nOpt = NationManager.getNationForPlayer(player.getUUID());
                            if (nOpt.isEmpty()) {
                                ctx.getSource().sendFailure(Component.literal("You are not in a nation."));
                                return 0;
                            }
                            // A leader is refused here, so leadership has to pass through transfer
                            // or the nation has to be disbanded first.
                            if (nOpt.get().getLeaderUUID().equals(player.getUUID())) {
                                ctx.getSource().sendFailure(Component.literal("Leaders must disband the nation or transfer leadership before leaving."));
                                return 0;
                            }
                            // Leaving is a self-removal: the player is passed as both the actor
                            // and the target of kickMember.
                            NationManager.kickMember(nOpt.get().getId(), player.getUUID(), player.getUUID());
                            // The leaving player's client is refreshed first so it drops the
                            // nation, and then the remaining members are refreshed.
                            NationSync.syncToClient(player);
                            NationSync.syncNation(ctx.getSource().getServer(), nOpt.get().getId());
                            ctx.getSource().sendSuccess(() -> Component.literal("§eYou have left " + nOpt.get().getName()), false);
                            return 1;
                        }))
                .then(Commands.literal("disband")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            Optional<Nation> nOpt = NationManager.getNationForPlayer(player.getUUID());
                            
                            if (nOpt.isEmpty()) {
                                ctx.getSource().sendFailure(Component.literal("You are not in a nation."));
                                return 0;
                            }

                            // Only the leader can disband. Unlike claim or invite, no rank
                            // permission is consulted.
                            if (!nOpt.get().getLeaderUUID().equals(player.getUUID())) {
                                ctx.getSource().sendFailure(Component.literal("Only the nation leader can disband the nation."));
                                return 0;
                            }

                            // The name is read before disbandNation runs, and the feedback uses
                            // this stored copy.
                            String name = nOpt.get().getName();
                            NationManager.disbandNation(nOpt.get().getId());
                            // Every client is refreshed, not only the former members, because
                            // removing a nation changes the state that all players can see.
                            NationSync.syncAll(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("§cDisbanded nation: " + name), true);
                            return 1;
                        }))
                .then(Commands.literal("declare-war")
                        .then(Commands.argument("target", StringArgumentType.string())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // The target is resolved before the caller's own checks.
                                    // "Avalon" becomes the id of a nation with that id or name,
                                    // and otherwise falls back to "avalon".
                                    String target = resolveNationId(StringArgumentType.getString(ctx, "target"));
                                    Optional<Nation> nOpt = NationManager.getNationForPlayer(player.getUUID());
                                    
                                    if (nOpt.isEmpty()) {
                                        ctx.getSource().sendFailure(Component.literal("You are not in a nation."));
                                        return 0;
                                    }

                                    // Declaring war is limited to the leader. The target check is
                                    // left to NationManager.
                                    if (!nOpt.get().getLeaderUUID().equals(player.getUUID())) {
                                        ctx.getSource().sendFailure(Component.literal("Only the nation leader can declare war."));
                                        return 0;
                                    }

                                    // A false result covers an unknown target as well as a war
                                    // cooldown; the failure text reports both.
                                    boolean declared = NationManager.declareWar(nOpt.get().getId(), target);
                                    if (declared) {
                                        NationSync.syncNation(ctx.getSource().getServer(), nOpt.get().getId());
                                        // target already holds an id. Passing it through
                                        // resolveNationId again gives back the same value when a
                                        // nation with that id exists.
                                        NationSync.syncNation(ctx.getSource().getServer(), resolveNationId(target));
                                        // The broadcast names the opponent by its resolved id, not
                                        // by its display name.
                                        ctx.getSource().sendSuccess(() -> Component.literal("§cWAR DECLARED between " + nOpt.get().getName() + " and " + target), true);
                                    } else {
                                        ctx.getSource().sendFailure(Component.literal("Failed to declare war. Check target nation name or war cooldown."));
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("make-peace")
                        .then(Commands.argument("target", StringArgumentType.string())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // Resolved in the same way as declare-war, so both commands
                                    // accept either a nation id or a name, ignoring case.
                                    String target = resolveNationId(StringArgumentType.getString(ctx, "target"));
                                    Optional<Nation> nOpt = NationManager.getNationForPlayer(player.getUUID());
                                    
                                    if (nOpt.isEmpty()) {
                                        ctx.getSource().sendFailure(Component.literal("You are not in a nation."));
                                        return 0;
                                    }

                                    if (!nOpt.get().getLeaderUUID().equals(player.getUUID())) {
                                        ctx.getSource().sendFailure(Component.literal("Only the nation leader can make peace."));
                                        return 0;
                                    }

                                    // Any result other than FAILED counts as progress and triggers
                                    // a refresh of both nations.
                                    NationManager.PeaceResult peaceResult = NationManager.makePeace(nOpt.get().getId(), target);
                                    if (peaceResult != NationManager.PeaceResult.FAILED) {
                                        NationSync.syncNation(ctx.getSource().getServer(), nOpt.get().getId());
                                        NationSync.syncNation(ctx.getSource().getServer(), resolveNationId(target));
                                        // ACCEPTED means a ceasefire has started. Any other
                                        // non-failed result means an offer is now waiting for the
                                        // other leader.
                                        String feedback = peaceResult == NationManager.PeaceResult.ACCEPTED
                                                ? "§aPeace accepted. A ceasefire is now active."
                                                : "§ePeace offer sent to " + target + ". Their leader must accept it.";
                                        ctx.getSource().sendSuccess(() -> Component.literal(feedback), true);
                                    } else {
                                        ctx.getSource().sendFailure(Component.literal("Failed to offer peace. Check the target and active campaign."));
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("war-status")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            Optional<Nation> nation = NationManager.getNationForPlayer(player.getUUID());
                            if (nation.isEmpty()) {
                                ctx.getSource().sendFailure(Component.literal("You are not in a nation."));
                                return 0;
                            }
                            // Having no campaign is not an error: the handler reports it as
                            // success and returns 1.
                            Optional<WarCampaign> campaign = NationManager.getActiveCampaignForNation(nation.get().getId());
                            if (campaign.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.literal("Your nation has no active war campaign."), false);
                                return 1;
                            }
                            // The opponent is taken from the campaign itself, so war-status needs
                            // no target argument.
                            String opponentId = campaign.get().opponentOf(nation.get().getId());
                            // If the opponent nation no longer resolves, its raw id is shown
                            // instead of a name.
                            String opponentName = NationManager.getNation(opponentId).map(Nation::getName).orElse(opponentId);
                            int ownScore = campaign.get().getScore(nation.get().getId());
                            int enemyScore = campaign.get().getScore(opponentId);
                            // Both checks use greater-or-equal. With a threshold of 100, an own
                            // score of 100 shows the enemy capital as EXPOSED, while 99 shows it
                            // as LOCKED.
                            ctx.getSource().sendSuccess(() -> Component.literal("--- War Campaign vs " + opponentName + " ---\n"
                                    + "Score: " + ownScore + " - " + enemyScore + "\n"
                                    + "Capital assault threshold: " + Config.warVictoryScore + "\n"
                                    + "Enemy capital: " + (ownScore >= Config.warVictoryScore ? "EXPOSED" : "LOCKED") + "\n"
                                    + "Your capital: " + (enemyScore >= Config.warVictoryScore ? "EXPOSED" : "SECURE")), false);
                            return 1;
                        }))
                .then(Commands.literal("surrender")
                        .then(Commands.argument("target", StringArgumentType.string())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    Optional<Nation> nation = NationManager.getNationForPlayer(player.getUUID());
                                    // A caller without a nation and a member who is not the leader
                                    // get the same refusal.
                                    if (nation.isEmpty() || !nation.get().getLeaderUUID().equals(player.getUUID())) {
                                        ctx.getSource().sendFailure(Component.literal("Only a nation leader can surrender."));
                                        return 0;
                                    }
                                    // A name that does not resolve falls through to its lowercased
                                    // form, so an unknown target makes surrender return false
                                    // below.
                                    String winnerId = resolveNationId(StringArgumentType.getString(ctx, "target"));
                                    // A false result is reported as no active war against that
                                    // nation.
                                    if (!NationManager.surrender(nation.get().getId(), winnerId)) {
                                        ctx.getSource().sendFailure(Component.literal("No active war against that nation."));
                                        return 0;
                                    }
                                    ctx.getSource().sendSuccess(() -> Component.literal("Your nation has surrendered. A ceasefire is now active."), true);
                                    return 1;
                                })))
                .then(Commands.literal("info")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            Optional<Nation> nOpt = NationManager.getNationForPlayer(player.getUUID());
                            
                            if (nOpt.isPresent()) {
                                Nation n = nOpt.get();
                                // The leader's name falls back to "Unknown" when the profile cache
                                // has no entry. The counts are the sizes of the member, claim and
                                // research collections.
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                        "--- Nation: " + n.getName() + " ---\n" +
                                        "Leader: " + ctx.getSource().getServer().getProfileCache().get(n.getLeaderUUID()).map(p -> p.getName()).orElse("Unknown") + "\n" +
                                        "Your Rank: " + n.getRank(player.getUUID()).displayName() + "\n" +
                                        "Members: " + n.getMembers().size() + "\n" +
                                        "Claims: " + n.getClaimedChunks().size() + "\n" +
                                        "Alert Level: " + n.getAlertLevel() + "\n" +
                                        "Unlocked Techs: " + n.getUnlockedResearch().size()
                                ), false);
                            } else {
                                // A player without a nation still gets a success message, and the
                                // command returns 1.
                                ctx.getSource().sendSuccess(() -> Component.literal("You are currently unaligned."), false);
                            }
                            return 1;
                        }))
                .then(Commands.literal("list")
                        .executes(ctx -> {
                            // An empty map gets its own message so the list never shows only the
                            // header.
                            Map<String, Nation> nations = NationManager.getAllNations();
                            if (nations.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.literal("No nations exist yet."), false);
                                return 1;
                            }
                            StringBuilder sb = new StringBuilder("Nations:\n");
                            // The lines follow the iteration order of the map that getAllNations
                            // returns.
                            for (Nation n : nations.values()) {
                                sb.append(" - ").append(n.getName()).append(" [").append(n.getMembers().size()).append(" members, ").append(n.getClaimedChunks().size()).append(" claims]\n");
                            }
                            ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
                            return 1;
                        }))
        );
    }

    /**
     * Turns a user-typed reference into a nation id. It tries a lowercased id first, then a
     * display name ignoring case, and otherwise returns the lowercased input so that NationManager
     * rejects it.
     */
    private static String resolveNationId(String nameOrId) {
        if (nameOrId == null) {
            // A null input stays null rather than being lowercased.
            return null;
        }
        // The id lookup is tried first, so if one nation's id equals another nation's name, the id
        // wins.
        if (NationManager.getNation(nameOrId.toLowerCase()).isPresent()) {
            return nameOrId.toLowerCase();
        }
        // Only reached when no id matches. It returns the first nation whose name equals the input
        // ignoring case, in the map's iteration order.
        for (Nation n : NationManager.getAllNations().values()) {
            if (n.getName().equalsIgnoreCase(nameOrId)) {
                return n.getId();
            }
        }
        // Callers always get a string back, even when nothing matched. For example, "Ghost" with
        // no match becomes "ghost".
        return nameOrId.toLowerCase();
    }

    /**
     * Shared by accept and decline, with the flag choosing the branch. Catching
     * CommandSyntaxException here turns a non-player source into a normal failure message with
     * result 0.
     */
    private static int respondToInvitation(CommandSourceStack source, String nationReference, boolean accept) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            String nationId = resolveNationId(nationReference);
            if (accept) {
                // The nation id comes from resolveNationId, so the player can type either the id
                // from the invitation message or the nation's display name.
                NationManager.InvitationResult result = NationManager.acceptInvitation(player.getUUID(), nationId);
                if (result != NationManager.InvitationResult.SUCCESS) {
                    source.sendFailure(Component.literal(switch (result) {
                        case ALREADY_MEMBER -> "Leave your current nation before accepting another invitation.";
                        case EXPIRED -> "That invitation has expired.";
                        case NOT_FOUND -> "No invitation from that nation was found.";
                        default -> "The invitation could not be accepted.";
                    }));
                    return 0;
                }
                // orElseThrow relies on a SUCCESS result having already made the player a member.
                // If that did not hold, the exception would escape this catch, since it is not a
                // CommandSyntaxException.
                Nation nation = NationManager.getNationForPlayer(player.getUUID()).orElseThrow();
                // Every client is refreshed after joining, covering the new member and their
                // nation.
                NationSync.syncAll(source.getServer());
                source.sendSuccess(() -> Component.literal("You joined " + nation.getName() + " as a Recruit."), true);
                return 1;
            }

            // Declining only reports whether an invitation existed; there are no separate expiry
            // or membership messages as on the accept path.
            if (!NationManager.declineInvitation(player.getUUID(), nationId)) {
                source.sendFailure(Component.literal("No invitation from that nation was found."));
                return 0;
            }
            // Only the declining player's client is refreshed; the inviting nation is not synced
            // here.
            NationSync.syncToClient(player);
            source.sendSuccess(() -> Component.literal("Invitation declined."), false);
            return 1;
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal("This command must be used by a player."));
            return 0;
        }
    }

    /**
     * Shared by promote and demote, with the flag choosing the direction. It maps every
     * RankChangeResult to feedback and catches the non-player case itself, as respondToInvitation
     * does.
     */
    private static int changeRank(CommandSourceStack source, String targetName, boolean promote) {
        try {
            ServerPlayer actor = source.getPlayerOrException();
            Nation nation = NationManager.getNationForPlayer(actor.getUUID()).orElse(null);
            if (nation == null) {
                source.sendFailure(Component.literal("You are not in a nation."));
                return 0;
            }
            // An offline member can be targeted too, because resolveMemberUuid falls back to the
            // profile cache.
            UUID targetUUID = resolveMemberUuid(source, nation, targetName);
            if (targetUUID == null) {
                source.sendFailure(Component.literal("That player is not a member of your nation."));
                return 0;
            }
            // The manager checks authority, probation and rank limits. This method only translates
            // its verdict into a message.
            NationManager.RankChangeResult result = NationManager.changeMemberRank(
                    nation.getId(), actor.getUUID(), targetUUID, promote);
            if (result != NationManager.RankChangeResult.SUCCESS) {
                // The switch has no default, so it must list every RankChangeResult constant;
                // adding a new constant makes this fail to compile until a case is added.
                source.sendFailure(Component.literal(switch (result) {
                    case INSUFFICIENT_AUTHORITY -> "You cannot change the rank of an equal or superior member.";
                    case PROBATION_ACTIVE -> "That Recruit must complete the 10-minute probation period.";
                    // The same NO_CHANGE result means the top rank when promoting and the bottom
                    // rank when demoting.
                    case NO_CHANGE -> promote
                            ? "That member cannot be promoted further; use /nation transfer for leadership."
                            : "That member is already at the lowest rank.";
                    case NOT_MEMBER -> "That player is not a member of your nation.";
                    case NO_NATION -> "Nation hierarchy is unavailable.";
                    case SUCCESS -> "";
                }));
                return 0;
            }
            // The rank is read back after the change, so the message shows whatever rank the
            // manager actually assigned.
            Nation.Rank newRank = nation.getRank(targetUUID);
            NationSync.syncNation(source.getServer(), nation.getId());
            source.sendSuccess(() -> Component.literal(targetName + " is now " + newRank.displayName() + "."), true);
            // The target is notified directly only when online, found by UUID.
            ServerPlayer target = source.getServer().getPlayerList().getPlayer(targetUUID);
            if (target != null) {
                target.displayClientMessage(Component.literal("Your nation rank is now " + newRank.displayName() + "."), false);
            }
            return 1;
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal("This command must be used by a player."));
            return 0;
        }
    }

    /**
     * Turns a player name into the UUID of a member of the given nation. It tries the online
     * player list first, then the profile cache.
     */
    private static UUID resolveMemberUuid(CommandSourceStack source, Nation nation, String playerName) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(playerName);
        // Online players take priority. An offline name resolves only if the server's profile
        // cache holds it, and otherwise the UUID stays null.
        UUID uuid = online == null
                ? source.getServer().getProfileCache().get(playerName).map(profile -> profile.getId()).orElse(null)
                : online.getUUID();
        // A player who exists but is not a member also yields null, so callers see one null for
        // both "unknown" and "not in this nation".
        return uuid != null && nation.isMember(uuid) ? uuid : null;
    }
}
