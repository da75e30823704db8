/*
 * Draws a soldier figure from solid and glowing colored boxes, turned to the entity's yaw, with
 * two legs that swing in opposite directions from the walk animation. The legs and the held item
 * each get their own pushed pose, so their rotations do not reach the torso, arms, head or gear,
 * which are placed in the shared yawed pose. A faceplate glows with a pulse driven by tickCount.
 * When there is a main-hand item, it is drawn through the item renderer at the right side. The
 * boxes use fixed RGB constants for helmet, body and limbs, and darker shades come from scaling
 * those constants.
 */
package org.dorvovan.kingdoms.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;

public class MilitaryNpcRenderer extends EntityRenderer<MilitaryNpcEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("kingdoms", "textures/entity/military_npc.png");
    /**
     * RGB triples in the 0 to 1 range. The body triple is also scaled by 0.75 for the chest band
     * and by 0.85 for the shoulder pads, and the helmet triple by 0.70 for the brim.
     */
    private static final float HELM_R = 0.22f, HELM_G = 0.24f, HELM_B = 0.19f;
    private static final float BODY_R = 0.30f, BODY_G = 0.33f, BODY_B = 0.24f;
    private static final float LIMB_R = 0.20f, LIMB_G = 0.22f, LIMB_B = 0.17f;
    /**
     * Taken from the context at construction and used only to draw the main-hand item.
     */
    private final ItemRenderer itemRenderer;

    public MilitaryNpcRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        this.shadowRadius = 0.4f;
    }

    @Override
    public ResourceLocation getTextureLocation(MilitaryNpcEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(MilitaryNpcEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // Turns the whole model by 180 minus the entity yaw; every box below, legs included, is
        // placed in this rotated frame.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - entityYaw));
        float limbSwing = entity.walkAnimation.position(partialTick);
        float limbSwingAmount = 0.45f;
        // limbSwingAmount scales the animation position into a sine phase, giving an angle from
        // -22 to 22 degrees. The right leg uses the negated value, so the two legs always swing
        // opposite each other.
        float legSwing = Mth.sin(limbSwing * limbSwingAmount) * 22.0f;
        // Legs
        poseStack.pushPose();
        // Moves the origin to the hip at height 0.67 so the rotation pivots there. The leg box
        // then hangs from 0 down to -0.67, which puts its bottom at the model's base.
        poseStack.translate(-0.17f, 0.67f, 0.0f);
        poseStack.mulPose(Axis.XP.rotationDegrees(legSwing));
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.11f, -0.67f, -0.14f, 0.11f, 0.0f, 0.14f,
                LIMB_R, LIMB_G, LIMB_B, 1.0f);
        // The boot box is slightly wider and deeper than the leg and reaches 0.05 below it. It
        // shares the leg's swing because it is drawn in the same pose.
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.13f, -0.72f, -0.20f, 0.13f, -0.58f, 0.17f,
                0.10f, 0.11f, 0.10f, 1.0f);
        // Popping before the next leg keeps the left leg's translation and rotation from stacking
        // onto the right leg's.
        poseStack.popPose();
        poseStack.pushPose();
        poseStack.translate(0.17f, 0.67f, 0.0f);
        poseStack.mulPose(Axis.XP.rotationDegrees(-legSwing));
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.11f, -0.67f, -0.14f, 0.11f, 0.0f, 0.14f,
                LIMB_R, LIMB_G, LIMB_B, 1.0f);
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.13f, -0.72f, -0.20f, 0.13f, -0.58f, 0.17f,
                0.10f, 0.11f, 0.10f, 1.0f);
        poseStack.popPose();
        // Body / armor
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.28f, 0.68f, -0.18f, 0.28f, 1.38f, 0.18f,
                BODY_R, BODY_G, BODY_B, 1.0f);
        // The chest band wraps the torso 0.02 wider on every side, in body color at 75 percent.
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.30f, 0.82f, -0.20f, 0.30f, 1.10f, 0.20f,
                BODY_R * 0.75f, BODY_G * 0.75f, BODY_B * 0.75f, 1.0f);
        // Two small pouches sit on the negative-z face, one on each side of the center line; the
        // backpack below sits on the positive-z face.
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.24f, 0.76f, -0.23f, -0.04f, 0.93f, -0.18f,
                0.12f, 0.13f, 0.10f, 1.0f);
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                0.04f, 0.76f, -0.23f, 0.24f, 0.93f, -0.18f,
                0.12f, 0.13f, 0.10f, 1.0f);
        // Backpack
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.25f, 1.05f, 0.16f, -0.07f, 1.28f, 0.28f,
                0.10f, 0.12f, 0.09f, 1.0f);
        // A glowing strip rising from the backpack top, from height 1.25 to 1.40.
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.GLOW,
                -0.17f, 1.25f, 0.23f, -0.12f, 1.40f, 0.27f,
                0.15f, 0.70f, 0.35f, 1.0f);
        // Left arm
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.42f, 0.70f, -0.12f, -0.30f, 1.30f, 0.12f,
                LIMB_R, LIMB_G, LIMB_B, 1.0f);
        // Right arm
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                0.30f, 0.70f, -0.12f, 0.42f, 1.30f, 0.12f,
                LIMB_R, LIMB_G, LIMB_B, 1.0f);
        // Shoulder pads
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.42f, 1.30f, -0.20f, -0.20f, 1.44f, 0.20f,
                BODY_R * 0.85f, BODY_G * 0.85f, BODY_B * 0.85f, 1.0f);
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                0.20f, 1.30f, -0.20f, 0.42f, 1.44f, 0.20f,
                BODY_R * 0.85f, BODY_G * 0.85f, BODY_B * 0.85f, 1.0f);
        // Head
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.28f, 1.38f, -0.22f, 0.28f, 1.76f, 0.22f,
                HELM_R, HELM_G, HELM_B, 1.0f);
        // Helmet brim
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
                -0.31f, 1.70f, -0.24f, 0.31f, 1.80f, 0.24f,
                HELM_R * 0.70f, HELM_G * 0.70f, HELM_B * 0.70f, 1.0f);
        // Faceplate (slit)
        float eyeGlow = 0.6f + 0.4f * Mth.sin(entity.tickCount * 0.15f);
        // eyeGlow runs from 0.2 to 1.0 and changes only once per tick, because partialTick is not
        // added. Red stays full, while green peaks at 0.35 and blue at 0.15.
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.GLOW,
                -0.18f, 1.52f, -0.24f, 0.18f, 1.62f, -0.20f,
                1.0f, eyeGlow * 0.35f, eyeGlow * 0.15f, 1.0f);
        // Held item
        if (!entity.getMainHandItem().isEmpty()) {
            poseStack.pushPose();
            // Places the item at the right arm's height and just in front of it, then tilts and
            // shrinks it into a held pose. The separate push and pop keep these steps from
            // affecting anything drawn later.
            poseStack.translate(0.30f, 1.12f, -0.27f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-78.0f));
            poseStack.mulPose(Axis.YP.rotationDegrees(12.0f));
            poseStack.scale(0.72f, 0.72f, 0.72f);
            // Only this item draw receives packedLight; the boxes are drawn without it. The entity
            // id is passed as the seed argument.
            itemRenderer.renderStatic(entity.getMainHandItem(),
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    packedLight, OverlayTexture.NO_OVERLAY,
                    poseStack, buffer, entity.level(), entity.getId());
            poseStack.popPose();
        }
        // Closes the outer pose pushed at the start, undoing the yaw rotation before the base
        // renderer runs.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
