/*
 * Exposes research for a player's nation: NationManager finds the nation, ResearchRegistry
 * supplies the node and its costs, and the player's inventory pays. An unlock needs an existing
 * nation and node, a tech not yet researched, and enough scrap and tech fragments. The items are
 * then removed, the unlock is recorded with NationManager, and NationSync pushes the nation to
 * clients. Ids are ResourceLocations here but are kept as strings on the nation.
 */
package org.dorvovan.kingdoms.api;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.NationSync;
import org.dorvovan.kingdoms.research.ResearchNode;
import org.dorvovan.kingdoms.research.ResearchRegistry;

public interface ResearchAPI {
    boolean isResearched(ServerPlayer player, ResourceLocation techId);

    boolean unlockResearch(ServerPlayer player, ResourceLocation techId);

    Collection<ResourceLocation> getUnlockedResearch(ServerPlayer player);

    /**
     * Returns the shared implementation held in InstanceHolder, building a new one only if that
     * public field has been set to null.
     */
    static ResearchAPI getInstance() {
        if (InstanceHolder.INSTANCE == null) {
            InstanceHolder.INSTANCE = new ResearchAPIImpl();
        }
        return InstanceHolder.INSTANCE;
    }

    class InstanceHolder {
        public static ResearchAPI INSTANCE = new ResearchAPIImpl();
    }

    class ResearchAPIImpl implements ResearchAPI {
        @Override
        public boolean isResearched(ServerPlayer player, ResourceLocation techId) {
            Optional<Nation> nation = NationManager.getNationForPlayer(player.getUUID());
            // A player with no nation has researched nothing; the check uses the id's string form,
            // which is how unlocks are stored.
            return nation.isPresent() && nation.get().hasResearched(techId.toString());
        }

        @Override
        public boolean unlockResearch(ServerPlayer player, ResourceLocation techId) {
            Optional<Nation> nationOpt = NationManager.getNationForPlayer(player.getUUID());
            Optional<ResearchNode> nodeOpt = ResearchRegistry.get(techId);
            if (nationOpt.isEmpty() || nodeOpt.isEmpty()) {
                return false;
            }
            Nation nation = nationOpt.get();
            if (nation.hasResearched(techId.toString())) {
                return false;
            }
            // Costs are scaled by percentage multipliers from Config and truncated toward zero. A
            // scrap cost of 200 at 150 gives 300. A fragment cost of 1 at 20 gives 0.2, which
            // truncates to 0 and is then raised to 1, so every unlock needs at least one fragment
            // while scrap may fall to zero.
            int scrap = Math.max(0, (int)(nodeOpt.get().scrapCost() * (Config.researchScrapCostMultiplier / 100.0)));
            int fragments = Math.max(1, (int)(nodeOpt.get().techFragmentCost() * (Config.researchFragmentCostMultiplier / 100.0)));
            // Make sure both costs can be paid before taking anything
            if (countItem(player, ModItems.SCRAP.get()) < scrap || countItem(player, ModItems.TECH_FRAGMENT.get()) < fragments) {
                return false;
            }
            // Scrap is taken before fragments, and each call recounts before removing anything.
            if (!consumeItem(player, ModItems.SCRAP.get(), scrap) || !consumeItem(player, ModItems.TECH_FRAGMENT.get(), fragments)) {
                return false;
            }
            // The nation is synced only when NationManager reports that the unlock was recorded.
            if (NationManager.unlockResearch(nation.getId(), techId.toString())) {
                NationSync.syncNation(player.server, nation.getId());
                return true;
            }
            return false;
        }

        @Override
        public Collection<ResourceLocation> getUnlockedResearch(ServerPlayer player) {
            // Turns each stored string back into a ResourceLocation; a player without a nation
            // gets an empty list.
            return NationManager.getNationForPlayer(player.getUUID())
                    .map(n -> n.getUnlockedResearch().stream().map(ResourceLocation::parse).toList())
                    .orElse(List.of());
        }

        /**
         * Counts only stacks in the inventory's items list.
         */
        private static int countItem(ServerPlayer player, Item item) {
            int found = 0;
            for (ItemStack stack : player.getInventory().items) {
                if (stack.is(item)) found += stack.getCount();
            }
            return found;
        }

        /**
         * Removes the count from matching stacks in list order; zero or less succeeds with no
         * change, and a shortfall returns false before any stack shrinks. Example: stacks of 5 and
         * 10 with a count of 8 lose 5 and then 3, leaving 0 and 7.
         */
        private static boolean consumeItem(ServerPlayer player, Item item, int count) {
            if (count <= 0) return true;
            int found = 0;
            for (ItemStack stack : player.getInventory().items) {
                if (stack.is(item)) found += stack.getCount();
            }
            if (found < count) return false;
            int remaining = count;
            for (ItemStack stack : player.getInventory().items) {
                if (!stack.is(item)) continue;
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
                if (remaining <= 0) break;
            }
            return true;
        }
    }
}
