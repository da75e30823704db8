/*
 * Holds the state of one war between two nation ids: a score for each side, a pending peace offer
 * and, once resolved, the winner and the time the ceasefire ends. A campaign starts ACTIVE and
 * gains score only while active. resolve moves it to CEASEFIRE, and nothing in this class returns
 * it to ACTIVE except load's fallback. save and load carry every field through a CompoundTag under
 * fixed key names.
 */
package org.dorvovan.kingdoms.nation;

import net.minecraft.nbt.CompoundTag;

/**
 * Tracks a war between two nations: each side's score, a pending peace offer, and the ceasefire after resolution.
 */
public final class WarCampaign {
    public enum Status {
        ACTIVE,
        CEASEFIRE
    }

    private final String nationA;
    private final String nationB;
    private final long startedAt;
    private int scoreA;
    private int scoreB;
    private Status status;
    private String winner = "";
    /**
     * Set only by resolve and compared with the caller's clock in isCeasefireActive, so both must
     * use the same time unit.
     */
    private long ceasefireUntil;
    /**
     * An empty string means no offer is pending.
     */
    private String peaceOfferFrom = "";

    public WarCampaign(String nationA, String nationB, long startedAt) {
        this.nationA = nationA;
        this.nationB = nationB;
        this.startedAt = startedAt;
        this.status = Status.ACTIVE;
    }

    public String getNationA() {
        return nationA;
    }

    public String getNationB() {
        return nationB;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public Status getStatus() {
        return status;
    }

    public String getWinner() {
        return winner;
    }

    public long getCeasefireUntil() {
        return ceasefireUntil;
    }

    public String getPeaceOfferFrom() {
        return peaceOfferFrom;
    }

    public boolean isActive() {
        return status == Status.ACTIVE;
    }

    /**
     * Both conditions must hold: with ceasefireUntil 1000, now 999 gives true and now 1000 gives
     * false, and an ACTIVE war is false at any time.
     */
    public boolean isCeasefireActive(long now) {
        return status == Status.CEASEFIRE && ceasefireUntil > now;
    }

    public boolean involves(String nationId) {
        return nationA.equals(nationId) || nationB.equals(nationId);
    }

    public String opponentOf(String nationId) {
        if (nationA.equals(nationId)) {
            return nationB;
        }
        if (nationB.equals(nationId)) {
            return nationA;
        }
        return "";
    }

    public int getScore(String nationId) {
        if (nationA.equals(nationId)) {
            return scoreA;
        }
        if (nationB.equals(nationId)) {
            return scoreB;
        }
        return 0;
    }

    /**
     * Non-positive amounts and any scoring after resolve are dropped, so scores only grow during
     * ACTIVE. An id that matches neither side changes nothing.
     */
    public void addScore(String nationId, int amount) {
        if (!isActive() || amount <= 0) {
            return;
        }
        if (nationA.equals(nationId)) {
            scoreA += amount;
        } else if (nationB.equals(nationId)) {
            scoreB += amount;
        }
    }

    public void resolve(String winnerId, long ceasefireUntil) {
        this.status = Status.CEASEFIRE;
        // A null winner is stored as an empty string, so getWinner and save never see null.
        this.winner = winnerId == null ? "" : winnerId;
        this.ceasefireUntil = ceasefireUntil;
        this.peaceOfferFrom = "";
    }

    public void setPeaceOfferFrom(String nationId) {
        this.peaceOfferFrom = nationId == null ? "" : nationId;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("NationA", nationA);
        tag.putString("NationB", nationB);
        tag.putLong("StartedAt", startedAt);
        tag.putInt("ScoreA", scoreA);
        tag.putInt("ScoreB", scoreB);
        tag.putString("Status", status.name());
        tag.putString("Winner", winner);
        tag.putLong("CeasefireUntil", ceasefireUntil);
        tag.putString("PeaceOfferFrom", peaceOfferFrom);
        return tag;
    }

    public static WarCampaign load(CompoundTag tag) {
        WarCampaign campaign = new WarCampaign(tag.getString("NationA"), tag.getString("NationB"), tag.getLong("StartedAt"));
        // Negative stored scores are clamped to 0, which keeps the rule from addScore that a score
        // never drops.
        campaign.scoreA = Math.max(0, tag.getInt("ScoreA"));
        campaign.scoreB = Math.max(0, tag.getInt("ScoreB"));
        try {
            // A missing key reads as an empty string, and that or any unknown name makes valueOf
            // throw, so the campaign falls back to ACTIVE.
            campaign.status = Status.valueOf(tag.getString("Status"));
        } catch (IllegalArgumentException ignored) {
            campaign.status = Status.ACTIVE;
        }
        // The fields are assigned directly, so loading skips the checks in addScore and resolve
        // and keeps a stored peace offer.
        campaign.winner = tag.getString("Winner");
        campaign.ceasefireUntil = tag.getLong("CeasefireUntil");
        campaign.peaceOfferFrom = tag.getString("PeaceOfferFrom");
        return campaign;
    }
}
