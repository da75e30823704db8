/*
 * A block whose block entity is bound to the placing server player and ticks only on the server.
 * Right-clicking it shows the post's attacking nation, its target nation and how many seconds it
 * has been held. The status appears on the action bar.
 */
package org.dorvovan.kingdoms.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.dorvovan.kingdoms.block.entity.ForwardCommandPostBlockEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;

public class ForwardCommandPostBlock extends Block implements EntityBlock {
    public ForwardCommandPostBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ForwardCommandPostBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned on the client or for another block entity type, which keeps the
        // cast below valid.
        if (level.isClientSide() || type != ModBlockEntities.FORWARD_COMMAND_POST.get()) return null;
        return (lvl, blockPos, blockState, blockEntity) -> ForwardCommandPostBlockEntity.serverTick(lvl, blockPos, blockState, (ForwardCommandPostBlockEntity) blockEntity);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A ServerPlayer can only match on the server side, so no separate client check is needed.
        // A placer that is not a server player is not bound here.
        if (placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof ForwardCommandPostBlockEntity post) {
            post.bindToPlayer(player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ForwardCommandPostBlockEntity post) {
            // An empty defending name is shown as "none". For example, attacker North with no
            // target and 42 seconds held reads "Forward Command Post (North): target none, held
            // 42s". The true flag sends the text to the action bar instead of chat.
            player.displayClientMessage(Component.literal("Forward Command Post (" + post.getAttackingNationName() + "): target "
                    + (post.getDefendingNationName().isEmpty() ? "none" : post.getDefendingNationName())
                    + ", held " + post.getCaptureSeconds() + "s"), true);
        }
        // sidedSuccess yields SUCCESS on the client, which swings the arm, and CONSUME on the
        // server. Either way the click counts as handled and is not passed on.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
