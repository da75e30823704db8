/*
 * Sends the client its own nation, a map of nation names keyed by string, and its pending
 * invitations in one packet. A hand-written codec encodes them in a fixed order: a presence flag
 * with the optional nation snapshot, then the string map, then a count followed by each
 * invitation. The decoder reads them back in that same order. On arrival, handle passes all three
 * values to ClientNationData on the client's main thread.
 */
package org.dorvovan.kingdoms.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.dorvovan.kingdoms.nation.ClientNationData;
import org.dorvovan.kingdoms.nation.NationInvitationSnapshot;
import org.dorvovan.kingdoms.nation.NationSnapshot;

public record S2CNationDataPayload(NationSnapshot playerNation, Map<String, String> allNationNames, List<NationInvitationSnapshot> invitations) implements CustomPacketPayload {
    public static final Type<S2CNationDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kingdoms", "nation_data"));

    public static final StreamCodec<FriendlyByteBuf, S2CNationDataPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The flag lets a player without a nation be sent: false means no snapshot bytes
                // follow, and the decoder then yields null.
                buf.writeBoolean(payload.playerNation() != null);
                if (payload.playerNation() != null) {
                    NationSnapshot.STREAM_CODEC.encode(buf, payload.playerNation());
                }
                NationSnapshot.writeStringMap(buf, payload.allNationNames());
                // The invitation list must not be null; its size is written first so the decoder
                // knows how many entries to read. For example, 2 invitations produce a varint 2
                // followed by two encoded snapshots, and an empty list writes only a zero.
                buf.writeVarInt(payload.invitations().size());
                for (NationInvitationSnapshot invitation : payload.invitations()) {
                    NationInvitationSnapshot.STREAM_CODEC.encode(buf, invitation);
                }
            },
            buf -> {
                NationSnapshot nation = buf.readBoolean() ? NationSnapshot.STREAM_CODEC.decode(buf) : null;
                Map<String, String> names = NationSnapshot.readStringMap(buf);
                int invitationCount = buf.readVarInt();
                // The list is presized from the decoded count, then filled in the order the
                // invitations were written.
                List<NationInvitationSnapshot> invitations = new ArrayList<>(invitationCount);
                for (int i = 0; i < invitationCount; i++) {
                    invitations.add(NationInvitationSnapshot.STREAM_CODEC.decode(buf));
                }
                return new S2CNationDataPayload(nation, names, invitations);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CNationDataPayload payload, IPayloadContext context) {
        // The update is queued on the client's main thread, so the client-side nation data is
        // replaced outside the network thread.
        context.enqueueWork(() -> ClientNationData.update(payload.playerNation(), payload.allNationNames(), payload.invitations()));
    }
}
