/*
 * Capture point that records which nation controls it and whether it is currently powered.
 * `capture` hands control to a player's nation when that nation claims the position, and it scores
 * a war point against any previous holder. `serverTick` re-evaluates `active` every 20 ticks from
 * the claim and a power request to the supply network. Both paths persist and sync through
 * `markForSync`, and the saved tag doubles as the client update tag.
 */
package org.dorvovan.kingdoms.block.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.RadarNetworkService;
import org.dorvovan.kingdoms.nation.SupplyNetworkService;

public class MonumentCoreBlockEntity extends BlockEntity {
    private static final int POWER_INTERVAL = 20;

    /**
     * An empty string means no nation has captured the core yet.
     */
    private String controllingNation = "";
    private String controllingNationName = "";
    private boolean active;

    public MonumentCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MONUMENT_CORE.get(), pos, state);
    }

    public String getControllingNation() {
        return controllingNation;
    }

    public String getControllingNationName() {
        return controllingNationName;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns false and changes nothing if the player has no nation, the level is not a server
     * level, or `RadarNetworkService` does not report the position as claimed by that nation. A
     * recapture by the current owner still returns true and refreshes the stored name.
     */
    public boolean capture(ServerPlayer player) {
        Optional<Nation> nation = NationManager.getNationForPlayer(player.getUUID());
        if (nation.isEmpty() || !(level instanceof ServerLevel serverLevel)
                || !RadarNetworkService.isClaimedBy(serverLevel, worldPosition, nation.get().getId())) {
            return false;
        }

        String previousController = controllingNation;
        // The first capture also counts as a change, but with no previous controller it records no
        // war score.
        boolean changed = !nation.get().getId().equals(controllingNation);
        controllingNation = nation.get().getId();
        controllingNationName = nation.get().getName();
        if (changed) {
            // The new owner starts inactive until the next power check finds the claim and supply
            // satisfied.
            active = false;
            if (!previousController.isEmpty()) {
                // Arguments are the new controller, then the displaced one, then the configured
                // monument score.
                NationManager.recordWarScore(controllingNation, previousController, Config.warScoreMonument);
            }
        }
        markForSync();
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MonumentCoreBlockEntity core) {
        // Runs only on the server, once per `POWER_INTERVAL` ticks: game time 40 runs, 41 returns.
        if (!(level instanceof ServerLevel serverLevel) || level.getGameTime() % POWER_INTERVAL != 0L) {
            return;
        }

        // Short-circuits, so power is requested only for a controlled, still-claimed core.
        // Receiving less than the full draw leaves it unpowered; for example, a draw of 100 with
        // 60 granted gives false.
        boolean powered = !core.controllingNation.isEmpty()
                && RadarNetworkService.isClaimedBy(serverLevel, pos, core.controllingNation)
                && SupplyNetworkService.requestPower(serverLevel, pos, Config.monumentPowerDraw) >= Config.monumentPowerDraw;
        // Syncs only when the state flips, not on every check.
        if (core.active != powered) {
            core.active = powered;
            core.markForSync();
        }
    }

    private void markForSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("ControllingNation", controllingNation);
        tag.putString("ControllingNationName", controllingNationName);
        tag.putBoolean("Active", active);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as empty strings, which leaves the core uncontrolled.
        controllingNation = tag.getString("ControllingNation");
        controllingNationName = tag.getString("ControllingNationName");
        active = tag.getBoolean("Active");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
