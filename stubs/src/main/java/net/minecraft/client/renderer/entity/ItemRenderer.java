// Stand-in for Minecraft's ItemRenderer; there are no item models here, so a stack is drawn as one flat quad.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay, PoseStack poseStack,
                             MultiBufferSource buffer, Level level, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        // The display context, level and seed are ignored and one unit quad is drawn. Minecraft
        // renders the item's baked model.
        VertexConsumer consumer = buffer.getBuffer(RenderType.cutout());
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(poseStack.last().pose(), i == 1 || i == 2 ? 0.5f : -0.5f, i < 2 ? -0.5f : 0.5f, 0)
                    .setColor(1f, 1f, 1f, 1f).setLight(packedLight).setOverlay(packedOverlay).setNormal(0, 0, 1);
        }
    }
}
