/*
 * Draws a blaster projectile entirely from colored boxes laid along its interpolated facing: a
 * solid hull, a pulsing glow at the muzzle, a white core and a two-layer beam. The facing angles
 * become a forward vector plus two perpendicular side vectors, and every box is placed with that
 * same frame. The beam's length comes from a block ray cast from just ahead of the entity and
 * capped at 30 blocks. The beam's alpha fades in over the first 4 ticks and out over the last 10
 * ticks of the entity's life.
 */
package org.dorvovan.kingdoms.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.dorvovan.kingdoms.entity.projectile.GasterBlasterEntity;

public class GasterBlasterRenderer extends EntityRenderer<GasterBlasterEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("kingdoms", "textures/entity/gaster_blaster.png");

    public GasterBlasterRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0f;
    }

    @Override
    public ResourceLocation getTextureLocation(GasterBlasterEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(GasterBlasterEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        float yRot = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        float xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        Vec3 f = RenderBoxHelper.directionFrom(yRot, xRot);
        // When forward is almost straight up or down, crossing it with world up would give a
        // near-zero vector, so the X axis is used as the reference instead.
        Vec3 up = Math.abs(f.y) > 0.99 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 right = f.cross(up).normalize();
        // right is perpendicular to forward and to the reference, and u is perpendicular to right
        // and to forward, so the three vectors form a mutually perpendicular frame.
        Vec3 u = right.cross(f).normalize();
        float t = entity.level().getGameTime() + partialTick;
        float lifeFade = Math.min(1.0f, entity.getLifeLeft() / 10.0f);
        // The smaller of the fade-out and fade-in factors wins. For example, lifeLeft 5 gives 0.5,
        // and tickCount 1 with partialTick 0 gives 0.25, so the result is 0.25; only the beam uses
        // this value.
        lifeFade = Math.min(lifeFade, Math.min(1.0f, (entity.tickCount + partialTick) / 4.0f));
        // Hull shell
        RenderBoxHelper.renderOrientedBox(poseStack, buffer, RenderBoxHelper.SOLID, Vec3.ZERO, f, right, u, 0.45f, 0.50f, 0.60f, 0.05f, 0.05f, 0.08f, 1.0f);
        // Pulsing muzzle glow strength
        float charge = 0.7f + 0.3f * Mth.sin(t * 0.4f);
        // Hot muzzle ring (glow)
        Vec3 muzzle = f.scale(0.5);
        // charge swings between 0.4 and 1.0, so this ring's alpha runs from 0.2 to 0.5; the ring
        // is centered 0.6 along forward.
        RenderBoxHelper.renderOrientedBox(poseStack, buffer, RenderBoxHelper.GLOW, muzzle.add(f.scale(0.1)), f, right, u, 0.12f, 0.62f, 0.72f, 0.30f, 0.90f, 1.00f, charge * 0.5f);
        // Inner hot core
        RenderBoxHelper.renderOrientedBox(poseStack, buffer, RenderBoxHelper.GLOW, Vec3.ZERO, f, right, u, 0.10f, 0.15f, 0.20f, 1.0f, 1.0f, 1.0f, 0.9f);
        // Beam: draw up to 30 blocks ahead (visual only)
        Vec3 from = entity.position().add(f.scale(0.45));
        Vec3 to = from.add(f.scale(30.0));
        // Find obstruction using a simple ray
        BlockHitResult hit = entity.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // A hit 12.3 blocks away gives a length of 12.0; a hit 0.8 away would give 0.5, which the
        // floor raises to 1.0.
        double len = hit.getType() == HitResult.Type.BLOCK ? Math.max(1.0, hit.getLocation().distanceTo(from) - 0.3) : 30.0;
        // The center sits halfway along the beam, and half the length is passed as the forward
        // size of both beam boxes below.
        Vec3 beamCenter = f.scale(0.45).add(f.scale(len / 2.0));
        float beamA = lifeFade * 0.8f;
        // Outer beam (wide)
        RenderBoxHelper.renderOrientedBox(poseStack, buffer, RenderBoxHelper.GLOW, beamCenter, f, right, u, (float) (len / 2.0), 0.16f, 0.28f, 0.40f, 0.90f, 1.00f, beamA);
        // Inner bright core
        RenderBoxHelper.renderOrientedBox(poseStack, buffer, RenderBoxHelper.GLOW, beamCenter, f, right, u, (float) (len / 2.0), 0.04f, 0.08f, 1.0f, 1.0f, 1.0f, beamA);
        poseStack.popPose();
        // Called after popPose, so the base renderer receives the pose stack as it was passed in.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
