/*
 * Defines the three factory grades. Each grade holds a display label, a speed multiplier, the
 * per-tick fabrication steps and an energy capacity. BaseFactoryBlockEntity reads these to set
 * production pace, per-tick energy cost (80 × speed) and the storage limit for receiving and grid
 * pulls.
 */
package org.dorvovan.kingdoms.factory;

public enum FactoryTier {
    /**
     * MK3 has 2.5 speed and 4 steps, for 10 progress per tick at full efficiency.
     */
    MK1("Mk I", 1.0f, 1, 100_000),
    MK2("Mk II", 1.75f, 2, 250_000),
    MK3("Mk III", 2.5f, 4, 500_000);

    private final String displayName;
    private final float speedMultiplier;
    private final int fabricationRate;
    private final int energyCapacity;

    FactoryTier(String displayName, float speedMultiplier, int fabricationRate, int energyCapacity) {
        this.displayName = displayName;
        this.speedMultiplier = speedMultiplier;
        this.fabricationRate = fabricationRate;
        this.energyCapacity = energyCapacity;
    }

    public String getDisplayName() {
        return displayName;
    }

    public float getSpeedMultiplier() {
        return speedMultiplier;
    }

    public int getFabricationRate() {
        return fabricationRate;
    }

    public int getEnergyCapacity() {
        return energyCapacity;
    }
}
