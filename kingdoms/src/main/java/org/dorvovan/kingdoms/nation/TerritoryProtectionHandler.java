/*
 * Enforces nation chunk claims on the server while territory protection is enabled. It cancels
 * player block breaks, placements, farmland trampling and block clicks, and it strips protected
 * blocks from explosions. Each handler resolves the chunk owner and the actor's nation through
 * NationManager and defers to isActionAllowed, which admits members of the owner and, when war
 * breaking is on, nations at war with it; gamemaster-level operators skip every check. Denied
 * breaks, placements and clicks raise a border alert for the owner. Damaging a primary Command
 * Center is gated by canSiegeCapital, while destroying other listed facilities during war adds war
 * score and alerts the defender.
 */
package org.dorvovan.kingdoms.nation;

import java.util.Optional;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.init.ModBlocks;

@EventBusSubscriber(modid = "kingdoms")
public class TerritoryProtectionHandler {

    /**
     * Order matters here: the general claim check runs first, so the capital branch is reached
     * only by players whose nation differs from the owner and is at war with it while war breaking
     * is enabled.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!Config.protectTerritory) return;

        if (event.getPlayer() instanceof ServerPlayer player) {
            // Admin bypass: players with op level 2 or higher are exempt from territory protection
            if (player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) {
                return;
            }
            // The chunk comes from the broken block, not from where the player stands.
            ChunkPos chunkPos = new ChunkPos(event.getPos());
            String dimKey = player.level().dimension().location().toString();

            if (!isActionAllowed(player, dimKey, chunkPos)) {
                event.setCanceled(true);
                sendDenialMessage(player, dimKey, chunkPos);
                return;
            }

            Optional<String> owner = NationManager.getNationOwnerOfChunk(dimKey, chunkPos.x, chunkPos.z);
            Optional<Nation> attacker = NationManager.getNationForPlayer(player.getUUID());
            boolean capitalTarget = isPrimaryCapital(player.level(), event.getPos());
            if (capitalTarget && owner.isPresent() && attacker.isPresent()
                    && !owner.get().equals(attacker.get().getId())) {
                // The alert is raised on every such attempt, whether or not the siege is then
                // allowed; the player-specific key and the 30_000 ms value go to raiseAlert.
                NationManager.raiseAlert(owner.get(), NationalAlert.Severity.CRITICAL, "CAPITAL", "CAPITAL UNDER ATTACK",
                        attacker.get().getName() + " forces are striking the primary Command Center",
                        dimKey, event.getPos(), "capital_attack:" + player.getUUID(), 30_000L);
                // Until canSiegeCapital allows it, the break is cancelled and the player is shown
                // the configured war victory score.
                if (!NationManager.canSiegeCapital(attacker.get().getId(), owner.get())) {
                    event.setCanceled(true);
                    player.displayClientMessage(Component.translatable("chat.kingdoms.capital_locked",
                            Config.warVictoryScore), true);
                    return;
                }
            }
            // Capital blocks never add infrastructure war score here; they count only through the
            // siege rules.
            if (!capitalTarget) {
                recordStrategicDamage(player, dimKey, event.getPos(), event.getState());
            }
        }
    }

    /**
     * Checks the chunk of the placed block; placements carry no capital or war-score logic.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!Config.protectTerritory) return;

        if (event.getEntity() instanceof ServerPlayer player) {
            // Admin bypass: players with op level 2 or higher are exempt from territory protection
            if (player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) {
                return;
            }
            ChunkPos chunkPos = new ChunkPos(event.getPos());
            String dimKey = player.level().dimension().location().toString();

            if (!isActionAllowed(player, dimKey, chunkPos)) {
                event.setCanceled(true);
                sendDenialMessage(player, dimKey, chunkPos);
            }
        }
    }

    /**
     * Uses the player's own position for the chunk, and a denied trample is cancelled with no
     * alert or message.
     */
    @SubscribeEvent
    public static void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (!Config.protectTerritory) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            // Admin bypass: players with op level 2 or higher are exempt from territory protection
            if (player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) {
                return;
            }
            BlockPos pos = player.blockPosition();
            ChunkPos chunkPos = new ChunkPos(pos);
            String dimKey = player.level().dimension().location().toString();

            if (!isActionAllowed(player, dimKey, chunkPos)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Right-clicks on blocks in a claimed chunk follow the same member-or-war rule as breaking and
     * are cancelled with a border alert otherwise.
     */
    @SubscribeEvent
    public static void onPlayerRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!Config.protectTerritory) return;
        net.minecraft.world.entity.player.Player player = event.getEntity();
        if (player instanceof ServerPlayer serverPlayer) {
            if (serverPlayer.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            BlockPos pos = event.getPos();
            ChunkPos chunkPos = new ChunkPos(pos);
            String dimKey = serverPlayer.level().dimension().location().toString();
            if (!isActionAllowed(serverPlayer, dimKey, chunkPos)) {
                event.setCanceled(true);
                sendDenialMessage(serverPlayer, dimKey, chunkPos);
            }
        }
    }

    /**
     * Left-clicks follow the same rule and send the same alert as right-clicks.
     */
    @SubscribeEvent
    public static void onPlayerLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!Config.protectTerritory) return;
        net.minecraft.world.entity.player.Player player = event.getEntity();
        if (player instanceof ServerPlayer serverPlayer) {
            if (serverPlayer.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            BlockPos pos = event.getPos();
            ChunkPos chunkPos = new ChunkPos(pos);
            String dimKey = serverPlayer.level().dimension().location().toString();
            if (!isActionAllowed(serverPlayer, dimKey, chunkPos)) {
                event.setCanceled(true);
                sendDenialMessage(serverPlayer, dimKey, chunkPos);
            }
        }
    }

    /**
     * Filters the affected-block list in place rather than cancelling the event, so the blast
     * still happens but the claimed blocks the source may not touch survive.
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!Config.protectTerritory) return;

        Level level = event.getLevel();
        String dimKey = level.dimension().location().toString();
        // The indirect source is the entity behind the explosion, such as the player who lit it,
        // and may be null or a non-player.
        var source = event.getExplosion().getIndirectSourceEntity();
        boolean sourceIsAllowed = source instanceof ServerPlayer player && player.hasPermissions(Commands.LEVEL_GAMEMASTERS);

        event.getAffectedBlocks().removeIf(pos -> {
            ChunkPos chunkPos = new ChunkPos(pos);
            Optional<String> ownerOpt = NationManager.getNationOwnerOfChunk(dimKey, chunkPos.x, chunkPos.z);
            // Unclaimed blocks and blasts from operators are always kept.
            if (ownerOpt.isEmpty() || sourceIsAllowed) return false;

            // For a player source, a capital block needs a nation able to siege the owner, so a
            // player without a nation can never damage a capital; other claimed blocks follow
            // isActionAllowed.
            if (source instanceof ServerPlayer player) {
                if (isPrimaryCapital(level, pos)) {
                    Optional<Nation> attacker = NationManager.getNationForPlayer(player.getUUID());
                    if (attacker.isEmpty() || !NationManager.canSiegeCapital(attacker.get().getId(), ownerOpt.get())) {
                        return true;
                    }
                }
                return !isActionAllowed(player, dimKey, chunkPos);
            }
            // Reached only for non-player or absent sources, where sourceIsAllowed is already
            // false, so every claimed block is protected from such explosions.
            return !sourceIsAllowed;
        });

        // Runs after filtering, so only blocks that will actually be destroyed raise alerts or
        // score. Any capital block still listed passed canSiegeCapital, and resolveCapitalVictory
        // is called once for each such block.
        if (source instanceof ServerPlayer player) {
            for (BlockPos pos : event.getAffectedBlocks()) {
                ChunkPos affectedChunk = new ChunkPos(pos);
                if (isPrimaryCapital(level, pos)) {
                    Optional<String> defender = NationManager.getNationOwnerOfChunk(dimKey, affectedChunk.x, affectedChunk.z);
                    Optional<Nation> attacker = NationManager.getNationForPlayer(player.getUUID());
                    if (defender.isPresent() && attacker.isPresent()) {
                        NationManager.raiseAlert(defender.get(), NationalAlert.Severity.CRITICAL, "CAPITAL",
                                "CAPITAL UNDER MISSILE ATTACK",
                                attacker.get().getName() + " forces detonated explosives at the primary Command Center",
                                dimKey, pos, "capital_explosion:" + player.getUUID(), 30_000L);
                        NationManager.resolveCapitalVictory(attacker.get().getId(), defender.get());
                    }
                } else {
                    // The block state is still readable because Detonate fires before the affected
                    // blocks are removed.
                    recordStrategicDamage(player, dimKey, pos, level.getBlockState(pos));
                }
            }
        }
    }

    /**
     * Allows the action when the chunk is unclaimed, when the player belongs to the owner, or when
     * war breaking is enabled and the player's nation lists AT_WAR toward the owner; only the
     * player's side of the diplomacy is read. A player without a nation is denied in any claimed
     * chunk.
     */
    private static boolean isActionAllowed(ServerPlayer player, String dimKey, ChunkPos chunkPos) {
        Optional<String> ownerOpt = NationManager.getNationOwnerOfChunk(dimKey, chunkPos.x, chunkPos.z);

        if (ownerOpt.isEmpty()) {
            return true; // Unclaimed chunks are open to all
        }

        Optional<Nation> playerNationOpt = NationManager.getNationForPlayer(player.getUUID());

        // Check if player is member of owning nation
        if (playerNationOpt.isPresent() && playerNationOpt.get().getId().equals(ownerOpt.get())) {
            return true;
        }

        // If war breaking is allowed, check if they are at war
        if (Config.allowWarBreaking && playerNationOpt.isPresent()) {
            Nation playerNation = playerNationOpt.get();
            // A claim whose nation no longer resolves stays protected, because the code falls
            // through to false.
            Nation ownerNation = NationManager.getNation(ownerOpt.get()).orElse(null);
            if (ownerNation != null) {
                Nation.DiplomacyStatus status = playerNation.getDiplomacy(ownerNation.getId());
                if (status == Nation.DiplomacyStatus.AT_WAR) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when the block at pos is a Command Center entity flagged as primary capital; both
     * callers read it before the block is removed.
     */
    private static boolean isPrimaryCapital(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof CommandCenterBlockEntity center && center.isPrimaryCapital();
    }

    /**
     * Raises a WARNING border alert for the owner, keyed by player and chunk with a 120_000 ms
     * value, then shows the player an action-bar message. If the owner nation cannot be resolved,
     * nothing is sent.
     */
    private static void sendDenialMessage(ServerPlayer player, String dimKey, ChunkPos chunkPos) {
        Optional<Nation> ownerOpt = NationManager.getNationOwnerOfChunk(dimKey, chunkPos.x, chunkPos.z)
                .flatMap(NationManager::getNation);
        if (ownerOpt.isEmpty()) return;
        Nation owner = ownerOpt.get();
        NationManager.raiseAlert(owner.getId(), NationalAlert.Severity.WARNING, "BORDER",
                "Unauthorized border activity",
                player.getGameProfile().getName() + " attempted a protected action in chunk "
                        + chunkPos.x + ", " + chunkPos.z,
                dimKey, new BlockPos(chunkPos.getMiddleBlockX(), player.getBlockY(), chunkPos.getMiddleBlockZ()),
                "border_denied:" + player.getUUID() + ":" + chunkPos.x + ":" + chunkPos.z, 120_000L);

        // The § codes are Minecraft formatting codes, and the red prefix appears only when the
        // owner's alert level is WARTIME.
        String alert = owner.getAlertLevel() == Nation.AlertLevel.WARTIME ? "§c[WARTIME] " : "";
        player.displayClientMessage(Component.literal(alert + "§eTerritory protected by §b" + owner.getName()), true);
    }

    /**
     * Adds warScoreInfrastructure times the multiplier for the attacker against the defender; with
     * a score of 5, breaking a power plant adds 5 * 2 = 10. Scoring needs both sides to have
     * nations, the nations to differ, and the attacker's diplomacy toward the defender to be
     * AT_WAR.
     */
    private static void recordStrategicDamage(ServerPlayer player, String dimKey, BlockPos pos, BlockState state) {
        int multiplier = strategicScoreMultiplier(state);
        if (multiplier <= 0) {
            return;
        }
        ChunkPos chunkPos = new ChunkPos(pos);
        Optional<String> defenderId = NationManager.getNationOwnerOfChunk(dimKey, chunkPos.x, chunkPos.z);
        Optional<Nation> attacker = NationManager.getNationForPlayer(player.getUUID());
        if (defenderId.isEmpty() || attacker.isEmpty() || defenderId.get().equals(attacker.get().getId())) {
            return;
        }
        if (attacker.get().getDiplomacy(defenderId.get()) != Nation.DiplomacyStatus.AT_WAR) {
            return;
        }

        NationManager.recordWarScore(attacker.get().getId(), defenderId.get(),
                Config.warScoreInfrastructure * multiplier);
        // Severity and title follow the multiplier, and the key is built from the dimension and
        // packed position, so alerts about the same block share one key.
        String facility = state.getBlock().getName().getString();
        NationManager.raiseAlert(defenderId.get(),
                multiplier >= 2 ? NationalAlert.Severity.CRITICAL : NationalAlert.Severity.WARNING,
                "INDUSTRY", multiplier >= 2 ? "Strategic facility destroyed" : "National facility destroyed",
                attacker.get().getName() + " destroyed " + facility,
                dimKey, pos, "facility_destroyed:" + dimKey + ":" + pos.asLong(), 5_000L);
    }

    /**
     * Weights facilities at 2 for power plants, missile factories and command centers (only
     * non-capital ones reach here) and 1 for the other listed blocks. Any other block gets 0,
     * which makes recordStrategicDamage return early.
     */
    private static int strategicScoreMultiplier(BlockState state) {
        if (state.is(ModBlocks.POWER_PLANT.get()) || state.is(ModBlocks.MISSILE_FACTORY.get())
                || state.is(ModBlocks.COMMAND_CENTER.get())) {
            return 2;
        }
        if (state.is(ModBlocks.SUPPLY_DEPOT.get()) || state.is(ModBlocks.RADAR_STATION.get())
                || state.is(ModBlocks.WEAPONS_FACTORY.get()) || state.is(ModBlocks.VEHICLE_FACTORY.get())
                || state.is(ModBlocks.OIL_REFINERY.get()) || state.is(ModBlocks.RESEARCH_LABORATORY.get())) {
            return 1;
        }
        return 0;
    }
}
