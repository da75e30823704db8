/*
 * Tells the client to open the nation dashboard, with one flag for the creation wizard and one for
 * alerts. The handler ignores the packet off the physical client; otherwise it queues the open
 * call with both flags on the main thread.
 */
package org.dorvovan.kingdoms.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.dorvovan.kingdoms.client.network.ClientPayloadHandlers;

public record S2COpenNationDashboardPayload(boolean openCreationWizard, boolean openAlerts) implements CustomPacketPayload {
    public static final Type<S2COpenNationDashboardPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kingdoms", "open_nation_dashboard"));
    /**
     * Two booleans are written in order, wizard flag first. No registry data is involved, so a
     * plain ByteBuf codec is enough.
     */
    public static final StreamCodec<ByteBuf, S2COpenNationDashboardPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2COpenNationDashboardPayload::openCreationWizard,
            ByteBufCodecs.BOOL, S2COpenNationDashboardPayload::openAlerts,
            S2COpenNationDashboardPayload::new
    );

    /**
     * Callers that only care about the wizard get openAlerts false; for example, new
     * S2COpenNationDashboardPayload(true) equals (true, false).
     */
    public S2COpenNationDashboardPayload(boolean openCreationWizard) {
        this(openCreationWizard, false);
    }

    public static void handle(S2COpenNationDashboardPayload payload, IPayloadContext context) {
        // On a dedicated server the packet is dropped here, before any client-only handler is
        // referenced.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        context.enqueueWork(() -> ClientPayloadHandlers.openNationDashboard(payload.openCreationWizard(), payload.openAlerts()));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns the shared id kingdoms:open_nation_dashboard that both sides use to match this
        // payload.
        return TYPE;
    }
}
