/*
 * Registers the mod's custom network payloads when NeoForge fires RegisterPayloadHandlersEvent on
 * the mod event bus; the annotation subscribes the static method with no manual wiring. Eight
 * payload types are registered for client-to-server traffic and three for server-to-client
 * traffic. Each registration binds a type id to its stream codec and its static handle method, so
 * incoming bytes are decoded and dispatched by that id.
 */
package org.dorvovan.kingdoms.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "kingdoms", bus = EventBusSubscriber.Bus.MOD)
public class ModPayloads {
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // All registrations share this version string, and client and server must register the
        // same one for these payloads to be accepted on a connection.
        PayloadRegistrar registrar = event.registrar("1.0");
        // playToServer registrations are decoded and handled only when the packet arrives at the
        // server.
        registrar.playToServer(
            C2SUnlockResearchPayload.TYPE, C2SUnlockResearchPayload.STREAM_CODEC,
            (payload, context) -> C2SUnlockResearchPayload.handle(payload, context));
        registrar.playToServer(
            C2SUpgradeFactoryPayload.TYPE, C2SUpgradeFactoryPayload.STREAM_CODEC,
            (payload, context) -> C2SUpgradeFactoryPayload.handle(payload, context));
        registrar.playToServer(
            C2SCycleFactoryProductPayload.TYPE, C2SCycleFactoryProductPayload.STREAM_CODEC,
            (payload, context) -> C2SCycleFactoryProductPayload.handle(payload, context));
        registrar.playToServer(
            C2SAdjustFactoryQueuePayload.TYPE, C2SAdjustFactoryQueuePayload.STREAM_CODEC,
            (payload, context) -> C2SAdjustFactoryQueuePayload.handle(payload, context));
        registrar.playToServer(
            C2SNationActionPayload.TYPE, C2SNationActionPayload.STREAM_CODEC,
            (payload, context) -> C2SNationActionPayload.handle(payload, context));
        registrar.playToServer(
            C2SCreateNationPayload.TYPE, C2SCreateNationPayload.STREAM_CODEC,
            (payload, context) -> C2SCreateNationPayload.handle(payload, context));
        registrar.playToServer(
            C2SOpenStrategicMapPayload.TYPE, C2SOpenStrategicMapPayload.STREAM_CODEC,
            (payload, context) -> C2SOpenStrategicMapPayload.handle(payload, context));
        registrar.playToServer(
            C2SManageTacticalOrderPayload.TYPE, C2SManageTacticalOrderPayload.STREAM_CODEC,
            (payload, context) -> C2SManageTacticalOrderPayload.handle(payload, context));

        // playToClient registrations are the reverse: sent by the server and handled on the
        // client.
        registrar.playToClient(
            S2CBossDialoguePayload.TYPE, S2CBossDialoguePayload.STREAM_CODEC,
            (payload, context) -> S2CBossDialoguePayload.handle(payload, context));
        registrar.playToClient(
            S2CNationDataPayload.TYPE, S2CNationDataPayload.STREAM_CODEC,
            (payload, context) -> S2CNationDataPayload.handle(payload, context));
        registrar.playToClient(
            S2COpenNationDashboardPayload.TYPE, S2COpenNationDashboardPayload.STREAM_CODEC,
            (payload, context) -> S2COpenNationDashboardPayload.handle(payload, context));
    }
}
