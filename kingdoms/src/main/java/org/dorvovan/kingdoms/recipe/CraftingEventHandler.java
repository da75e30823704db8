/*
 * Cancels the output of a crafting action when the crafted item or any grid ingredient is tied to
 * research that the crafting player's nation has not completed, and marks such items in tooltips.
 * register() puts the static handlers on the NeoForge event bus. onItemCrafted resolves the
 * player's nation and checks the result first, then each non-empty grid slot, through
 * findLockedResearch, which builds on ResearchGatedRecipe's item-to-node lookup. On the first
 * locked node it empties the result and sends a translated action-bar warning. The tooltip handler
 * uses the same lookup but never consults a nation.
 */
package org.dorvovan.kingdoms.recipe;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.research.ResearchNode;

public class CraftingEventHandler {

    public static void register() {
        NeoForge.EVENT_BUS.register(CraftingEventHandler.class);
    }

    /**
     * Intercepts item crafting and clears the result if the player's nation hasn't
     * unlocked the required research.
     */
    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Crafting events on the logical client end here, so the stack is cleared and the message
        // sent only from the server side.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // An empty Optional, meaning a player in no nation, is passed on as is; findLockedResearch
        // then treats every gated item as locked for that player.
        Optional<Nation> nationOpt = NationManager.getNationForPlayer(serverPlayer.getUUID());

        ItemStack crafted = event.getCrafting();
        ResourceLocation itemRegName = crafted.getItemHolder().getKey().location();

        // Ingredients are scanned only when the result itself is unlocked, and the loop breaks on
        // the first locked ingredient so lockedResearch names that node.
        Optional<ResearchNode> lockedResearch = findLockedResearch(itemRegName, nationOpt);
        if (lockedResearch.isEmpty()) {
            // Also check ingredients in the crafting matrix
            Container craftMatrix = event.getInventory();
            if (craftMatrix != null) {
                for (int i = 0; i < craftMatrix.getContainerSize(); i++) {
                    ItemStack ingredient = craftMatrix.getItem(i);
                    if (!ingredient.isEmpty()) {
                        ResourceLocation ingredientId = ingredient.getItemHolder().getKey().location();
                        lockedResearch = findLockedResearch(ingredientId, nationOpt);
                        if (lockedResearch.isPresent()) {
                            break;
                        }
                    }
                }
            }
        }

        if (lockedResearch.isEmpty()) {
            return;
        }

        // Only the path of the node id feeds the translation key below, so nodes sharing a path
        // under different namespaces show the same name.
        ResourceLocation requiredId = lockedResearch.get().id();

        // Clear the crafted stack and warn the player
        crafted.setCount(0);
        // The zero count set just above makes the crafted stack empty; the final true sends the
        // warning as an overlay above the hotbar rather than into chat.
        serverPlayer.displayClientMessage(
                Component.translatable("chat.kingdoms.research_locked",
                        Component.translatable("research.kingdoms." + requiredId.getPath())),
                true);
    }

    /**
     * Returns the gating node when the item is gated and the nation is absent or has not
     * researched it; hasResearched gets the id in its full namespace:path string form.
     */
    private static Optional<ResearchNode> findLockedResearch(ResourceLocation itemId, Optional<Nation> nationOpt) {
        Optional<ResearchNode> requiredResearch = ResearchGatedRecipe.getRequiredResearch(itemId);
        if (requiredResearch.isEmpty()) {
            return Optional.empty();
        }
        ResourceLocation requiredId = requiredResearch.get().id();
        if (nationOpt.isPresent() && nationOpt.get().hasResearched(requiredId.toString())) {
            return Optional.empty(); // already unlocked
        }
        return requiredResearch;
    }

    /**
     * Adds a tooltip to items gated behind research.
     */
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) {
            return;
        }

        // Checks only whether any registered node gates the item, so the lines are added for every
        // viewer whether or not their nation has the research.
        ResourceLocation itemId = stack.getItemHolder().getKey().location();
        Optional<ResearchNode> required = ResearchGatedRecipe.getRequiredResearch(itemId);
        if (required.isEmpty()) {
            return;
        }

        event.getToolTip().add(Component.literal("§cResearch locked"));
        event.getToolTip().add(Component.literal("§7Unlock this in your nation's Research Laboratory."));
    }
}
