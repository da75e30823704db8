/*
 * Stores which nation a flag shows, with its display name and RGB colour, defaulting to a neutral
 * grey labelled "Neutral". `setNation` normalises its inputs, marks the block dirty and pushes a
 * block update. The same fields are written to NBT and sent to clients through the update tag and
 * packet.
 */
package org.dorvovan.kingdoms.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.init.ModBlockEntities;

public class NationFlagBlockEntity extends BlockEntity {
    private String nationId = "";
    private String nationName = "Neutral";
    /**
     * Default colour, used again in `loadAdditional` when the tag lacks one.
     */
    private int nationColor = 0xB8C2CC;

    public NationFlagBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NATION_FLAG.get(), pos, state);
    }

    public String getNationId() {
        return nationId;
    }

    public String getNationName() {
        return nationName;
    }

    public int getNationColor() {
        return nationColor;
    }

    public void setNation(String nationId, String nationName, int nationColor) {
        // A null id becomes empty, and a null or blank name falls back to "Neutral".
        this.nationId = nationId == null ? "" : nationId;
        this.nationName = nationName == null || nationName.isBlank() ? "Neutral" : nationName;
        // Keeps only the low 24 RGB bits, so `0xFF123456` is stored as `0x123456`.
        this.nationColor = nationColor & 0xFFFFFF;
        setChanged();
        // Unlike the other block entities here, the update is sent whenever a level is present, on
        // either side.
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("NationId", nationId);
        tag.putString("NationName", nationName);
        tag.putInt("NationColor", nationColor);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        nationId = tag.getString("NationId");
        // Defaults for missing keys match the field initialisers, so older tags load as neutral.
        nationName = tag.contains("NationName") ? tag.getString("NationName") : "Neutral";
        nationColor = tag.contains("NationColor") ? tag.getInt("NationColor") : 0xB8C2CC;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Builds on the parent's update tag instead of an empty one, then adds the flag fields.
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
