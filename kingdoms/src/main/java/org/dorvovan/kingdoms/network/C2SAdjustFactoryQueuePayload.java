/*
 * Client-to-server request that changes a factory block entity's queued order count by the sent
 * amount. The handler runs on the server thread. It applies the change only when the sender stands
 * within 8 blocks of the factory, the factory's chunk is claimed by the sender's nation, and the
 * sender holds MANAGE_FACILITIES. Any other request is dropped without a reply.
 */
package org.dorvovan.kingdoms.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.dorvovan.kingdoms.factory.BaseFactoryBlockEntity;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;

public record C2SAdjustFactoryQueuePayload(BlockPos factoryPos, int amount) implements CustomPacketPayload {

    public static final Type<C2SAdjustFactoryQueuePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("kingdoms", "adjust_factory_queue"));

    public static final StreamCodec<ByteBuf, C2SAdjustFactoryQueuePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SAdjustFactoryQueuePayload::factoryPos,
            ByteBufCodecs.INT, C2SAdjustFactoryQueuePayload::amount,
            C2SAdjustFactoryQueuePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SAdjustFactoryQueuePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)
                    || !player.blockPosition().closerThan(payload.factoryPos(), 8.0)) {
                return;
            }
            if (player.level().getBlockEntity(payload.factoryPos()) instanceof BaseFactoryBlockEntity factory) {
                // Shifting block coordinates right by 4 gives chunk coordinates, and the shift
                // rounds toward negative infinity: x = 37 gives chunk 2 and x = -1 gives chunk -1.
                String owner = NationManager.getNationOwnerOfChunk(
                        player.level().dimension().location().toString(),
                        payload.factoryPos().getX() >> 4,
                        payload.factoryPos().getZ() >> 4).orElse("");
                String playerNation = NationManager.getNationForPlayer(player.getUUID()).map(Nation::getId).orElse("");
                // The isEmpty check is needed because a player without a nation also maps to "",
                // which would otherwise match an unclaimed chunk.
                if (!owner.isEmpty() && owner.equals(playerNation)
                        && NationManager.hasPermission(player.getUUID(), Nation.Permission.MANAGE_FACILITIES)) {
                    factory.adjustQueuedOrders(payload.amount());
                }
            }
        });
    }
}
