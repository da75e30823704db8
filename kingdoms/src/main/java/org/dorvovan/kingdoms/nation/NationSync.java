/*
 * Pushes nation state from the server to clients. syncToClient builds one payload per player
 * holding that player's own nation snapshot (or null), their pending invitations with resolved
 * nation names, and a map of every nation id to its display name. syncNation and syncAll only
 * choose which online players get that per-player build. Nothing is cached, so every call
 * recomputes from NationManager.
 */
package org.dorvovan.kingdoms.nation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.dorvovan.kingdoms.network.S2CNationDataPayload;

public class NationSync {

    public static void syncToClient(ServerPlayer player) {
        if (player == null) return;
        player.refreshDisplayName();
        player.refreshTabListName();

        // Null when the player belongs to no nation; the payload carries that null unchanged.
        NationSnapshot snapshot = NationManager.getNationForPlayer(player.getUUID())
                .map(n -> NationSnapshot.from(n, player.getUUID(), player.server))
                .orElse(null);

        List<NationInvitationSnapshot> invitations = NationManager.getInvitationsFor(player.getUUID()).stream()
                .map(i -> new NationInvitationSnapshot(
                        i.nationId(),
                        NationManager.getNation(i.nationId()).map(Nation::getName).orElse(i.nationId()),
                        i.inviterName(),
                        i.expiresAt()))
                .toList();

        Map<String, String> nationNames = new HashMap<>();
        for (var entry : NationManager.getAllNations().entrySet()) {
            nationNames.put(entry.getKey(), entry.getValue().getName());
        }

        PacketDistributor.sendToPlayer(player, new S2CNationDataPayload(snapshot, nationNames, invitations));
    }

    public static void syncNation(MinecraftServer server, String nationId) {
        if (server == null || nationId == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            NationManager.getNationForPlayer(player.getUUID()).ifPresent(n -> {
                // Compared ignoring case, so callers may pass the id in any casing and still reach
                // every member online.
                if (n.getId().equalsIgnoreCase(nationId)) {
                    syncToClient(player);
                }
            });
        }
    }

    public static void syncAll(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncToClient(player);
        }
    }
}
