// Stand-in for Minecraft's OverlayTexture, which cannot be downloaded here.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
