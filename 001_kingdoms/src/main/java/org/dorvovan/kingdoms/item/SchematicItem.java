/*
 * Lets a schematic item be loaded into a Schematic Projector by right-clicking it, and describes
 * the schematic in the item's tooltip. Each item instance holds one fixed schematic id. Both useOn
 * and appendHoverText look that id up in SchematicRegistry each time they run, so an id the
 * registry no longer holds shows as retired and cannot be loaded. Loading writes the id into the
 * projector's block entity, and only on the server side.
 */
package org.dorvovan.kingdoms.item;

import java.util.List;
import java.util.Optional;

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
import org.dorvovan.kingdoms.schematic.BuildingSchematic;
import org.dorvovan.kingdoms.schematic.SchematicRegistry;

public class SchematicItem extends Item {

    /**
     * Set once at construction and never changed; the schematic itself is looked up again on every
     * use and tooltip rather than cached here.
     */
    private final ResourceLocation schematicId;

    public SchematicItem(ResourceLocation schematicId, Properties properties) {
        super(properties);
        this.schematicId = schematicId;
    }

    public ResourceLocation getSchematicId() {
        return this.schematicId;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = context.getPlayer();

        // The block must be a projector and its block entity must be a projector entity; anything
        // else returns PASS so other interactions can still run.
        if (state.getBlock() instanceof SchematicProjectorBlock) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof SchematicProjectorBlockEntity projector) {
                Optional<BuildingSchematic> schematic = SchematicRegistry.get(this.schematicId);
                // An unknown id fails on both sides, but the chat message is sent only from the
                // server and only when a player made the click.
                if (schematic.isEmpty()) {
                    if (!level.isClientSide() && player != null) {
                        player.displayClientMessage(Component.translatable("chat.kingdoms.schematic_retired"), true);
                    }
                    return InteractionResult.FAIL;
                }
                // The client returns sidedSuccess without changing anything; only the server
                // changes the projector and the stack.
                if (!level.isClientSide()) {
                    projector.setActiveSchematicId(this.schematicId);

                    String schematicName = schematic.get().name();

                    if (player != null) {
                        player.displayClientMessage(Component.literal("§aSchematic loaded: §f" + schematicName + "§a into Projector"), true);

                        // Consume the item
                        ItemStack stack = context.getItemInHand();
                        // Consumption sits inside the player null check, so a use with no player
                        // loads the schematic but does not shrink the stack.
                        if (!player.isCreative()) {
                            stack.shrink(1);
                        }
                    }
                }
                return InteractionResult.sidedSuccess(level.isClientSide());
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A registered schematic adds four lines: name, category, the count of required blocks and
        // a usage hint. An unregistered id adds a single retired line instead.
        SchematicRegistry.get(this.schematicId).ifPresentOrElse(sch -> {
            tooltip.add(Component.translatable("tooltip.kingdoms.schematic", sch.name()));
            tooltip.add(Component.translatable("tooltip.kingdoms.category", sch.category()));
            tooltip.add(Component.translatable("tooltip.kingdoms.blocks_required", sch.requiredBlocks().size()));
            tooltip.add(Component.literal("§7Right-click a Schematic Projector to load"));
        }, () -> tooltip.add(Component.translatable("tooltip.kingdoms.schematic_retired")));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
