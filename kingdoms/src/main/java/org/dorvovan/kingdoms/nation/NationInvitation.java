/*
 * Describes one pending invitation to join a nation and converts it to and from an NBT compound
 * tag for storage. `isExpired` compares a caller-supplied time with the stored expiry.
 */
package org.dorvovan.kingdoms.nation;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record NationInvitation(
        String nationId,
        UUID playerUUID,
        UUID inviterUUID,
        String inviterName,
        long createdAt,
        long expiresAt
) {
    public boolean isExpired(long now) {
        // Expiry is inclusive: at exactly `expiresAt` the invitation is already expired.
        return now >= expiresAt;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Nation", nationId);
        tag.putUUID("Player", playerUUID);
        tag.putUUID("Inviter", inviterUUID);
        tag.putString("InviterName", inviterName);
        tag.putLong("CreatedAt", createdAt);
        tag.putLong("ExpiresAt", expiresAt);
        return tag;
    }

    public static NationInvitation load(CompoundTag tag) {
        // Tags missing either UUID yield null, so callers must skip null results. The other fields
        // fall back to the tag's defaults.
        if (!tag.hasUUID("Player") || !tag.hasUUID("Inviter")) {
            return null;
        }
        return new NationInvitation(
                tag.getString("Nation"),
                tag.getUUID("Player"),
                tag.getUUID("Inviter"),
                tag.getString("InviterName"),
                tag.getLong("CreatedAt"),
                tag.getLong("ExpiresAt")
        );
    }
}
