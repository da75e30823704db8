// Stand-in for Minecraft's LevelRenderer (its line-box helper), which cannot be downloaded here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Matrix4f;

public class LevelRenderer {
    /** The box's 12 edges as line segments: 24 vertices. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        Matrix4f pose = poseStack.last().pose();
        for (int corner = 0; corner < 8; corner++) {
            for (int axis = 1; axis < 8; axis <<= 1) {
                if ((corner & axis) == 0) {
                    for (int k : new int[]{corner, corner | axis}) {
                        consumer.addVertex(pose, (float) ((k & 1) == 0 ? minX : maxX), (float) ((k & 2) == 0 ? minY : maxY), (float) ((k & 4) == 0 ? minZ : maxZ))
                                .setColor(red, green, blue, alpha)
                                .setNormal(axis == 1 ? 1 : 0, axis == 2 ? 1 : 0, axis == 4 ? 1 : 0);
                    }
                }
            }
        }
    }
}
