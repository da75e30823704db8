/*
 * Vehicle factory block entity: each server tick runs the shared factory tick, then, once every 20
 * game ticks while a blueprint id is set, adds the efficiency rating to the inherited progress.
 * The blueprint id and blueprint progress are saved to and loaded from NBT, and the same saved
 * data is sent to clients through the update tag and packet.
 */
package org.dorvovan.kingdoms.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.factory.BaseFactoryBlockEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;

public class VehicleFactoryBlockEntity extends BaseFactoryBlockEntity {
    // Store the ID of the vehicle being produced
    private String currentBlueprintId = "";
    private int blueprintProgress = 0;

    public VehicleFactoryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VEHICLE_FACTORY.get(), pos, state);
    }

    public String getCurrentBlueprintId() {
        return currentBlueprintId;
    }

    /**
     * Marking the entity changed here ensures the new id is written on the next save.
     */
    public void setCurrentBlueprintId(String blueprintId) {
        this.currentBlueprintId = blueprintId;
        this.setChanged();
    }

    public int getBlueprintProgress() {
        return this.blueprintProgress;
    }

    @Override
    protected void onProductionComplete() {
        // Called when production finishes
        this.setChanged();
    }

    /**
     * The server tick method.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, VehicleFactoryBlockEntity be) {
        // 1. Run the base factory tick logic
        BaseFactoryBlockEntity.tick(level, pos, state, be);

        // 2. Custom Vehicle Logic: Advance production once every 20 ticks
        if (!be.currentBlueprintId.isEmpty() && level.getGameTime() % 20 == 0) {

            // Efficiency is truncated toward zero, so a rating of 1.5 adds 1 progress and 0.9 adds
            // none.
            float efficiency = be.getEfficiencyRating();

            // Calculate final progress to add: Base * Efficiency
            int progressIncrease = (int) (1.0f * efficiency);

            // Progress only rises while it is below the base class's maximum.
            if (be.getProgress() < be.getMaxProgress()) {
                be.progress += progressIncrease;

                System.out.println("[Vehicle Factory] Progress updated using efficiency: " + efficiency);
                be.setChanged();
            }
        }
    }

    // Persistence

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("CurrentBlueprintId", currentBlueprintId);
        tag.putInt("BlueprintProgress", blueprintProgress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without this check a missing key would overwrite the empty-string default.
        if (tag.contains("CurrentBlueprintId")) {
            currentBlueprintId = tag.getString("CurrentBlueprintId");
        }
        // A missing key reads as 0 from the tag.
        blueprintProgress = tag.getInt("BlueprintProgress");
    }

    // Networking (Client Sync)

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Writing the full saved data into the update tag lets clients receive the blueprint id
        // and progress along with the base factory fields.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries this entity's update tag to clients.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
