/*
 * Holds one tactical order (its kind, dimension name and block target, squad, issuer and issue
 * time) and converts it to and from an NBT compound. save writes each component under a fixed key.
 * load reads the keys back and returns null, not a partial order, when the type is unknown or
 * either UUID is absent.
 */
package org.dorvovan.kingdoms.nation;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public record TacticalOrder(
        UUID id,
        OrderType type,
        String dimension,
        BlockPos target,
        int squad,
        UUID issuer,
        long issuedAt
) {
    public enum OrderType {
        RALLY,
        ATTACK,
        DEFEND,
        PATROL,
        RETREAT,
        MOUNT,
        CONVOY;

        /**
         * Matches case-insensitively with the root locale, so "rally" parses the same under every
         * system language; an unknown or null value yields null instead of throwing.
         */
        public static OrderType parse(String value) {
            try {
                return OrderType.valueOf(value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException | NullPointerException ignored) {
                return null;
            }
        }
    }

    /**
     * type must be non-null because its enum name is what gets stored; load parses that name back.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putString("Type", type.name());
        tag.putString("Dimension", dimension);
        tag.putInt("X", target.getX());
        tag.putInt("Y", target.getY());
        tag.putInt("Z", target.getZ());
        tag.putInt("Squad", squad);
        tag.putUUID("Issuer", issuer);
        tag.putLong("IssuedAt", issuedAt);
        return tag;
    }

    public static TacticalOrder load(CompoundTag tag) {
        // Only the type and the two UUIDs are validated; dimension, coordinates, squad and time
        // take CompoundTag's defaults when their keys are missing.
        OrderType type = OrderType.parse(tag.getString("Type"));
        if (type == null || !tag.hasUUID("Id") || !tag.hasUUID("Issuer")) {
            return null;
        }
        return new TacticalOrder(
                tag.getUUID("Id"), type, tag.getString("Dimension"),
                new BlockPos(tag.getInt("X"), tag.getInt("Y"), tag.getInt("Z")),
                tag.getInt("Squad"), tag.getUUID("Issuer"), tag.getLong("IssuedAt")
        );
    }
}
