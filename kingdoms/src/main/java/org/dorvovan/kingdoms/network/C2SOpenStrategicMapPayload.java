/*
 * Lets a client ask the server to open the strategic map of the Command Center at a given block
 * position. The server first requires the player to be within 16 blocks, the block there to be a
 * Command Center, and the player's nation to own it. It then builds one map snapshot. That
 * snapshot backs the server-side menu and is also written into the menu-open data sent to the
 * client.
 */
package org.dorvovan.kingdoms.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.menu.StrategicMapMenu;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.StrategicMapSnapshot;

/** Requests the Command Center's interactive strategic map screen. */
public record C2SOpenStrategicMapPayload(BlockPos commandCenterPos) implements CustomPacketPayload {
    public static final Type<C2SOpenStrategicMapPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("kingdoms", "open_strategic_map"));

    /**
     * The only field is the Command Center's block position, encoded with the standard BlockPos
     * codec.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SOpenStrategicMapPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC,
                    C2SOpenStrategicMapPayload::commandCenterPos,
                    C2SOpenStrategicMapPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SOpenStrategicMapPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Uses the player's block position and a strict 16-block distance; a position exactly
            // 16 blocks away is refused.
            if (!player.blockPosition().closerThan(payload.commandCenterPos(), 16.0D)) {
                player.displayClientMessage(
                        Component.translatable("chat.kingdoms.strategic_map_too_far"), true);
                return;
            }

            BlockEntity blockEntity = player.level().getBlockEntity(payload.commandCenterPos());
            // If the block there is not a Command Center, the request is dropped without a
            // message.
            if (!(blockEntity instanceof CommandCenterBlockEntity center)) return;

            // An empty string stands for "no nation" and is refused before comparing it with the
            // center's owner.
            String playerNation = NationManager.getNationForPlayer(player.getUUID())
                    .map(Nation::getId).orElse("");
            if (playerNation.isEmpty() || !playerNation.equals(center.getOwningNation())) {
                player.displayClientMessage(
                        Component.translatable("chat.kingdoms.strategic_map_denied"), true);
                return;
            }

            openMapFor(player, center);
        });
    }

    /**
     * Performs no distance or ownership checks, so callers must validate first. The snapshot built
     * here is shared by the server menu and written through snapshot::write for the client's copy.
     */
    public static void openMapFor(ServerPlayer player, CommandCenterBlockEntity center) {
        StrategicMapSnapshot snapshot = StrategicMapSnapshot.build(
                player.serverLevel(), center, Config.strategicMapRadiusChunks,
                player.getUUID());
        player.openMenu(
                new SimpleMenuProvider(
                        (containerId, inventory, ignoredPlayer) ->
                                new StrategicMapMenu(containerId, inventory, snapshot),
                        Component.translatable("container.kingdoms.strategic_map")),
                snapshot::write);
    }
}
