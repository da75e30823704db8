// Stand-in for NeoForge's PacketDistributor, which cannot be downloaded here.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import standin.Network;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Each payload goes to Network.toClient on its own, whereas NeoForge sends them together as
     * one bundle packet.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.toClient(player, payload);
        for (CustomPacketPayload other : payloads) {
            Network.toClient(player, other);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.toServer(payload);
        for (CustomPacketPayload other : payloads) {
            Network.toServer(other);
        }
    }
}
