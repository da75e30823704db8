/*
 * Draws a status panel in the top-left corner while the player holds a BuildPlannerItem in either
 * hand. The top half shows the schematic locked on the planner: name, category, block count and
 * how many positions carry four of the roles. The bottom half describes the projector that
 * BuildPlannerItem selects for this player: horizontal distance, a direction arrow, progress,
 * integrity and placement counts. Without a locked schematic it shows a hint instead.
 */
package org.dorvovan.kingdoms.client;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

import org.dorvovan.kingdoms.block.entity.SchematicProjectorBlockEntity;
import org.dorvovan.kingdoms.item.BuildPlannerItem;
import org.dorvovan.kingdoms.schematic.BuildingSchematic;

@EventBusSubscriber(modid = "kingdoms", value = Dist.CLIENT)
public class BuildPlannerOverlay {

    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Skipped on screens drawn before a world is loaded.
        if (player == null || mc.level == null) return;

        ItemStack planner = findHeldPlanner(player);
        if (planner.isEmpty()) return;

        Optional<BuildingSchematic> target = BuildPlannerItem.getTargetSchematic(planner);
        Optional<SchematicProjectorBlockEntity> projector = BuildPlannerItem.findRelevantProjector(mc.level, player, planner);

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = mc.font;
        int x = 10;
        int y = 10;
        int width = 240;
        // The 110-pixel panel leaves room for the projector rows ending at y + 90. The 70-pixel
        // panel covers the header and the two-line hint.
        int height = target.isPresent() ? 110 : 70;

        graphics.fill(x, y, x + width, y + height, 0xAA000000);
        graphics.renderOutline(x, y, width, height, 0xFF00AAFF);
        graphics.drawString(font, Component.literal("⚒ BUILD PLANNER LENS"), x + 10, y + 8, 0x00FFCC);

        if (target.isPresent()) {
            BuildingSchematic sch = target.get();
            graphics.drawString(font, Component.literal("Target: " + sch.name()), x + 10, y + 24, 0xFFFFFF);
            graphics.drawString(font,
                    Component.literal("Category: " + sch.category() + " | Blocks: " + sch.requiredBlocks().size()),
                    x + 10, y + 36, 0xAAAAAA);
            // Each call scans every role entry of the schematic, so the four counts cost four
            // passes.
            long steel = countRole(sch, "steel_frame");
            long machine = countRole(sch, "machine");
            long foundation = countRole(sch, "foundation");
            long conduit = countRole(sch, "conduit");
            graphics.drawString(font,
                    Component.literal("Steel " + steel + "  Machine " + machine + "  Found " + foundation + "  Cond " + conduit),
                    x + 10, y + 48, 0x888888);
        } else {
            graphics.drawString(font, Component.literal("No schematic locked."), x + 10, y + 26, 0xFFAA00);
            graphics.drawString(font, Component.literal("Right-click air to choose one."), x + 10, y + 40, 0xAAAAAA);
        }

        if (projector.isPresent()) {
            SchematicProjectorBlockEntity p = projector.get();
            BlockPos pos = p.getBlockPos();
            // Only X and Z are compared; height difference is ignored in both the distance and the
            // arrow.
            int dx = pos.getX() - player.blockPosition().getX();
            int dz = pos.getZ() - player.blockPosition().getZ();
            // Truncated toward zero. For example, dx = 3 and dz = 4 give 5 m, and dx = 1 and dz =
            // 1 give 1 m.
            int dist = (int) Math.sqrt(dx * dx + dz * dz);
            graphics.drawString(font,
                    Component.literal("Projector: " + dist + "m " + arrow(dx, dz)),
                    x + 10, y + 66, 0x00FF00);
            graphics.drawString(font,
                    Component.literal(String.format("Progress %.1f%% | Integrity %.1f%%",
                            p.getCompletionPercentage(), p.getStructuralIntegrity())),
                    x + 10, y + 78, 0xFFFF00);
            graphics.drawString(font,
                    Component.literal("Placed " + p.getPlacedValidBlocks() + "/" + p.getTotalRequiredBlocks() +
                            " | Wrong " + p.getIncorrectBlocks()),
                    x + 10, y + 90, 0xFFAAAA);
        } else if (target.isPresent()) {
            graphics.drawString(font,
                    Component.literal("No active projector for this target nearby."),
                    x + 10, y + 66, 0xFF5555);
        }
    }

    private static ItemStack findHeldPlanner(Player player) {
        // If both hands hold a planner, the main-hand stack is used.
        if (player.getMainHandItem().getItem() instanceof BuildPlannerItem) {
            return player.getMainHandItem();
        }
        if (player.getOffhandItem().getItem() instanceof BuildPlannerItem) {
            return player.getOffhandItem();
        }
        return ItemStack.EMPTY;
    }

    private static long countRole(BuildingSchematic sch, String role) {
        // Counts schematic positions whose role string equals the given role exactly; positions
        // with no role entry are not counted.
        return sch.blockRoles().values().stream().filter(role::equals).count();
    }

    private static String arrow(int dx, int dz) {
        // atan2(-dx, dz) measures the angle from +Z. A projector due +Z (dx 0, dz 5) gives 0° →
        // "↑". Due +X (dx 5, dz 0) gives -90°, shifted to 270°. Due -Z gives 180° → "↓".
        double angle = Math.toDegrees(Math.atan2(-dx, dz));
        if (angle < 0) angle += 360;
        String[] dirs = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};
        // Adding 22.5 centres each 45° sector on its arrow, and % 8 wraps 337.5°–360° back to
        // index 0. For example, 270° gives (292.5 / 45) = 6 → "←". A zero offset gives angle 0 →
        // "↑".
        int idx = (int) ((angle + 22.5) / 45.0) % 8;
        return dirs[idx];
    }
}
