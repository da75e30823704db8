/*
 * A flag block whose block entity takes on the placing player's nation id, name and color hex, set
 * on the server at placement. A placer who belongs to no nation leaves the flag without a nation
 * being set here.
 */
package org.dorvovan.kingdoms.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.block.entity.NationFlagBlockEntity;
import org.dorvovan.kingdoms.nation.NationManager;

public class NationFlagBlock extends Block implements EntityBlock {
    public NationFlagBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NationFlagBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a Player placer is considered. The nation's values are copied once, at placement,
        // and this method never updates them afterwards.
        if (!level.isClientSide() && placer instanceof Player player && level.getBlockEntity(pos) instanceof NationFlagBlockEntity flag) {
            NationManager.getNationForPlayer(player.getUUID()).ifPresent(nation ->
                    flag.setNation(nation.getId(), nation.getName(), nation.getColorHex()));
        }
    }
}
