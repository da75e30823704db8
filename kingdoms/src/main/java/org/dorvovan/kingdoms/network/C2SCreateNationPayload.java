/*
 * Client-to-server request to found a nation with a chosen name and color. On the server thread
 * the handler passes a trimmed name and a 24-bit color to foundNationFromCharter and turns each
 * FoundingResult into a message shown above the hotbar. It then syncs nation data to every player
 * after a success, or back to the requester alone after a failure. A sender that is not a server
 * player is ignored.
 */
package org.dorvovan.kingdoms.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.NationSync;

public record C2SCreateNationPayload(String name, int color) implements CustomPacketPayload {
    public static final Type<C2SCreateNationPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kingdoms", "create_nation"));
    public static final StreamCodec<ByteBuf, C2SCreateNationPayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, C2SCreateNationPayload::name, ByteBufCodecs.INT, C2SCreateNationPayload::color, C2SCreateNationPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2SCreateNationPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            String feedback;
            boolean success = false;
            if (context.player() instanceof ServerPlayer sp) {
                NationManager.FoundingResult result = NationManager.foundNationFromCharter(
                        payload.name().trim(), payload.color() & 0xFFFFFF, sp);
                feedback = switch (result) {
                    case SUCCESS -> {
                        // success is set inside the SUCCESS block because the yield can carry only
                        // the message.
                        success = true;
                        yield "Nation founded. Your current chunk is now the national capital.";
                    }
                    case NO_CHARTER -> "A Royal Charter is required in your inventory.";
                    case INVALID_NAME -> "Use 3-32 letters, numbers, spaces, apostrophes, hyphens, or underscores.";
                    case ALREADY_MEMBER -> "You already belong to a nation.";
                    case NAME_TAKEN -> "That nation identity is already registered.";
                    case CLAIM_OCCUPIED -> "The founding capital must be placed in an unclaimed chunk.";
                    case FAILED -> "The nation could not be founded. No charter was consumed.";
                };
                sp.displayClientMessage(Component.literal(feedback), true);
                // Only a successful founding plays the sound and syncs all players; a failure
                // still resends nation data to the requester.
                if (success) {
                    sp.level().playSound(null, sp.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
                    NationSync.syncAll(sp.server);
                } else {
                    NationSync.syncToClient(sp);
                }
            }
        });
    }
}
