package org.dorvovan.kingdoms.nation;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Client-facing summary of an invitation carrying names instead of UUIDs, sent over the network
 * with `STREAM_CODEC`.
 */
public record NationInvitationSnapshot(
        String nationId,
        String nationName,
        String inviterName,
        long expiresAt
) {
    public static final StreamCodec<FriendlyByteBuf, NationInvitationSnapshot> STREAM_CODEC = StreamCodec.of(
            (buf, invitation) -> {
                // The decoder reads fields in this exact order, so both sides must change
                // together; the expiry is a variable-length long.
                buf.writeUtf(invitation.nationId());
                buf.writeUtf(invitation.nationName());
                buf.writeUtf(invitation.inviterName());
                buf.writeVarLong(invitation.expiresAt());
            },
            buf -> new NationInvitationSnapshot(
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readVarLong()
            )
    );
}
