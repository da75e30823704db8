// Stand-in for Minecraft's BlockBehaviour, which cannot be downloaded here.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties properties;
    protected final float explosionResistance;

    protected BlockBehaviour(BlockBehaviour.Properties properties) {
        this.properties = properties;
        this.explosionResistance = properties.explosionResistance;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        float explosionResistance;
        boolean liquid;

        public static BlockBehaviour.Properties of() {
            return new Properties();
        }

        public static BlockBehaviour.Properties ofFullCopy(BlockBehaviour block) {
            // Only explosion resistance and the liquid flag are copied, the only properties this
            // stub keeps; Minecraft's ofFullCopy copies every property of the block.
            Properties copy = new Properties();
            copy.explosionResistance = block.properties.explosionResistance;
            copy.liquid = block.properties.liquid;
            return copy;
        }

        /** Mining time is not modelled: a broken block goes at once. */
        public BlockBehaviour.Properties destroyTime(float destroyTime) {
            return this;
        }

        public BlockBehaviour.Properties explosionResistance(float explosionResistance) {
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public BlockBehaviour.Properties strength(float destroyTime, float explosionResistance) {
            return destroyTime(destroyTime).explosionResistance(explosionResistance);
        }

        /** Light is not rendered here. */
        public BlockBehaviour.Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            return this;
        }

        /** Occlusion only matters to rendering. */
        public BlockBehaviour.Properties noOcclusion() {
            return this;
        }

        /** Tools are not modelled: every block drops as broken. */
        public BlockBehaviour.Properties requiresCorrectToolForDrops() {
            return this;
        }

        public BlockBehaviour.Properties liquid() {
            this.liquid = true;
            return this;
        }
    }
}
