/*
 * Immutable log entry that round-trips through an NBT tag under the keys Time, Category, Actor and
 * Detail.
 */
package org.dorvovan.kingdoms.nation;

import net.minecraft.nbt.CompoundTag;

public record GovernanceEvent(long timestamp, String category, String actor, String detail) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Time", timestamp);
        tag.putString("Category", category);
        tag.putString("Actor", actor);
        tag.putString("Detail", detail);
        return tag;
    }

    public static GovernanceEvent load(CompoundTag tag) {
        // Missing keys read back as 0 or empty strings, following CompoundTag's defaults.
        return new GovernanceEvent(
                tag.getLong("Time"),
                tag.getString("Category"),
                tag.getString("Actor"),
                tag.getString("Detail"));
    }
}
