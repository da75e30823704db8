// Stand-in for Minecraft's SynchedEntityData, which cannot be downloaded here.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    protected SynchedEntityData() {
    }

    public static class Builder {
        protected Builder() {
        }
    }
}
