/*
 * Immutable record of one nation alert, with severity and lifecycle enums, copy-on-change helpers
 * and NBT save/load. Changing the status or the province returns a new record instead of mutating
 * this one. save writes every field and replaces a null province, dimension or deduplication key
 * with an empty string. load reverses this and tolerates missing or unrecognised values, so
 * incomplete tags still produce an alert.
 */
package org.dorvovan.kingdoms.nation;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record NationalAlert(String id, long timestamp, long updatedAt, Severity severity, Status status,
                            String provinceId, String category, String title, String detail,
                            String dimension, int blockX, int blockY, int blockZ,
                            String deduplicationKey) {
    public enum Severity {
        INFO,
        ADVISORY,
        WARNING,
        CRITICAL;

        /**
         * Unknown names fall back to INFO instead of throwing, so one bad Severity string does not
         * abort loading the alert.
         */
        public static Severity parse(String value) {
            try {
                return valueOf(value);
            } catch (IllegalArgumentException ignored) {
                return INFO;
            }
        }
    }

    public enum Status {
        NEW,
        RESPONDING,
        RESOLVED,
        DISMISSED;

        /**
         * Unknown text becomes NEW, which isActive treats as active, so an unreadable status
         * reopens the alert rather than hiding it.
         */
        public static Status parse(String value) {
            try {
                return valueOf(value);
            } catch (IllegalArgumentException ignored) {
                return NEW;
            }
        }
    }

    /**
     * save stores "no location" as an empty dimension, so both null and an empty string mean the
     * block coordinates carry no position.
     */
    public boolean hasLocation() {
        return dimension != null && !dimension.isEmpty();
    }

    /**
     * Only NEW and RESPONDING count as active; RESOLVED and DISMISSED are closed.
     */
    public boolean isActive() {
        return status == Status.NEW || status == Status.RESPONDING;
    }

    /**
     * Keeps the original timestamp and moves only updatedAt, so the creation time survives every
     * status change.
     */
    public NationalAlert withStatus(Status nextStatus, long changedAt) {
        return new NationalAlert(id, timestamp, changedAt, severity, nextStatus, provinceId,
                category, title, detail, dimension, blockX, blockY, blockZ, deduplicationKey);
    }

    public NationalAlert withProvince(String nextProvinceId) {
        // A null province becomes an empty string, the same form that save writes.
        return new NationalAlert(id, timestamp, updatedAt, severity, status,
                nextProvinceId == null ? "" : nextProvinceId, category, title, detail,
                dimension, blockX, blockY, blockZ, deduplicationKey);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Id", id);
        tag.putLong("Time", timestamp);
        tag.putLong("UpdatedAt", updatedAt);
        tag.putString("Severity", severity.name());
        tag.putString("Status", status.name());
        tag.putString("ProvinceId", provinceId == null ? "" : provinceId);
        tag.putString("Category", category);
        tag.putString("Title", title);
        tag.putString("Detail", detail);
        tag.putString("Dimension", dimension == null ? "" : dimension);
        tag.putInt("BlockX", blockX);
        tag.putInt("BlockY", blockY);
        tag.putInt("BlockZ", blockZ);
        tag.putString("DeduplicationKey", deduplicationKey == null ? "" : deduplicationKey);
        return tag;
    }

    public static NationalAlert load(CompoundTag tag) {
        long timestamp = tag.getLong("Time");
        String id = tag.getString("Id");
        // A tag without an Id gets a name-based UUID made from its time and deduplication key. For
        // example, Time 1000 with key "radar:x" always hashes "1000:radar:x", so loading the same
        // tag again gives the same id.
        if (id.isEmpty()) {
            id = UUID.nameUUIDFromBytes((timestamp + ":" + tag.getString("DeduplicationKey"))
                    .getBytes(StandardCharsets.UTF_8)).toString();
        }
        return new NationalAlert(
                id,
                timestamp,
                tag.contains("UpdatedAt") ? tag.getLong("UpdatedAt") : timestamp,
                Severity.parse(tag.getString("Severity")),
                Status.parse(tag.getString("Status")),
                tag.getString("ProvinceId"),
                tag.getString("Category"),
                tag.getString("Title"),
                tag.getString("Detail"),
                tag.getString("Dimension"),
                tag.getInt("BlockX"),
                tag.getInt("BlockY"),
                tag.getInt("BlockZ"),
                tag.getString("DeduplicationKey"));
    }
}
