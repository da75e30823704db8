/*
 * Client-to-server request that steps a factory's production selection in the sent direction. The
 * player, distance (within 8 blocks) and block entity checks share one condition. After that, the
 * factory's chunk must be claimed by the sender's nation and the sender must hold
 * MANAGE_FACILITIES. Any failed check drops the request silently.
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

public record C2SCycleFactoryProductPayload(BlockPos factoryPos, int direction) implements CustomPacketPayload {
    public static final Type<C2SCycleFactoryProductPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kingdoms", "cycle_factory_product"));
    public static final StreamCodec<ByteBuf, C2SCycleFactoryProductPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SCycleFactoryProductPayload::factoryPos,
            ByteBufCodecs.INT, C2SCycleFactoryProductPayload::direction,
            C2SCycleFactoryProductPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2SCycleFactoryProductPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.blockPosition().closerThan(payload.factoryPos(), 8.0)
                    && player.level().getBlockEntity(payload.factoryPos()) instanceof BaseFactoryBlockEntity factory) {
                // Chunk coordinates come from shifting block x and z right by 4, so block z = 100
                // lies in chunk 6.
                String owner = NationManager.getNationOwnerOfChunk(player.level().dimension().location().toString(),
                        payload.factoryPos().getX() >> 4, payload.factoryPos().getZ() >> 4).orElse("");
                String playerNation = NationManager.getNationForPlayer(player.getUUID()).map(Nation::getId).orElse("");
                // The empty owner is rejected first because a player without a nation also
                // defaults to "" and would otherwise match an unclaimed chunk.
                if (!owner.isEmpty() && owner.equals(playerNation)
                        && NationManager.hasPermission(player.getUUID(), Nation.Permission.MANAGE_FACILITIES)) {
                    factory.cycleProductionSelection(payload.direction());
                }
            }
        });
    }
}
