// Stand-in for Minecraft's RenderType (named vertex buffers; nothing is drawn), which cannot be downloaded here.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");
    private static final RenderType LIGHTNING = new RenderType("lightning");
    private static final RenderType CUTOUT = new RenderType("cutout");
    private final String name;

    /**
     * Only a name; Minecraft's render types also carry a vertex format, a shader and draw state.
     */
    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    @Override
    public String toString() {
        return name;
    }
}
