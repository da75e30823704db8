/*
 * Sends a speaker name and a dialogue line from the server for display on the client. The handler
 * acts only when running on the physical client, where it queues a call to the client-side
 * dialogue handler.
 */
package org.dorvovan.kingdoms.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.dorvovan.kingdoms.client.network.ClientPayloadHandlers;

public record S2CBossDialoguePayload(Component speaker, Component line) implements CustomPacketPayload {
    public static final Type<S2CBossDialoguePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("kingdoms", "boss_dialogue"));
    /**
     * Encodes the speaker, then the line, with the trusted component codec; the codec needs a
     * registry-aware buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CBossDialoguePayload> STREAM_CODEC = StreamCodec.composite(
            ComponentSerialization.TRUSTED_STREAM_CODEC, S2CBossDialoguePayload::speaker,
            ComponentSerialization.TRUSTED_STREAM_CODEC, S2CBossDialoguePayload::line,
            S2CBossDialoguePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CBossDialoguePayload payload, IPayloadContext context) {
        // FMLEnvironment.dist is the physical side, so on a dedicated server nothing is queued and
        // ClientPayloadHandlers is never called.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            context.enqueueWork(() -> ClientPayloadHandlers.showBossDialogue(payload.speaker(), payload.line()));
        }
    }
}
