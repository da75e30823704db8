/*
 * Splits a boss fight into three health-based phases. Each phase carries a translated name, a boss
 * bar color, and speed and attack multipliers, which rise from 1.0 in the first phase to 1.55 and
 * 1.30 in the final one.
 */
package org.dorvovan.kingdoms.entity.boss;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public enum BossPhase {
    FIRST("boss.kingdoms.ruin_king", BossEvent.BossBarColor.YELLOW, 1.0F, 1.0F),
    SECOND("boss.kingdoms.shattered_king", BossEvent.BossBarColor.PURPLE, 1.25F, 1.15F),
    FINAL("boss.kingdoms.hollow_king", BossEvent.BossBarColor.RED, 1.55F, 1.30F);

    private final String nameKey;
    private final BossEvent.BossBarColor barColor;
    private final float speedMultiplier;
    private final float attackMultiplier;

    BossPhase(String nameKey, BossEvent.BossBarColor barColor, float speedMultiplier, float attackMultiplier) {
        this.nameKey = nameKey;
        this.barColor = barColor;
        this.speedMultiplier = speedMultiplier;
        this.attackMultiplier = attackMultiplier;
    }

    public Component displayName() {
        return Component.translatable(nameKey);
    }

    public BossEvent.BossBarColor barColor() {
        return barColor;
    }

    public float speedMultiplier() {
        return speedMultiplier;
    }

    public float attackMultiplier() {
        return attackMultiplier;
    }

    /**
     * A maxHealth of zero or less counts as full health. The bounds are strict, so exactly 2/3
     * already gives SECOND, and 50 of 100 (0.5) gives SECOND. Anything at or below 1/3, including
     * 0 health, gives FINAL.
     */
    public static BossPhase fromHealth(float health, float maxHealth) {
        float ratio = maxHealth <= 0.0F ? 1.0F : health / maxHealth;
        if (ratio > 2.0F / 3.0F) {
            return FIRST;
        }
        if (ratio > 1.0F / 3.0F) {
            return SECOND;
        }
        return FINAL;
    }
}
