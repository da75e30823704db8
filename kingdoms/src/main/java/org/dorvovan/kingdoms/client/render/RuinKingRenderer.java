/*
 * Draws a crowned boss from colored boxes whose colors and extra pieces follow the entity's
 * current boss phase. A first switch picks the dark hull color, and a second picks the accent
 * color shared by the back gem, the crown and the later effects. The whole figure bobs gently with
 * game time and the eyes pulse. In any phase other than FIRST, glowing streaks are added, along
 * with three runes circling above the head. Coordinates are model-local with y rising from the
 * feet, and no yaw rotation is applied to them.
 */
package org.dorvovan.kingdoms.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.dorvovan.kingdoms.entity.boss.BossPhase;
import org.dorvovan.kingdoms.entity.boss.RuinKingEntity;

public class RuinKingRenderer extends EntityRenderer<RuinKingEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("kingdoms", "textures/entity/ruin_king.png");

    public RuinKingRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.8f;
    }

    @Override
    public ResourceLocation getTextureLocation(RuinKingEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(RuinKingEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();

        BossPhase phase = entity.getPhase();
        // Game time plus partialTick gives a smoothly rising clock shared by the bob, the eye
        // pulse and the runes. The bob built from it moves the model up and down by at most 0.06
        // blocks, completing one cycle about every 79 ticks.
        float t = entity.level().getGameTime() + partialTick;

        // Slow idle bob
        poseStack.translate(0.0, Math.sin(t * 0.08) * 0.06, 0.0);

        float hullR;
        float hullG;
        float hullB;
        // FIRST and the default case give the same color, so any phase other than SECOND and FINAL
        // looks like FIRST. SECOND leans violet and FINAL leans red.
        switch (phase) {
            case FIRST:
                hullR = 0.10f;
                hullG = 0.10f;
                hullB = 0.12f;
                break;
            case SECOND:
                hullR = 0.09f;
                hullG = 0.06f;
                hullB = 0.13f;
                break;
            case FINAL:
                hullR = 0.13f;
                hullG = 0.04f;
                hullB = 0.04f;
                break;
            default:
                hullR = 0.1f;
                hullG = 0.1f;
                hullB = 0.12f;
                break;
        }

        // Legs / lower hull
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID, -0.45f, 0.0f, -0.3f, -0.15f, 1.1f, 0.3f, hullR, hullG, hullB, 1.0f);
        // The two leg boxes leave a 0.3 gap between them and overlap the torso, which starts at
        // 1.0, by 0.1.
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID, 0.15f, 0.0f, -0.3f, 0.45f, 1.1f, 0.3f, hullR, hullG, hullB, 1.0f);
        // Torso
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID, -0.55f, 1.0f, -0.4f, 0.55f, 2.2f, 0.4f, hullR, hullG, hullB, 1.0f);
        // Arms
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID, -0.95f, 0.9f, -0.25f, -0.55f, 2.1f, 0.25f, hullR, hullG, hullB, 1.0f);
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID, 0.55f, 0.9f, -0.25f, 0.95f, 2.1f, 0.25f, hullR, hullG, hullB, 1.0f);
        // Shoulder mantle and head
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID, -0.9f, 2.1f, -0.5f, 0.9f, 2.35f, 0.5f, hullR * 0.8f, hullG * 0.8f, hullB * 0.8f, 1.0f);
        // The head sits on top of the mantle, from 2.35 to 2.95, and the crown band starts at its
        // top.
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID, -0.35f, 2.35f, -0.35f, 0.35f, 2.95f, 0.35f, hullR, hullG, hullB, 1.0f);

        // Glowing eyes
        float eyeGlow = 0.6f + 0.4f * Mth.sin(t * 0.25f);
        // eyeGlow runs from 0.2 to 1.0 in green and blue while red stays at 1.0, so the eyes pulse
        // between deep red and near white. The eye boxes stand just in front of the head's face at
        // z -0.35.
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.GLOW, -0.22f, 2.55f, -0.36f, -0.08f, 2.72f, -0.32f,
                1.0f, eyeGlow, eyeGlow, 1.0f);
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.GLOW, 0.08f, 2.55f, -0.36f, 0.22f, 2.72f, -0.32f,
                1.0f, eyeGlow, eyeGlow, 1.0f);

        // Phase accent color: gold / amethyst / red
        float crownR = 1.0f, crownG = 0.78f, crownB = 0.1f;
        // The initial values repeat the default branch, so the accent stays gold for FIRST and for
        // any phase not listed.
        switch (phase) {
            case SECOND:
                crownR = 0.75f;
                crownG = 0.25f;
                crownB = 1.0f;
                break;
            case FINAL:
                crownR = 1.0f;
                crownG = 0.1f;
                crownB = 0.05f;
                break;
            default:
                crownR = 1.0f;
                crownG = 0.78f;
                crownB = 0.1f;
                break;
        }
        // Glowing gem on the back
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.GLOW,
            -0.12f, 1.62f, 0.40f, 0.12f, 1.86f, 0.48f,
            crownR, crownG, crownB, 1.0f);
        // Crown base band on the head top (solid colored rim)
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
            -0.45f, 2.95f, -0.45f, 0.45f, 3.05f, 0.45f,
            crownR, crownG, crownB, 1.0f);
        // Crown spikes: four corners and a taller center
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
            -0.32f, 3.05f, -0.32f, -0.20f, 3.55f, -0.20f,
            crownR, crownG, crownB, 1.0f);
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
            0.20f, 3.05f, -0.32f, 0.32f, 3.55f, -0.20f,
            crownR, crownG, crownB, 1.0f);
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
            -0.32f, 3.05f, 0.20f, -0.20f, 3.55f, 0.32f,
            crownR, crownG, crownB, 1.0f);
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
            0.20f, 3.05f, 0.20f, 0.32f, 3.55f, 0.32f,
            crownR, crownG, crownB, 1.0f);
        // The center spike is thinner and rises to 3.70, which is 0.15 above the corner spikes'
        // tops at 3.55.
        RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID,
            -0.05f, 3.05f, -0.05f, 0.05f, 3.70f, 0.05f,
            crownR, crownG, crownB, 1.0f);

        // Glowing streaks in the phase color (SECOND and FINAL only)
        if (phase != BossPhase.FIRST) {
            // A vertical streak runs down the torso front, just outside its face at -0.40. The
            // next two run up the torso's left and right sides, and all three are drawn at alpha
            // 0.8.
            RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.GLOW, -0.02f, 1.20f, -0.41f, 0.02f, 2.00f, -0.39f, crownR, crownG, crownB, 0.8f);
            RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.GLOW, -0.56f, 1.40f, -0.02f, -0.54f, 1.90f, 0.02f, crownR, crownG, crownB, 0.8f);
            RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.GLOW, 0.54f, 1.40f, -0.02f, 0.56f, 1.90f, 0.02f, crownR, crownG, crownB, 0.8f);

            // Orbiting runes
            int runes = 3;
            // The three runes start 120 degrees apart on a circle of radius 0.9 and advance 0.12
            // radians per tick, so a full orbit takes about 52 ticks.
            for (int i = 0; i < runes; i++) {
                float ang = t * 0.12f + i * (Mth.TWO_PI / runes);
                float rx = Mth.cos(ang) * 0.9f;
                float rz = Mth.sin(ang) * 0.9f;
                // Adding i offsets each rune's bob phase. For example, at t 0 rune 1 sits at angle
                // 2.09, x -0.45, z 0.78 and height 3.30 plus 0.15 times sin 1, which is about
                // 3.43.
                float ry = 3.30f + Mth.sin(t * 0.20f + i) * 0.15f;
                // Each rune is a solid cube 0.16 on a side, centered on its orbit point and drawn
                // in the accent color.
                RenderBoxHelper.renderBox(poseStack, buffer, RenderBoxHelper.SOLID, rx - 0.08f, ry - 0.08f, rz - 0.08f, rx + 0.08f, ry + 0.08f, rz + 0.08f, crownR, crownG, crownB, 1.0f);
            }
        }

        // Restores the pose, removing the bob offset before the base renderer runs.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
