/*
 * Defines the supply depot block, which belongs to a nation stored on its block entity rather than
 * to the chunk it sits in. Ownership comes from the placer's nation, or the depot is claimed by
 * the first nation member who uses it while it is unowned. Access then requires the same nation
 * and the MANAGE_FACILITIES permission before the logistics menu opens. Breaking the depot drops
 * its stored items and resolves its two nation alerts.
 */
package org.dorvovan.kingdoms.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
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

import org.dorvovan.kingdoms.block.entity.SupplyDepotBlockEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.menu.FacilityControllerMenu;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;

public class SupplyDepotBlock extends Block implements EntityBlock {
    public SupplyDepotBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SupplyDepotBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only on the server and only for the supply depot type, which keeps the cast in the
        // lambda valid.
        if (level.isClientSide() || type != ModBlockEntities.SUPPLY_DEPOT.get()) return null;
        return (lvl, blockPos, blockState, blockEntity) -> SupplyDepotBlockEntity.serverTick(lvl, blockPos, blockState, (SupplyDepotBlockEntity) blockEntity);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A non-player placer, or a player without a nation, leaves the depot unowned so that it
        // can be claimed later.
        if (!level.isClientSide() && placer instanceof Player player && level.getBlockEntity(pos) instanceof SupplyDepotBlockEntity depot) {
            NationManager.getNationForPlayer(player.getUUID()).ifPresent(nation ->
                    depot.setOwningNation(nation.getId(), nation.getName()));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof SupplyDepotBlockEntity depot) {
            // Claiming happens before the permission check below, so a nation member who uses an
            // unowned depot makes it their nation's even if the menu then stays closed.
            if (depot.getOwningNation().isEmpty()) {
                NationManager.getNationForPlayer(serverPlayer.getUUID())
                        .ifPresent(nation -> depot.setOwningNation(nation.getId(), nation.getName()));
            }
            // Players without a nation get an empty id, which never matches a set owner. On a
            // depot that is still unowned they pass on to the permission check.
            String playerNation = NationManager.getNationForPlayer(serverPlayer.getUUID()).map(nation -> nation.getId()).orElse("");
            if (!depot.getOwningNation().isEmpty() && !depot.getOwningNation().equals(playerNation)) {
                serverPlayer.displayClientMessage(Component.literal("This Supply Depot belongs to another nation."), true);
                return InteractionResult.FAIL;
            }
            if (!NationManager.hasPermission(serverPlayer.getUUID(), Nation.Permission.MANAGE_FACILITIES)) {
                serverPlayer.displayClientMessage(Component.literal("Soldier rank or higher is required to operate Supply Depots."), true);
                return InteractionResult.FAIL;
            }
            MenuProvider provider = new SimpleMenuProvider(
                    (id, inv, p) -> new FacilityControllerMenu(id, inv, pos),
                    Component.literal("Supply Depot Logistics"));
            // The block position is written to the opening buffer so the client side of the menu
            // learns which block it belongs to.
            serverPlayer.openMenu(provider, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs only when the block is replaced by a different block, not on a state change of the
        // same block. It must also run before super.onRemove, which can discard the block entity.
        if (state.getBlock() != newState.getBlock() && level.getBlockEntity(pos) instanceof SupplyDepotBlockEntity depot) {
            depot.dropStoredItems();
            if (!level.isClientSide() && !depot.getOwningNation().isEmpty()) {
                // The key joins the dimension id and the packed position. For the overworld at
                // 0,0,0 it is minecraft:overworld:0, so the alerts resolved are
                // depot_disconnected:minecraft:overworld:0 and
                // depot_depleted:minecraft:overworld:0.
                String key = level.dimension().location() + ":" + pos.asLong();
                NationManager.resolveAlertByDeduplicationKey(depot.getOwningNation(), "depot_disconnected:" + key);
                NationManager.resolveAlertByDeduplicationKey(depot.getOwningNation(), "depot_depleted:" + key);
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
