/*
 * Lets a player pick a building schematic as the target stored on one planner stack, and finds a
 * nearby projector showing it. On the server, use reads the stored id from the stack's custom
 * data, moves to the next entry of the registry list and writes the new id back. The tooltip and
 * findRelevantProjector read the same id through getTargetSchematic. The stored id is the only
 * state and it lives on each ItemStack, so two planners can hold different targets.
 */
package org.dorvovan.kingdoms.item;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.dorvovan.kingdoms.block.entity.SchematicProjectorBlockEntity;
import org.dorvovan.kingdoms.schematic.BuildingSchematic;
import org.dorvovan.kingdoms.schematic.SchematicRegistry;

/**
 * BuildPlannerItem — the Engineer's selection tool.
 *
 * USAGE:
 *   Right-click (air/use) → cycles to the next registered schematic and reports it in the action bar.
 *   Selected schematic stored in the item's custom data ("KingdomsTargetSchematic").
 *
 * The tooltip shows the currently selected schematic name + material preview.
 */
public class BuildPlannerItem extends Item {

    /**
     * Key under which the selected schematic's id string is kept inside the stack's custom-data
     * tag; getTargetId and setTargetId both use it.
     */
    private static final String TAG_TARGET_SCHEMATIC = "KingdomsTargetSchematic";

    public BuildPlannerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server changes the stack and sends the message; the client returns success
        // without touching the stack.
        if (level.isClientSide()) return InteractionResultHolder.success(stack);

        // Cycle through schematics on right-click in air
        List<BuildingSchematic> all = List.copyOf(SchematicRegistry.getAll());
        // With an empty registry there is nothing to select, so the stack keeps whatever id it
        // already had.
        if (all.isEmpty()) {
            player.displayClientMessage(Component.literal("§cNo schematics registered."), true);
            return InteractionResultHolder.success(stack);
        }

        String currentId  = getTargetId(stack);
        // Stays 0 when the stored id is empty or matches no registered schematic, so a fresh
        // planner, or one whose target is no longer registered, starts at the first entry.
        int    nextIndex  = 0;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).id().toString().equals(currentId)) {
                // Wraps to the start after the last entry: with 3 schematics and the current one
                // at index 2, (2 + 1) % 3 gives 0.
                nextIndex = (i + 1) % all.size();
                break;
            }
        }

        BuildingSchematic selected = all.get(nextIndex);
        // Written on the server, so the new id lands in the stack's custom data that the tooltip
        // and findRelevantProjector read.
        setTargetId(stack, selected.id().toString());

        player.displayClientMessage(
            Component.literal("§bBuild target: §f" + selected.name() + "§7 (" + selected.category() + ")"),
            true
        );
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        Optional<BuildingSchematic> target = getTargetSchematic(stack);
        if (target.isPresent()) {
            BuildingSchematic sch = target.get();
            tooltip.add(Component.literal("§b◉ Locked Target: §f" + sch.name()));
            tooltip.add(Component.literal("§7Category: §f" + sch.category()));
            tooltip.add(Component.literal("§7Blocks required: §f" + sch.requiredBlocks().size()));
            // Material summary
            long steel      = countRole(sch, "steel_frame");
            long machine    = countRole(sch, "machine");
            long foundation = countRole(sch, "foundation");
            long conduit    = countRole(sch, "conduit");
            tooltip.add(Component.literal(
                "§8Materials: §7Steel " + steel + " | Machine " + machine +
                " | Foundation " + foundation + " | Conduit " + conduit));
            tooltip.add(Component.literal("§8Right-click air to cycle schematics"));
        } else {
            // Shown when no id is stored, and also when the stored id is not found in the
            // registry.
            tooltip.add(Component.translatable("tooltip.kingdoms.build_planner_1"));
            tooltip.add(Component.translatable("tooltip.kingdoms.build_planner_2"));
            tooltip.add(Component.literal("§8Right-click air to select a schematic"));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }

    // ── Static NBT helpers ────────────────────────────────────────────────────

    public static Optional<BuildingSchematic> getTargetSchematic(ItemStack stack) {
        // An empty string means no target; getTargetId returns it when the stack has no custom
        // data or no target key.
        String id = getTargetId(stack);
        if (id.isEmpty()) return Optional.empty();
        return SchematicRegistry.get(ResourceLocation.parse(id));
    }

    private static String getTargetId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return "";
        // copyTag hands back a copy, so reading from it leaves the stack's component untouched.
        CompoundTag tag = data.copyTag();
        return tag.contains(TAG_TARGET_SCHEMATIC) ? tag.getString(TAG_TARGET_SCHEMATIC) : "";
    }

    private static void setTargetId(ItemStack stack, String id) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Starting from the existing tag keeps any other custom-data keys on the stack; because
        // the tag is a copy, the change only takes effect once the rebuilt component is set back
        // on the stack.
        CompoundTag tag = data != null ? data.copyTag() : new CompoundTag();
        tag.putString(TAG_TARGET_SCHEMATIC, id);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Finds the Schematic Projector nearest to the player's eyes, within 56 blocks,
     * that has an active schematic matching this planner's target (any active
     * schematic if no target is selected).
     */
    public static Optional<SchematicProjectorBlockEntity> findRelevantProjector(
            Level level, Player player, ItemStack stack) {
        Optional<BuildingSchematic> target = getTargetSchematic(stack);

        Vec3     eye    = player.getEyePosition(1.0f);
        // The chunk scan and the 56-block filter measure from the player's block position, while
        // the final nearest choice measures from the eye position.
        BlockPos center = player.blockPosition();
        int radius = 4; // chunks

        List<SchematicProjectorBlockEntity> found = new ArrayList<>();
        for (int cx = -radius; cx <= radius; cx++) {
            for (int cz = -radius; cz <= radius; cz++) {
                // cx << 4 is cx * 16, one chunk width, so offsets from -4 to 4 on each axis sample
                // a 9 by 9 grid of 81 chunks; only loaded chunks are read, so the search loads no
                // chunk.
                BlockPos cp = center.offset(cx << 4, 0, cz << 4);
                if (level.isLoaded(cp)) {
                    level.getChunkAt(cp).getBlockEntities().forEach((pos, be) -> {
                        if (be instanceof SchematicProjectorBlockEntity p) {
                            found.add(p);
                        }
                    });
                }
            }
        }

        // Filters in order: within 56 blocks (squared distance at most 3136), showing some
        // schematic, and matching the target id when one is set; min then picks the one whose
        // block center is closest to the eye, or gives empty when none pass.
        return found.stream()
            .filter(p -> p.getBlockPos().distSqr(center) <= 56 * 56) // 56 block radius
            .filter(p -> p.getActiveSchematic().isPresent())
            .filter(p -> target.isEmpty() ||
                         p.getActiveSchematic().get().id().equals(target.get().id()))
            .min(Comparator.comparingDouble(p ->
                p.getBlockPos().distToCenterSqr(eye)));
    }

    /**
     * Example: a role map whose values include "machine" three times gives 3 for role "machine".
     */
    private static long countRole(BuildingSchematic sch, String role) {
        return sch.blockRoles().values().stream().filter(role::equals).count();
    }
}
