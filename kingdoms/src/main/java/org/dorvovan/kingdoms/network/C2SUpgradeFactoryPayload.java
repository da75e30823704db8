/*
 * Handles a client's request to raise a factory block by one tier. On the server thread the
 * handler checks the request, then charges items. The player must be near a factory block entity
 * in a chunk owned by their nation and hold MANAGE_FACILITIES, and the factory must be below MK3
 * with integrity of at least 80. The cost is taken from the player's main inventory by
 * consumeItem. When the second item is missing, giveItem returns the first one. Only after every
 * item is paid does the tier change and a governance event get recorded.
 */
package org.dorvovan.kingdoms.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.dorvovan.kingdoms.factory.BaseFactoryBlockEntity;
import org.dorvovan.kingdoms.factory.FactoryTier;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;

public record C2SUpgradeFactoryPayload(BlockPos factoryPos) implements CustomPacketPayload {
    public static final Type<C2SUpgradeFactoryPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("kingdoms", "upgrade_factory"));

    public static final StreamCodec<FriendlyByteBuf, C2SUpgradeFactoryPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, C2SUpgradeFactoryPayload::factoryPos, C2SUpgradeFactoryPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SUpgradeFactoryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            Level level = player.level();
            BlockEntity blockEntity = level.getBlockEntity(payload.factoryPos);
            // A position without a factory block entity is dropped with no message to the player.
            if (!(blockEntity instanceof BaseFactoryBlockEntity factory)) return;
            // Distance is measured from the player's block position to the factory position
            // against 8 blocks.
            if (!player.blockPosition().closerThan(payload.factoryPos, 8.0D)) {
                player.displayClientMessage(Component.translatable("chat.kingdoms.factory_too_far"), true);
                return;
            }
            // Shifting block coordinates right by 4 gives chunk coordinates, so x 37 gives chunk 2
            // and x -1 gives chunk -1. An unowned chunk and a player without a nation both become
            // the empty string, which is why an empty owner is refused explicitly rather than
            // matched.
            String owner = NationManager.getNationOwnerOfChunk(level.dimension().location().toString(), payload.factoryPos.getX() >> 4, payload.factoryPos.getZ() >> 4).orElse("");
            String playerNation = NationManager.getNationForPlayer(player.getUUID()).map(Nation::getId).orElse("");
            if (owner.isEmpty() || !owner.equals(playerNation)) {
                player.displayClientMessage(Component.literal("You cannot upgrade another nation's facility."), true);
                return;
            }
            if (!NationManager.hasPermission(player.getUUID(), Nation.Permission.MANAGE_FACILITIES)) {
                player.displayClientMessage(Component.literal("Soldier rank or higher is required to manage factories."), true);
                return;
            }

            FactoryTier currentTier = factory.getTier();
            if (currentTier == FactoryTier.MK3) {
                player.displayClientMessage(Component.translatable("chat.kingdoms.factory_max_tier"), false);
                return;
            }
            if (factory.getStructuralIntegrity() < 80.0F) {
                player.displayClientMessage(Component.translatable("chat.kingdoms.factory_low_integrity"), false);
                return;
            }

            // MK3 has already returned, so MK1 moves to MK2 for 8 fragments and any other tier
            // moves to MK3 for 16 fragments. A prototype weapon is needed only when the current
            // tier is MK2.
            FactoryTier nextTier = currentTier == FactoryTier.MK1 ? FactoryTier.MK2 : FactoryTier.MK3;
            int fragmentCost = currentTier == FactoryTier.MK1 ? 8 : 16;
            boolean needsPrototype = currentTier == FactoryTier.MK2;

            // Fragments are taken before the prototype is checked, so a failed prototype check
            // must return them.
            if (!consumeItem(player, ModItems.TECH_FRAGMENT.get(), fragmentCost)) {
                player.displayClientMessage(Component.translatable("chat.kingdoms.factory_need_fragments", fragmentCost), false);
                return;
            }
            // The refund goes through giveItem, so with a full inventory the fragments are dropped
            // near the player instead of returned to a slot.
            if (needsPrototype && !consumeItem(player, ModItems.PROTOTYPE_WEAPON.get(), 1)) {
                // Refund the fragments already taken
                giveItem(player, ModItems.TECH_FRAGMENT.get(), fragmentCost);
                player.displayClientMessage(Component.translatable("chat.kingdoms.factory_need_prototype"), false);
                return;
            }

            // The tier is set only after all items are paid; the event is logged under INDUSTRY
            // with the block's display name and the new tier.
            factory.setTier(nextTier);
            NationManager.recordGovernanceEvent(playerNation, player.getUUID(), "INDUSTRY",
                "Upgraded " + factory.getBlockState().getBlock().getName().getString() + " to " + nextTier.getDisplayName());
            player.displayClientMessage(Component.translatable("chat.kingdoms.factory_upgraded", nextTier.getDisplayName()), false);
        });
    }

    /**
     * Works in two passes so nothing is removed unless the full count exists. For example, stacks
     * of 5 and 6 with a count of 8 give 11 found; then the first stack loses 5 and the second
     * loses 3, leaving 3. Only the main items list is scanned.
     */
    private static boolean consumeItem(ServerPlayer player, Item item, int count) {
        int found = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) found += stack.getCount();
        }
        if (found < count) return false;
        int remaining = count;
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.is(item)) continue;
            int take = Math.min(remaining, stack.getCount());
            stack.shrink(take);
            remaining -= take;
            if (remaining <= 0) break;
        }
        return true;
    }

    /**
     * If add reports that the stack could not be fully placed, the stack is dropped near the
     * player so the items are not lost.
     */
    private static void giveItem(ServerPlayer player, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }
}
