// Stand-in for NeoForge's RenderLevelStageEvent, which cannot be downloaded here.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final RenderLevelStageEvent.Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;

    public RenderLevelStageEvent(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
    }

    public RenderLevelStageEvent.Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Only two of NeoForge's level-render stages are defined here; the real Stage has more, such
     * as AFTER_SKY and AFTER_PARTICLES.
     */
    public static class Stage {
        public static final RenderLevelStageEvent.Stage AFTER_ENTITIES = new Stage("after_entities");
        public static final RenderLevelStageEvent.Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
