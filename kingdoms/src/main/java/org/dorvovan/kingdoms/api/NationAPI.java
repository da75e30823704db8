package org.dorvovan.kingdoms.api;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;

/**
 * Publicly exposed API for other mods to interact with Kingdoms nations.
 * You can add this module as a dependency in your mod to access nation details,
 * verify diplomatic statuses, and check territory ownerships.
 */
public interface NationAPI {

    /**
     * Gets the name of the nation to which a player belongs.
     * @param playerUUID The UUID of the player.
     * @return An Optional containing the nation name, or empty if the player has no nation.
     */
    Optional<String> getNationNameForPlayer(UUID playerUUID);

    /**
     * Gets the name of the nation that owns a specific chunk.
     * @param levelKey The resource location key of the level.
     * @param chunkX The chunk X coordinate.
     * @param chunkZ The chunk Z coordinate.
     * @return An Optional containing the owning nation's name, or empty if it's unclaimed.
     */
    Optional<String> getNationAtChunk(ResourceKey<Level> levelKey, int chunkX, int chunkZ);

    /**
     * Checks if a player is a member of a specific nation name.
     * @param playerUUID The UUID of the player.
     * @param nationName The target nation name.
     * @return true if the player is a member of the given nation name; false otherwise.
     */
    boolean isPlayerInNation(UUID playerUUID, String nationName);

    /**
     * Checks if two nations are currently at war.
     * @param nationA The first nation's name.
     * @param nationB The second nation's name.
     * @return true if they are at war; false otherwise.
     */
    boolean areNationsAtWar(String nationA, String nationB);

    /**
     * Checks if a particular position is protected from block breaking/modification.
     * @param level The world level.
     * @param pos The position coordinate.
     * @param player The player attempting to modify the block.
     * @return true if it is protected and the player does not have build access.
     */
    boolean isPositionProtected(Level level, BlockPos pos, ServerPlayer player);

    /**
     * Retrieves the global API instance.
     */
    static NationAPI getInstance() {
        if (InstanceHolder.INSTANCE == null) {
            InstanceHolder.INSTANCE = new NationAPIImpl();
        }
        return InstanceHolder.INSTANCE;
    }

    /**
     * Singleton holder for NationAPI.
     */
    class InstanceHolder {
        public static NationAPI INSTANCE = new NationAPIImpl();
    }

    /**
     * Internal implementation of NationAPI.
     */
    class NationAPIImpl implements NationAPI {

        @Override
        public Optional<String> getNationNameForPlayer(UUID playerUUID) {
            return NationManager.getNationForPlayer(playerUUID).map(Nation::getName);
        }

        @Override
        public Optional<String> getNationAtChunk(ResourceKey<Level> levelKey, int chunkX, int chunkZ) {
            // Ownership is keyed by the dimension ID string, such as "minecraft:overworld". If an
            // owner ID no longer resolves to a nation, the result is empty.
            return NationManager.getNationOwnerOfChunk(levelKey.location().toString(), chunkX, chunkZ)
                    .flatMap(NationManager::getNation)
                    .map(Nation::getName);
        }

        @Override
        public boolean isPlayerInNation(UUID playerUUID, String nationName) {
            // The argument matches either the nation's display name or its ID, case-insensitively.
            return NationManager.getNationForPlayer(playerUUID)
                    .map(n -> n.getName().equalsIgnoreCase(nationName) || n.getId().equalsIgnoreCase(nationName))
                    .orElse(false);
        }

        @Override
        public boolean areNationsAtWar(String nationA, String nationB) {
            // Both arguments accept a name or an ID. If either nation is not found, they are
            // treated as not at war.
            Optional<Nation> a = byName(nationA);
            Optional<Nation> b = byName(nationB);
            if (a.isEmpty() || b.isEmpty()) return false;
            // Only A's stance toward B is read. B's stance toward A is not checked.
            return a.get().getDiplomacy(b.get().getId()) == Nation.DiplomacyStatus.AT_WAR;
        }

        /**
         * Returns the first nation whose name or ID matches. If one nation's name equals another's
         * ID, the iteration order of getAllNations decides which is returned.
         */
        private static Optional<Nation> byName(String nationName) {
            return NationManager.getAllNations().values().stream()
                    .filter(n -> n.getName().equalsIgnoreCase(nationName) || n.getId().equalsIgnoreCase(nationName)).findFirst();
        }

        @Override
        public boolean isPositionProtected(Level level, BlockPos pos, ServerPlayer player) {
            // With protection turned off in config, no position is ever protected.
            if (!Config.protectTerritory) return false;
            // Players with gamemaster permission (level 2) bypass protection everywhere.
            if (player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return false;

            // The arithmetic shift rounds toward negative infinity, so block x = -1 falls in chunk
            // -1 and x = 17 in chunk 1. Dividing by 16 would put -1 in chunk 0.
            int chunkX = pos.getX() >> 4;
            int chunkZ = pos.getZ() >> 4;

            Optional<Nation> ownerOpt = NationManager.getNationOwnerOfChunk(level.dimension().location().toString(), chunkX, chunkZ)
                    .flatMap(NationManager::getNation);

            // Unclaimed chunks, and chunks whose owner nation no longer exists, are open to
            // everyone.
            if (ownerOpt.isEmpty()) return false; // Chunk is not claimed

            Optional<Nation> playerNationOpt = NationManager.getNationForPlayer(player.getUUID());
            // Membership is decided by nation ID, so renaming a nation does not affect access.
            if (playerNationOpt.isPresent() && playerNationOpt.get().getId().equals(ownerOpt.get().getId())) {
                return false; // Player belongs to the nation owning the chunk
            }

            // At war checks
            if (Config.allowWarBreaking && playerNationOpt.isPresent()) {
                Nation playerNation = playerNationOpt.get();
                Nation ownerNation = ownerOpt.get();
                if (playerNation.getDiplomacy(ownerNation.getId()) == Nation.DiplomacyStatus.AT_WAR) {
                    return false; // Allow enemy breaking during war
                }
            }

            return true;
        }
    }
}
