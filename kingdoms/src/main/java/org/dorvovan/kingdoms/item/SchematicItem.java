/*
 * Each schematic item carries one fixed schematic id, set at construction, and loads it into a
 * Schematic Projector when used on one. On the server, useOn sets the projector block entity's
 * active id, reports the loaded name and consumes one item for non-creative players. The tooltip
 * shows the registered schematic's name, category and block count, or an unknown line when the id
 * is not registered.
 */
package org.dorvovan.kingdoms.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.block.SchematicProjectorBlock;
import org.dorvovan.kingdoms.block.entity.SchematicProjectorBlockEntity;
import org.dorvovan.kingdoms.schematic.SchematicRegistry;

/**
 * SchematicItem — a physical paper schematic that can be loaded into a
 * Schematic Projector block by right-clicking it on the projector.
 *
 * Each SchematicItem references a schematic ID. Where the projector holds
 * an assigned schematic, a SchematicItem can reassign it.
 *
 * Right-click a Schematic Projector block →
 *   sets the projector's active schematic to this item's schematicId.
 */
public class SchematicItem extends Item {

    /**
     * Shared by every stack of this item; unlike the planner, nothing about the target is stored
     * on the stack itself.
     */
    private final ResourceLocation schematicId;

    public SchematicItem(ResourceLocation schematicId, Properties properties) {
        super(properties);
        this.schematicId = schematicId;
    }

    public ResourceLocation getSchematicId() {
        return schematicId;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level     level  = context.getLevel();
        BlockPos  pos    = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player    player = context.getPlayer();

        // Right-click on a Schematic Projector → assign schematic
        if (state.getBlock() instanceof SchematicProjectorBlock) {
            BlockEntity be = level.getBlockEntity(pos);
            // Both the block and its block entity must be projectors; otherwise the click falls
            // through to PASS.
            if (be instanceof SchematicProjectorBlockEntity projector) {
                if (!level.isClientSide()) {
                    // The id is set even when it is not registered; the message then falls back to
                    // the id's path as the name.
                    projector.setActiveSchematicId(schematicId);

                    String schematicName = SchematicRegistry.get(schematicId)
                        .map(s -> s.name())
                        .orElse(schematicId.getPath());

                    // With no player there is no message and the item is not shrunk.
                    if (player != null) {
                        player.displayClientMessage(
                            Component.literal("§aSchematic loaded: §f" + schematicName + "§a into Projector"),
                            true
                        );
                        // Consume the item (one-time use per application)
                        ItemStack stack = context.getItemInHand();
                        if (!player.isCreative()) stack.shrink(1);
                    }
                }
                // Returned on both sides, so the client and the server agree that the click was
                // handled.
                return InteractionResult.sidedSuccess(level.isClientSide());
            }
        }

        // PASS leaves the click to other handling, such as the clicked block's own behavior.
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip,
                                TooltipFlag flag) {
        // The id is looked up every time the tooltip is built, so the shown details follow the
        // registry's current contents.
        SchematicRegistry.get(schematicId).ifPresentOrElse(sch -> {
            tooltip.add(Component.translatable("tooltip.kingdoms.schematic", sch.name()));
            tooltip.add(Component.translatable("tooltip.kingdoms.category", sch.category()));
            tooltip.add(Component.translatable("tooltip.kingdoms.blocks_required", sch.requiredBlocks().size()));
        }, () -> tooltip.add(Component.translatable("tooltip.kingdoms.schematic_unknown")));

        tooltip.add(Component.literal("§7Right-click a Schematic Projector to load"));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
