/*
 * Draws a spinning translucent sword aligned with the projectile's interpolated facing. A
 * perpendicular frame is built around the forward vector, and its two side axes are then rotated
 * around forward on every frame to spin the blade. The glowing blade, its thinner white core and a
 * solid hilt behind it all share one alpha, which fades over the last 10 ticks of the entity's
 * life.
 */
package org.dorvovan.kingdoms.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.dorvovan.kingdoms.entity.projectile.SpectralSwordEntity;

public class SpectralSwordRenderer extends EntityRenderer<SpectralSwordEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("kingdoms", "textures/entity/spectral_sword.png");

    public SpectralSwordRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0f;
    }

    @Override
    public ResourceLocation getTextureLocation(SpectralSwordEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(SpectralSwordEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        float yRot = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        float xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        Vec3 f = RenderBoxHelper.directionFrom(yRot, xRot);
        // A near-vertical forward would give a degenerate cross product with world up, so the X
        // axis serves as the reference there.
        Vec3 up = Math.abs(f.y) > 0.99 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 right = f.cross(up).normalize();
        Vec3 u = right.cross(f).normalize();
        // Spin along forward axis
        float spin = (entity.tickCount + partialTick) * 0.55f;
        float cs = Mth.cos(spin), sn = Mth.sin(spin);
        // Rotates right and u by spin within the plane perpendicular to forward, leaving forward
        // unchanged. At 0.55 radians per tick, a full turn takes about 11.4 ticks.
        Vec3 r2 = right.scale(cs).add(u.scale(sn)).normalize();
        Vec3 u2 = right.scale(-sn).add(u.scale(cs)).normalize();
        // lifeLeft 4 gives alpha 0.4, while 10 or more keeps it at 1.0. The same alpha also fades
        // the solid hilt, which sits 1.05 behind the center along negative forward.
        float alpha = Math.min(1.0f, entity.getLifeLeft() / 10.0f);
        // Blade (elongated translucent rectangle)
        RenderBoxHelper.renderOrientedBox(poseStack, buffer, RenderBoxHelper.GLOW, Vec3.ZERO, f, r2, u2, 0.90f, 0.02f, 0.16f, 0.70f, 0.85f, 1.00f, alpha);
        // Bright core along blade
        RenderBoxHelper.renderOrientedBox(poseStack, buffer, RenderBoxHelper.GLOW, Vec3.ZERO, f, r2, u2, 0.90f, 0.005f, 0.04f, 1.0f, 1.0f, 1.0f, alpha);
        // Hilt block
        RenderBoxHelper.renderOrientedBox(poseStack, buffer, RenderBoxHelper.SOLID, f.scale(-1.05), f, r2, u2, 0.18f, 0.05f, 0.22f, 0.30f, 0.20f, 0.40f, alpha);
        poseStack.popPose();
        // Runs after popPose, so the base renderer sees the pose stack unchanged.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
