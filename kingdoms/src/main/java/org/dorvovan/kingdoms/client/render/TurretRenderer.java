/*
 * Draws the turret entirely from flat-colored boxes through RenderBoxHelper, so the texture path
 * only satisfies getTextureLocation. A fixed stack of axis-aligned boxes forms the base and body.
 * A forward, up and right basis built from the entity's yaw then places the gun housing, two
 * barrels, a glowing sensor and an underside block so they turn with the turret. The pose is
 * pushed and popped around the box drawing before the base renderer runs.
 */
package org.dorvovan.kingdoms.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.dorvovan.kingdoms.entity.TurretEntity;

public class TurretRenderer extends EntityRenderer<TurretEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("kingdoms",
            "textures/entity/turret.png");
    /**
     * Color triples run from the darkest (base) through the body to the lightest (barrels), so the
     * parts stay distinct without a texture.
     */
    private static final float BASE_R = 0.20F;
    private static final float BASE_G = 0.22F;
    private static final float BASE_B = 0.24F;
    private static final float BODY_R = 0.32F;
    private static final float BODY_G = 0.34F;
    private static final float BODY_B = 0.38F;
    private static final float BARREL_R = 0.45F;
    private static final float BARREL_G = 0.47F;
    private static final float BARREL_B = 0.52F;

    public TurretRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Sets the ground shadow radius in blocks, just under the base box's 0.5 half-width.
        this.shadowRadius = 0.4F;
    }

    @Override
    public ResourceLocation getTextureLocation(TurretEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(TurretEntity entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        pose.pushPose();

        // Coordinates are in blocks relative to the entity origin: a 1×0.25×1 base, then a
        // 0.8-wide body up to 0.9.
        RenderBoxHelper.renderBox(pose, buffer, RenderBoxHelper.SOLID, -0.5F, 0.0F, -0.5F, 0.5F, 0.25F, 0.5F, BASE_R, BASE_G, BASE_B, 1.0F);
        RenderBoxHelper.renderBox(pose, buffer, RenderBoxHelper.SOLID, -0.4F, 0.25F, -0.4F, 0.4F, 0.9F, 0.4F, BODY_R, BODY_G, BODY_B, 1.0F);
        // A thin dark band slightly wider than the body (0.92 vs 0.8) that overlaps its lower
        // edge, followed by a cap sitting on top of the body.
        RenderBoxHelper.renderBox(pose, buffer, RenderBoxHelper.SOLID, -0.46F, 0.26F, -0.46F, 0.46F, 0.34F, 0.46F, 0.12F, 0.14F, 0.16F, 1.0F);
        RenderBoxHelper.renderBox(pose, buffer, RenderBoxHelper.SOLID, -0.42F, 0.90F, -0.42F, 0.42F, 0.98F, 0.42F, 0.20F, 0.22F, 0.24F, 1.0F);

        // The gun is aimed from yaw alone, with zero passed as the second argument, so it never
        // tilts toward targets above or below.
        Vec3 forward = RenderBoxHelper.directionFrom(entity.getYRot(), 0.0F);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // With up fixed to world Y, the cross product gives a horizontal axis perpendicular to
        // forward, used to offset the second barrel sideways.
        Vec3 right = forward.cross(up);
        Vec3 gunCenter = new Vec3(0.0D, 0.68D, 0.0D).add(forward.scale(0.12D));
        RenderBoxHelper.renderOrientedBox(pose, buffer, RenderBoxHelper.SOLID, gunCenter, forward, up, right,
                0.30F, 0.18F, 0.24F, 0.16F, 0.18F, 0.21F, 1.0F);

        Vec3 barrelCenter = new Vec3(0.0D, 0.73D, 0.0D).add(forward.scale(0.53D));
        RenderBoxHelper.renderOrientedBox(pose, buffer, RenderBoxHelper.SOLID, barrelCenter, forward, up, right,
                0.48F, 0.055F, 0.055F, BARREL_R, BARREL_G, BARREL_B, 1.0F);
        // The second barrel is the first one shifted 0.15 along right, so the pair sits to one
        // side of the turret's centerline rather than straddling it.
        RenderBoxHelper.renderOrientedBox(pose, buffer, RenderBoxHelper.SOLID,
                barrelCenter.add(right.scale(0.15D)), forward, up, right,
                0.48F, 0.055F, 0.055F, BARREL_R, BARREL_G, BARREL_B, 1.0F);

        Vec3 sensorCenter = gunCenter.add(forward.scale(0.32D)).add(up.scale(0.04D));
        RenderBoxHelper.renderOrientedBox(pose, buffer, RenderBoxHelper.GLOW, sensorCenter, forward, up, right,
                0.035F, 0.07F, 0.14F, 0.15F, 0.80F, 1.0F, 1.0F);
        RenderBoxHelper.renderOrientedBox(pose, buffer, RenderBoxHelper.SOLID, gunCenter.subtract(up.scale(0.20D)), forward, up, right,
                0.17F, 0.10F, 0.18F, 0.10F, 0.12F, 0.14F, 1.0F);

        // The muzzle glow sits 0.48 further along forward from the first barrel's center; that is
        // the same 0.48 passed as the barrel's size argument.
        Vec3 tipCenter = barrelCenter.add(forward.scale(0.48D));
        // renderBox is axis-aligned, so this 0.12-wide glow cube keeps the same world orientation
        // whatever the yaw, and the double coordinates are narrowed to float.
        RenderBoxHelper.renderBox(pose, buffer, RenderBoxHelper.GLOW,
                (float) tipCenter.x - 0.06F, (float) tipCenter.y - 0.06F, (float) tipCenter.z - 0.06F,
                (float) tipCenter.x + 0.06F, (float) tipCenter.y + 0.06F, (float) tipCenter.z + 0.06F,
                1.0F, 0.25F, 0.15F, 1.0F);

        // Balances the push before the base renderer is called, so it receives the caller's pose
        // unchanged.
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffer, packedLight);
    }
}
