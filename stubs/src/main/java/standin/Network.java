// The game stand-in's network: each payload is encoded with its StreamCodec and decoded on the other side
// before its handler runs, as between the game's client and server.
package standin;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Delivers a payload within one process: it is encoded and decoded with the codec registered for
 * its id and direction, then that direction's handler runs. Unlike a real connection, register
 * ignores version, and toClient only logs payloads for non-local players.
 */
public final class Network {
    private record Channel<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
            codec.encode(buf, (T) payload);
            T decoded = codec.decode(buf);
            handler.handle(decoded, () -> receiver);
        }
    }

    private static final Map<ResourceLocation, Channel<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Channel<?>> TO_SERVER = new HashMap<>();

    private Network() {
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) {
        (toClient ? TO_CLIENT : TO_SERVER).put(type.id(), new Channel<>(codec, handler));
    }

    private static Channel<?> channel(Map<ResourceLocation, Channel<?>> channels, CustomPacketPayload payload) {
        Channel<?> channel = channels.get(payload.type().id());
        if (channel == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered in that direction");
        }
        return channel;
    }

    public static void toServer(CustomPacketPayload payload) {
        channel(TO_SERVER, payload).deliver(payload, Launcher.localServerPlayer());
    }

    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Channel<?> channel = channel(TO_CLIENT, payload);
        if (Launcher.isLocal(player)) {
            channel.deliver(payload, Minecraft.getInstance().player);
        } else {
            Log.out("[network] " + payload.type().id() + " sent to " + player.getGameProfile().getName());
        }
    }
}
