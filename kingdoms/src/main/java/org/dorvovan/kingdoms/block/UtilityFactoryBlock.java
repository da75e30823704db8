/*
 * Provides the shared base for factory blocks. A right-click on the server checks that the block
 * belongs to the player's nation and that the player holds MANAGE_FACILITIES. It then opens a
 * FacilityControllerMenu bound to the block position and titled from dashboardTitle. Replacing the
 * block with a different one drops any items held by its BaseFactoryBlockEntity, and subclasses
 * supply the block entity itself.
 */
package org.dorvovan.kingdoms.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.factory.BaseFactoryBlockEntity;
import org.dorvovan.kingdoms.menu.FacilityControllerMenu;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;

public abstract class UtilityFactoryBlock extends Block implements EntityBlock {
    protected final String menuId;
    protected final Component dashboardTitle;

    public UtilityFactoryBlock(BlockBehaviour.Properties properties, String menuId, Component dashboardTitle) {
        super(properties);
        this.menuId = menuId;
        this.dashboardTitle = dashboardTitle;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            BlockEntity facility = level.getBlockEntity(pos);
            // A command center carries its own owning nation. Any other facility belongs to
            // whoever claims its chunk, found by shifting the block coordinates right by 4, so x =
            // 35 maps to chunk 2 and x = -1 to chunk -1.
            String owner = facility instanceof CommandCenterBlockEntity center
                    ? center.getOwningNation()
                    : NationManager.getNationOwnerOfChunk(level.dimension().location().toString(), pos.getX() >> 4, pos.getZ() >> 4).orElse("");
            String playerNation = NationManager.getNationForPlayer(serverPlayer.getUUID()).map(Nation::getId).orElse("");
            // An unclaimed location and a foreign owner are both refused, each with its own
            // message.
            if (owner.isEmpty() || !owner.equals(playerNation)) {
                serverPlayer.displayClientMessage(Component.literal(owner.isEmpty()
                        ? "This facility must be inside your nation's claimed territory."
                        : "Facility access denied: foreign national infrastructure."), true);
                return InteractionResult.FAIL;
            }
            if (!NationManager.hasPermission(serverPlayer.getUUID(), Nation.Permission.MANAGE_FACILITIES)) {
                serverPlayer.displayClientMessage(Component.literal("Soldier rank or higher is required to operate national facilities."), true);
                return InteractionResult.FAIL;
            }
            MenuProvider provider = new SimpleMenuProvider(
                    (id, inv, p) -> new FacilityControllerMenu(id, inv, pos),
                    Component.literal(dashboardTitle.getString()));
            serverPlayer.openMenu(provider, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to a different block drops items, and the drop must come before
        // super.onRemove, which can remove the block entity.
        if (state.getBlock() != newState.getBlock() && level.getBlockEntity(pos) instanceof BaseFactoryBlockEntity factory) {
            factory.dropStoredItems();
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
