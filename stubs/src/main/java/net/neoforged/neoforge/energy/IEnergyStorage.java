// Stand-in for NeoForge's IEnergyStorage, which cannot be downloaded here.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    // both return the energy accepted/removed; simulate leaves the storage unchanged
    int receiveEnergy(int toReceive, boolean simulate);

    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
