/*
 * Client-to-server request from a command center's strategic map to issue or clear a tactical
 * order. The handler runs on the server thread. It requires the sender to be within 16 blocks of a
 * command center owned by their nation and to hold TACTICAL_ORDERS. It bounds the target to the
 * map area and sets it at ground height when the chunk is loaded. CLEAR removes orders at the
 * target. Any other action must parse to an OrderType and pass isValidTarget before NationManager
 * stores it. A stored change is logged and announced to online members, and MOUNT and CONVOY
 * orders also get a readiness report.
 */
package org.dorvovan.kingdoms.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.integration.SuperbWarfareIntegration;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.TacticalOrder;

public record C2SManageTacticalOrderPayload(BlockPos commandCenterPos, String action,
                                            int targetX, int targetZ, int squad)
        implements CustomPacketPayload {

    public static final Type<C2SManageTacticalOrderPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("kingdoms", "manage_tactical_order"));

    public static final StreamCodec<ByteBuf, C2SManageTacticalOrderPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SManageTacticalOrderPayload::commandCenterPos,
            ByteBufCodecs.STRING_UTF8, C2SManageTacticalOrderPayload::action,
            ByteBufCodecs.INT, C2SManageTacticalOrderPayload::targetX,
            ByteBufCodecs.INT, C2SManageTacticalOrderPayload::targetZ,
            ByteBufCodecs.INT, C2SManageTacticalOrderPayload::squad,
            C2SManageTacticalOrderPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SManageTacticalOrderPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)
                    || !player.blockPosition().closerThan(payload.commandCenterPos(), 16.0)) {
                return;
            }
            if (!(player.level().getBlockEntity(payload.commandCenterPos()) instanceof CommandCenterBlockEntity center)) {
                return;
            }
            Nation nation = NationManager.getNationForPlayer(player.getUUID()).orElse(null);
            // One message covers all three failures: no nation, a center owned by another nation,
            // or the missing permission.
            if (nation == null || !nation.getId().equals(center.getOwningNation())
                    || !nation.hasPermission(player.getUUID(), Nation.Permission.TACTICAL_ORDERS)) {
                player.displayClientMessage(Component.literal("Officer rank or higher is required to issue tactical orders."), true);
                return;
            }
            int centerX = center.getBlockPos().getX();
            int centerZ = center.getBlockPos().getZ();
            // Half-width of the allowed square: the map radius in blocks plus one chunk. A radius
            // of 8 chunks gives 8 * 16 + 16 = 144 blocks each way from the center.
            int maxRange = Config.strategicMapRadiusChunks * 16 + 16;
            // Each axis is checked on its own, so the allowed area is a square, not a circle. A
            // target out of range is dropped without a message.
            if (Math.abs(payload.targetX() - centerX) > maxRange || Math.abs(payload.targetZ() - centerZ) > maxRange) {
                return;
            }
            String dimension = player.level().dimension().location().toString();

            BlockPos targetColumn = new BlockPos(payload.targetX(), center.getBlockPos().getY(), payload.targetZ());
            // Surface height is read only when the target chunk is loaded; otherwise the center's
            // own Y is used.
            int targetY = player.serverLevel().hasChunkAt(targetColumn)
                    ? player.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, payload.targetX(), payload.targetZ())
                    : center.getBlockPos().getY();
            BlockPos target = new BlockPos(payload.targetX(), targetY, payload.targetZ());

            boolean changed;
            // CLEAR matches in any letter case and skips target validation, so it works on any
            // spot in range.
            if ("CLEAR".equalsIgnoreCase(payload.action())) {
                changed = NationManager.clearTacticalOrder(nation.getId(), dimension, target, 24);
                if (changed) {
                    broadcastClear(player, nation, target);
                }
            } else {
                TacticalOrder.OrderType type = TacticalOrder.OrderType.parse(payload.action());
                // A null from parse gets the same invalid-target message as a bad location.
                if (type == null || !isValidTarget(nation, type, dimension, target)) {
                    player.displayClientMessage(
                            Component.translatable("chat.kingdoms.orders_invalid_target"),
                            true);
                    return;
                }
                // Squad is clamped to 0..3, where 0 means all and 1..3 become letters: 2 gives 'A'
                // + 1 = 'B', 9 gives 3 ('C'), and -4 gives 0 ("ALL").
                int squad = Math.max(0, Math.min(3, payload.squad()));
                // Each order gets a fresh random UUID and the wall-clock time in milliseconds.
                changed = NationManager.issueTacticalOrder(nation.getId(), new TacticalOrder(
                        UUID.randomUUID(), type, dimension, target, squad,
                        player.getUUID(), System.currentTimeMillis()));
                // The log entry, the broadcast and the readiness report happen only when
                // NationManager reports a change.
                if (changed) {
                    NationManager.recordGovernanceEvent(nation.getId(), player.getUUID(), "MILITARY",
                            "Issued " + type.name() + " order to squad " + (squad == 0 ? "ALL"
                                    : Character.toString((char) ('A' + squad - 1))) + " at "
                                    + target.getX() + ", " + target.getZ());
                    broadcastOrder(player, nation, type, target, squad);
                    sendCombinedArmsReadiness(player, nation, type, target, squad, center.getBlockPos(), maxRange);
                }
            }

            if (!changed) {
                player.displayClientMessage(Component.translatable("chat.kingdoms.orders_no_change"), true);
            }
            // Reached after both a change and no change, so the sender's map view is refreshed
            // either way; the earlier returns skip it.
            C2SOpenStrategicMapPayload.openMapFor(player, center);
        });
    }

    /**
     * ATTACK needs a chunk claimed by another nation that this nation is at war with. Every other
     * type needs a chunk claimed by the issuing nation itself.
     */
    private static boolean isValidTarget(Nation nation, TacticalOrder.OrderType type, String dimension, BlockPos target) {
        String ownerId = NationManager.getNationOwnerOfChunk(dimension, target.getX() >> 4, target.getZ() >> 4).orElse("");
        if (type == TacticalOrder.OrderType.ATTACK) {
            return !ownerId.isEmpty()
                    && !ownerId.equals(nation.getId())
                    && nation.getDiplomacy(ownerId) == Nation.DiplomacyStatus.AT_WAR;
        }
        return ownerId.equals(nation.getId());
    }

    private static void broadcastOrder(ServerPlayer issuer, Nation nation, TacticalOrder.OrderType type,
                                       BlockPos target, int squad) {
        Component message = Component.translatable("chat.kingdoms.order_issued",
                issuer.getName(), type.name(), target.getX(), target.getZ(),
                squad == 0 ? "ALL" : Character.toString((char) ('A' + squad - 1)));
        // Only online players are reached, and members see the message in chat rather than on the
        // action bar.
        for (ServerPlayer member : issuer.server.getPlayerList().getPlayers()) {
            if (nation.isMember(member.getUUID())) {
                member.displayClientMessage(message, false);
            }
        }
    }

    private static void broadcastClear(ServerPlayer issuer, Nation nation, BlockPos target) {
        Component message = Component.translatable("chat.kingdoms.order_cleared",
                issuer.getName(), target.getX(), target.getZ());
        for (ServerPlayer member : issuer.server.getPlayerList().getPlayers()) {
            if (nation.isMember(member.getUUID())) {
                member.displayClientMessage(message, false);
            }
        }
    }

    private static void sendCombinedArmsReadiness(
            ServerPlayer player, Nation nation, TacticalOrder.OrderType type, BlockPos target,
            int squad, BlockPos center, int maxRange) {
        // Only MOUNT and CONVOY get a report; other types send nothing.
        if (type != TacticalOrder.OrderType.MOUNT && type != TacticalOrder.OrderType.CONVOY) {
            return;
        }
        // The same square as the target limit, extended over the level's full build height.
        AABB commandArea = new AABB(
                center.getX() - maxRange, player.level().getMinBuildHeight(), center.getZ() - maxRange,
                center.getX() + maxRange, player.level().getMaxBuildHeight(), center.getZ() + maxRange);
        if (type == TacticalOrder.OrderType.MOUNT) {
            // Counts soldiers that are not riding anything, whose owner belongs to this nation,
            // and that are in the ordered squad, or in any squad when squad is 0.
            int soldiers = player.serverLevel().getEntitiesOfClass(MilitaryNpcEntity.class, commandArea,
                    unit -> !unit.isPassenger()
                            && unit.getOwner() != null
                            && (squad == 0 || unit.getSquad() == squad)
                            && NationManager.getNationForPlayer(unit.getOwner())
                            .map(Nation::getId).filter(nation.getId()::equals).isPresent()).size();
            // Vehicles are searched only near the target, 24 blocks out horizontally and 12
            // vertically, and must belong to the nation and have a free crew seat.
            List<Entity> vehicles = player.serverLevel().getEntities((Entity) null,
                    new AABB(target).inflate(24, 12, 24),
                    vehicle -> SuperbWarfareIntegration.hasFreeCrewSeat(vehicle)
                            && nation.getId().equals(SuperbWarfareIntegration.getVehicleNation(vehicle)));
            // Open seats are maximum passengers minus current riders, summed over vehicles:
            // capacities 4 and 3 with 1 and 0 riders give 3 + 3 = 6.
            int seats = vehicles.stream().mapToInt(vehicle ->
                    SuperbWarfareIntegration.getMaximumPassengers(vehicle) - vehicle.getPassengers().size()).sum();
            player.displayClientMessage(Component.literal("MNT readiness: "
                    + soldiers + " available soldiers, " + seats + " open seats across "
                    + vehicles.size() + " vehicles."), false);
            return;
        }
        // CONVOY counts the nation's crewable ground vehicles in the command area that carry at
        // least one military NPC of the ordered squad, or of any squad when squad is 0.
        int mountedVehicles = player.serverLevel().getEntities((Entity) null, commandArea,
                vehicle -> SuperbWarfareIntegration.isCrewableGroundVehicle(vehicle)
                        && nation.getId().equals(SuperbWarfareIntegration.getVehicleNation(vehicle))
                        && vehicle.getPassengers().stream().anyMatch(passenger ->
                        passenger instanceof MilitaryNpcEntity unit
                                && (squad == 0 || unit.getSquad() == squad))).size();
        player.displayClientMessage(Component.literal("CNV readiness: "
                + mountedVehicles + " crewed ground vehicles received the route."), false);
    }
}
