/*
 * Draws wireframe holograms of schematic projectors' buildings into the world once per frame. It
 * searches loaded chunks around the player for projector block entities within a radius. For each
 * projector with an active schematic, it outlines every required position and colours it by state:
 * correct positions pulse green, wrong blocks turn red, and empty positions take a role-based hue.
 * Brightness fades with distance from the player. Holding a BuildPlannerItem in either hand
 * doubles the radius, raises alpha, adds per-block gizmos and draws a beam with rings above each
 * projector.
 */
package org.dorvovan.kingdoms.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.dorvovan.kingdoms.block.entity.SchematicProjectorBlockEntity;
import org.dorvovan.kingdoms.item.BuildPlannerItem;
import org.dorvovan.kingdoms.schematic.BuildingSchematic;

@EventBusSubscriber(modid = "kingdoms", value = Dist.CLIENT)
public class HologramSystem {
    // Visual tuning — high-tech spectral projection
    private static final float BASE_ALPHA = 0.38f;
    /**
     * Alpha for empty positions, used instead of BASE_ALPHA so missing blocks read fainter than
     * placed ones.
     */
    private static final float GHOST_ALPHA = 0.14f;
    private static final float PULSE_SPEED = 0.09f;
    private static final float SCAN_SPEED = 0.025f;
    /**
     * Line segments per beam ring; 32 segments approximate a circle.
     */
    private static final int SPECTRAL_SEGMENTS = 32;
    /**
     * Stacked boxes in the beam; 12 boxes of 3.5 blocks make it 42 blocks tall.
     */
    private static final int BEAM_SEGMENTS = 12;
    /**
     * Pulse phase offset per block of X, so correct blocks in different columns pulse out of step.
     */
    private static final float HARMONIC_DRIFT = 0.17f;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Other stages return early, so holograms are drawn once per frame, after translucent
        // blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        Level level = mc.level;
        if (player == null || level == null) return;

        boolean holdingPlanner = player.getMainHandItem().getItem() instanceof BuildPlannerItem
                || player.getOffhandItem().getItem() instanceof BuildPlannerItem;

        Vec3 camPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();

        // Animation clock driven by game ticks plus frame time
        float time = (level.getGameTime() + mc.getFrameTimeNs() / 50000000f) * 0.05f;

        BlockPos playerPos = player.blockPosition();
        int radius = holdingPlanner ? 56 : 28;

        // Number of whole chunks checked on each side of the player. Radius 56 gives 56 >> 4 = 3,
        // plus 1 = 4, so 9 × 9 offsets; radius 28 gives 2, so 5 × 5. The extra chunk covers a
        // radius that crosses into a further chunk because the player is not at a chunk corner.
        int chunkRadius = (radius >> 4) + 1;
        for (int cx = -chunkRadius; cx <= chunkRadius; cx++) {
            for (int cz = -chunkRadius; cz <= chunkRadius; cz++) {
                BlockPos chunkPos = playerPos.offset(cx << 4, 0, cz << 4);
                // Offsets whose chunk is not loaded are skipped.
                if (!level.isLoaded(chunkPos)) continue;
                for (BlockEntity be : level.getChunkAt(chunkPos).getBlockEntities().values()) {
                    // distSqr is full 3D, so height counts toward the radius. With the planner, a
                    // projector 40 blocks horizontally and 40 blocks vertically away (3200 > 3136)
                    // is skipped.
                    if (!(be instanceof SchematicProjectorBlockEntity projector)
                            || be.getBlockPos().distSqr(playerPos) > radius * radius) continue;

                    renderProjectorHologram(
                            projector, level, poseStack, camPos, mc,
                            time, holdingPlanner, playerPos);
                }
            }
        }
    }

    private static void renderProjectorHologram(
            SchematicProjectorBlockEntity projector,
            Level level,
            PoseStack poseStack,
            Vec3 camPos,
            Minecraft mc,
            float time,
            boolean holdingPlanner,
            BlockPos playerPos
    ) {
        // Without an active schematic nothing is drawn for this projector, including the beam.
        Optional<BuildingSchematic> schematicOpt = projector.getActiveSchematic();
        if (schematicOpt.isEmpty()) return;
        BuildingSchematic schematic = schematicOpt.get();

        BlockPos origin = projector.getBlockPos();
        // Percentages are scaled to 0–1 for the beam's colour and alpha.
        float integrity = projector.getStructuralIntegrity() / 100f;
        float completion = projector.getCompletionPercentage() / 100f;

        VertexConsumer lineBuffer = mc.renderBuffers().bufferSource()
                .getBuffer(RenderType.lines());
        // Used for the ghost shell drawn around missing blocks
        VertexConsumer ghostBuffer = mc.renderBuffers().bufferSource()
                .getBuffer(RenderType.lines());

        // Same radii as the projector search, but tested per target block. Parts of a large
        // schematic beyond this range are skipped even when the projector itself is in range.
        double maxDistSq = holdingPlanner ? 56.0 * 56.0 : 28.0 * 28.0;
        float plannerBoost = holdingPlanner ? 1.0f : 0.7f;

        for (Map.Entry<BlockPos, BlockState> entry : schematic.requiredBlocks().entrySet()) {
            BlockPos relPos = entry.getKey();
            BlockPos targetPos = origin.offset(relPos);
            BlockState actualState = level.getBlockState(targetPos);
            BlockState expectedState = entry.getValue();
            // Positions with no role entry become "concrete", which spectralColor maps to its
            // neutral default.
            String role = schematic.blockRoles().getOrDefault(relPos, "concrete");

            double distSq = targetPos.distSqr(playerPos);

            boolean isCorrect = actualState.equals(expectedState);
            boolean isWrong = !isCorrect && !actualState.isAir();
            // When the expected state is itself air and the position is air, both isCorrect and
            // isGhost hold. Such a position takes the correct colour but ghost alpha.
            boolean isGhost = actualState.isAir();

            float r, g, b;
            if (isCorrect) {
                // Pulsing green/cyan for correctly placed blocks
                float phase = time * PULSE_SPEED + relPos.getY() * 0.35f + relPos.getX() * HARMONIC_DRIFT;
                float pulse = 0.5f + 0.5f * Mth.sin(phase);
                r = 0.05f;
                g = 0.65f + 0.35f * pulse;
                b = 0.25f + 0.25f * pulse;
            } else if (isWrong) {
                // Red scanner sweep for wrong blocks
                float scanPhase = time * SCAN_SPEED * 3.2f + relPos.getZ() * 0.2f;
                float scan = (Mth.sin(scanPhase) * 0.5f + 0.5f);
                r = 0.75f + 0.25f * scan;
                g = 0.08f;
                b = 0.08f;
            } else {
                // Role-based palette with a slow hue drift
                float phase = (time * 0.12f + relPos.getX() * 0.04f + relPos.getZ() * 0.04f + relPos.getY() * 0.02f) % 1f;
                float[] rgb = spectralColor(role, phase);
                r = rgb[0];
                g = rgb[1];
                b = rgb[2];
            }

            // Depth falloff — closer blocks are brighter, distant ones fade
            float depthFactor = (distSq > maxDistSq) ? 0f : (float) (1.0 - (distSq / maxDistSq) * 0.55);
            if (depthFactor <= 0f) continue;

            // For example, an adjacent empty position gives 0.14 with the planner and 0.14 × 0.7 =
            // 0.098 without it. An occupied one gives 0.38 or 0.266.
            float alpha = isGhost ? GHOST_ALPHA * depthFactor * plannerBoost : BASE_ALPHA * depthFactor * plannerBoost;

            // Shifts the pose to the block's corner in camera-relative space, so boxes drawn from
            // 0 to 1 cover that block. The matching popPose keeps each block's offset from
            // accumulating.
            poseStack.pushPose();
            poseStack.translate(
                    targetPos.getX() - camPos.x,
                    targetPos.getY() - camPos.y,
                    targetPos.getZ() - camPos.z
            );

            // Outer shell for missing blocks while the planner is held
            if (isGhost && holdingPlanner) {
                renderGhostBlock(poseStack, ghostBuffer, expectedState, r, g, b, alpha * 0.55f);
            }

            // Primary wireframe around the block
            LevelRenderer.renderLineBox(poseStack, lineBuffer,
                    0.0, 0.0, 0.0,
                    1.0, 1.0, 1.0,
                    r, g, b, alpha);

            // Branch order decides the gizmo. Wrong blocks always get the scan. The machine core
            // is only reached by positions that are neither correct-with-planner nor wrong, which
            // in practice means empty machine positions while the planner is held.
            if (isCorrect && holdingPlanner) {
                // Moving spark on correct blocks
                renderCompletionShimmer(poseStack, lineBuffer, time, r, g, b, alpha * 0.75f);
            } else if (isWrong) {
                // Scan band for wrong blocks
                renderErrorScan(poseStack, lineBuffer, time, r, g, b, alpha);
            } else if (holdingPlanner && role.equals("machine")) {
                // Planner lens highlights machines with an inner core gizmo
                renderMachineCore(poseStack, lineBuffer, time, r, g, b, alpha);
            }

            poseStack.popPose();
        }

        // Beam above the projector, shown while holding the planner
        if (holdingPlanner) {
            // Drawn once per projector, after all its blocks, in the same line buffer.
            renderProjectorBeacon(poseStack, lineBuffer, origin, camPos, time, completion, integrity);
        }
    }

    /** Returns float[3] RGB for a holographic role palette + living hue drift. */
    private static float[] spectralColor(String role, float phase) {
        // phase lies in (-1, 1) because Java's % keeps the sign of negative block offsets. Each
        // role's hue therefore stays between about 0.04 and 0.84, inside hsvToRgb's expected
        // range. The default ignores phase and yields a flat grey of 0.78.
        return switch (role) {
            case "steel_frame" -> hsvToRgb(0.56f + phase * 0.10f, 0.72f, 0.92f);   // cool steel cyan-blue
            case "machine"      -> hsvToRgb(0.11f + phase * 0.08f, 0.88f, 1.00f);  // molten orange
            case "foundation"   -> hsvToRgb(0.07f + phase * 0.03f, 0.62f, 0.72f);  // deep earth bronze
            case "conduit"      -> hsvToRgb(0.42f + phase * 0.12f, 0.82f, 0.88f);  // neon spring
            case "controller"   -> hsvToRgb(0.78f + phase * 0.06f, 0.70f, 0.95f);  // arcane violet
            default             -> hsvToRgb(0.00f, 0.0f, 0.78f);                   // neutral holo white
        };
    }

    /** Slightly inflated wireframe around a block position that is still empty. */
    private static void renderGhostBlock(PoseStack poseStack, VertexConsumer buffer,
                                         BlockState state, float r, float g, float b, float a) {
        // Expanded by 0.03 on every side, so the shell sits just outside the primary 0–1 wireframe
        // instead of overlapping it.
        LevelRenderer.renderLineBox(poseStack, buffer,
                -0.03, -0.03, -0.03,
                  1.03,  1.03,  1.03,
                r, g, b, a);
    }

    /** Small moving spark inside correct blocks. */
    private static void renderCompletionShimmer(PoseStack poseStack, VertexConsumer buffer,
                                                float time, float r, float g, float b, float a) {
        // The three axes use different frequencies, so the spark wanders rather than circling. Its
        // centre stays within 0.22–0.78 and its half-size swings between 0.02 and 0.12, keeping it
        // inside the block.
        float t = time * 0.6f;
        float sx = 0.5f + Mth.cos(t) * 0.28f;
        float sy = 0.5f + Mth.sin(1.4f * t) * 0.28f;
        float sz = 0.5f + Mth.cos(0.8f * t) * 0.28f;
        float s = 0.07f + 0.05f * Mth.sin(time * 2.2f);
        LevelRenderer.renderLineBox(poseStack, buffer,
                sx - s, sy - s, sz - s,
                sx + s, sy + s, sz + s,
                r, g, b, a);
    }

    /** Thin horizontal band sweeping up and down through a wrongly placed block. */
    private static void renderErrorScan(PoseStack poseStack, VertexConsumer buffer,
                                        float time, float r, float g, float b, float a) {
        // scanY moves between 0 and 1, so at its peak the band's top reaches 1.025, just above the
        // block. Alpha is raised 1.6× to stand out against the red outline.
        float scanY = 0.5f + 0.5f * Mth.sin(time * SCAN_SPEED * 2.4f);
        double band = 0.025;
        LevelRenderer.renderLineBox(poseStack, buffer,
                0.0, scanY, 0.0,
                1.0, scanY + band, 1.0,
                r, g, b, a * 1.6f);
    }

    /** Pulsing core gizmo inside machine-role blocks. */
    private static void renderMachineCore(PoseStack poseStack, VertexConsumer buffer,
                                          float time, float r, float g, float b, float a) {
        // Half-size swings between 0.08 and 0.20, so the core box stays between 0.30 and 0.70 of
        // the block.
        float cs = 0.14f + 0.06f * Mth.sin(time * 1.7f);
        LevelRenderer.renderLineBox(poseStack, buffer,
                0.5 - cs, 0.5 - cs, 0.5 - cs,
                0.5 + cs, 0.5 + cs, 0.5 + cs,
                r, g, b, a * 0.85f);
    }

    /**
     * Tall translucent "beam" above the projector that reacts to structural integrity + completion.
     */
    private static void renderProjectorBeacon(PoseStack poseStack, VertexConsumer buffer,
                                              BlockPos origin, Vec3 camPos, float time,
                                              float completion, float integrity) {
        // Colour shifts from red towards cyan as integrity rises; brightness follows completion
        float beamR = 1.0f - integrity * 0.9f;
        // Integrity 0 gives pure red (1, 0, 0); integrity 1 gives (0.1, 0.85, 1).
        float beamG = integrity * 0.85f;
        float beamB = integrity;
        float flicker = 0.65f + 0.35f * Mth.sin(time * 3.3f);
        // Completion scales alpha from 40% to 100% of 0.16, and flicker adds a 0.3–1.0 factor. The
        // peak is 0.16 at full completion, while an unstarted build at a flicker low gets 0.16 ×
        // 0.3 × 0.4 ≈ 0.019.
        float alpha = 0.16f * flicker * (0.4f + completion * 0.6f);

        poseStack.pushPose();
        // Origin moved to the centre of the projector's top face, so the beam and rings are
        // centred on it.
        poseStack.translate(origin.getX() + 0.5 - camPos.x, origin.getY() + 1.0 - camPos.y, origin.getZ() + 0.5 - camPos.z);

        for (int i = 0; i < BEAM_SEGMENTS; i++) {
            float y0 = i * 3.5f;
            float y1 = y0 + 3.5f;
            float width = 0.12f + i * 0.045f;
            // Boxes widen upward, from 0.12 to 0.615 half-width at i = 11, while alpha falls
            // linearly to 1/12 of the base at the top.
            float segAlpha = alpha * (1.0f - (float) i / BEAM_SEGMENTS);
            LevelRenderer.renderLineBox(poseStack, buffer,
                    -width, y0, -width,
                     width, y1,  width,
                    beamR, beamG, beamB, segAlpha);
        }

        // Rotating rings around the beam
        for (int ring = 0; ring < 4; ring++) {
            // Rings sit near heights 6, 11.5, 17 and 22.5, bobbing ±0.6. Their radius grows from
            // 0.7 to 1.75 and their alpha drops to 78%, 56% and 34% of the base. Higher rings also
            // spin faster.
            float ringY = 6.0f + ring * 5.5f + Mth.sin(time * 0.8f + ring) * 0.6f;
            float radius = 0.7f + ring * 0.35f;
            float ringAlpha = alpha * (1.0f - ring * 0.22f);
            float precession = time * (1.1f + ring * 0.25f);
            renderSpectralRing(poseStack, buffer, ringY, radius, precession,
                    beamR, beamG, beamB, ringAlpha);
        }

        poseStack.popPose();
    }

    private static void renderSpectralRing(PoseStack poseStack, VertexConsumer buffer,
                                           float y, float radius, float rotation,
                                           float r, float g, float b, float a) {
        // Starts at the rotated angle. The last iteration reaches rotation + 2π, so the 32
        // segments close the loop. Each segment is emitted as its own vertex pair, which the lines
        // render type requires.
        float prevX = radius * Mth.cos(rotation);
        float prevZ = radius * Mth.sin(rotation);
        for (int i = 1; i <= SPECTRAL_SEGMENTS; i++) {
            float angle = rotation + (float) (2 * Math.PI * i / SPECTRAL_SEGMENTS);
            float x = radius * Mth.cos(angle);
            float z = radius * Mth.sin(angle);
            buffer.addVertex(poseStack.last().pose(), prevX, y, prevZ)
                    .setColor(r, g, b, a)
                    .setNormal(1f, 0f, 0f);
            buffer.addVertex(poseStack.last().pose(), x, y, z)
                    .setColor(r, g, b, a)
                    .setNormal(1f, 0f, 0f);
            prevX = x;
            prevZ = z;
        }
    }

    /**
     * Hue-sector HSV to RGB with h expected in [0, 1); any h of 5/6 or more falls into the last
     * sector. For example, h 0.11, s 0.88, v 1: c 0.88, x = 0.88 × (1 − |0.66 − 1|) ≈ 0.581, m
     * 0.12, giving (1.0, 0.70, 0.12).
     */
    private static float[] hsvToRgb(float h, float s, float v) {
        float c = v * s;
        float x = c * (1 - Math.abs(((h * 6f) % 2f) - 1f));
        float m = v - c;
        float r = 0, g = 0, b = 0;
        if (h < 1f/6f)      { r = c; g = x; b = 0; }
        else if (h < 2f/6f) { r = x; g = c; b = 0; }
        else if (h < 3f/6f) { r = 0; g = c; b = x; }
        else if (h < 4f/6f) { r = 0; g = x; b = c; }
        else if (h < 5f/6f) { r = x; g = 0; b = c; }
        else                { r = c; g = 0; b = x; }
        return new float[]{r + m, g + m, b + m};
    }
}
