package org.dorvovan.kingdoms.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Untextured coloured boxes for the mod's model-less renderers.
 */
public final class RenderBoxHelper {
    // Position-colour quads: opaque shells (alpha 1) and additive glow, as the boxes carry no texture or light.
    public static final RenderType SOLID = RenderType.debugQuads();
    public static final RenderType GLOW = RenderType.lightning();

    private static final Vec3 X = new Vec3(1.0, 0.0, 0.0);
    private static final Vec3 Y = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 Z = new Vec3(0.0, 0.0, 1.0);

    private RenderBoxHelper() {
    }

    /** Unit look vector for an entity's yaw and pitch in degrees, as Entity.getViewVector. */
    public static Vec3 directionFrom(float yRot, float xRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        // Positive xRot looks down because y is -sin(pitch). yRot 0 and xRot 0 give (0, 0, 1);
        // yRot 90 gives (-1, 0, 0).
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /**
     * Corners can be given in either order because the half extents use abs. For example, x0 0.2
     * and x1 -0.2 give centre 0 and half extent 0.2.
     */
    public static void renderBox(PoseStack poseStack, MultiBufferSource buffer, RenderType type,
                                 float x0, float y0, float z0, float x1, float y1, float z1,
                                 float r, float g, float b, float a) {
        renderOrientedBox(poseStack, buffer, type, new Vec3((x0 + x1) / 2.0, (y0 + y1) / 2.0, (z0 + z1) / 2.0), X, Y, Z,
                Math.abs(x1 - x0) / 2.0f, Math.abs(y1 - y0) / 2.0f, Math.abs(z1 - z0) / 2.0f, r, g, b, a);
    }

    /** A box around center with half extents along the three (unit) axes. */
    public static void renderOrientedBox(PoseStack poseStack, MultiBufferSource buffer, RenderType type, Vec3 center,
                                         Vec3 axis1, Vec3 axis2, Vec3 axis3, float half1, float half2, float half3,
                                         float r, float g, float b, float a) {
        Vec3 u = axis1.scale(half1);
        Vec3 v = axis2.scale(half2);
        Vec3 w = axis3.scale(half3);
        // The renderers pass f, right, u. Since u = right x f, that set is left-handed and takes
        // this branch, while X, Y, Z from renderBox do not.
        if (u.dot(v.cross(w)) < 0.0) {
            w = w.scale(-1.0); // same box; keeps every face wound counter-clockwise seen from outside
        }
        VertexConsumer consumer = buffer.getBuffer(type);
        Matrix4f pose = poseStack.last().pose();
        face(consumer, pose, center, u, v, w, r, g, b, a);
        // For each negated axis the two span vectors swap places, so s x t still points outward.
        // For example, w x v = -(v x w), which points along -u.
        face(consumer, pose, center, u.scale(-1.0), w, v, r, g, b, a);
        face(consumer, pose, center, v, w, u, r, g, b, a);
        face(consumer, pose, center, v.scale(-1.0), u, w, r, g, b, a);
        face(consumer, pose, center, w, u, v, r, g, b, a);
        face(consumer, pose, center, w.scale(-1.0), v, u, r, g, b, a);
    }

    // The face at center + n spanned by s and t (s x t points along n).
    private static void face(VertexConsumer consumer, Matrix4f pose, Vec3 center, Vec3 n, Vec3 s, Vec3 t,
                             float r, float g, float b, float a) {
        // Corners go (-s,-t), (+s,-t), (+s,+t), (-s,+t), which is counter-clockwise when looking
        // down n.
        Vec3 mid = center.add(n);
        Vec3 normal = n.normalize();
        for (int i = 0; i < 4; i++) {
            Vec3 p = mid.add(s.scale(i == 1 || i == 2 ? 1.0 : -1.0)).add(t.scale(i < 2 ? -1.0 : 1.0));
            consumer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                    .setColor(r, g, b, a)
                    .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
        }
    }
}
