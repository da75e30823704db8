/*
 * Carries a client request to start researching one tech at the research lab at a given block
 * position. The handler runs its checks in a fixed order on the main thread: a server player,
 * within reach, a lab block entity, lab access, nation membership, a known tech, and a tech not
 * yet researched. Only when every check passes and the lab accepts the start does it mark the lab
 * dirty, sync the nation to clients and confirm in chat. Each rejection after the reach check
 * tells the player why in the action bar; the first two rejections return without a message.
 */
package org.dorvovan.kingdoms.network;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.dorvovan.kingdoms.block.entity.ResearchLaboratoryBlockEntity;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.NationSync;
import org.dorvovan.kingdoms.research.ResearchNode;
import org.dorvovan.kingdoms.research.ResearchRegistry;

public record C2SUnlockResearchPayload(BlockPos pos, ResourceLocation techId) implements CustomPacketPayload {
    /**
     * Both sides match this payload by the id kingdoms:unlock_research.
     */
    public static final Type<C2SUnlockResearchPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kingdoms", "unlock_research"));

    /**
     * The wire order is the field order here: the position first, then the tech id.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SUnlockResearchPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SUnlockResearchPayload::pos,
            ResourceLocation.STREAM_CODEC, C2SUnlockResearchPayload::techId,
            C2SUnlockResearchPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SUnlockResearchPayload payload, IPayloadContext context) {
        // The checks run inside enqueueWork so that the world, the block entity and the nation
        // state are read on the server thread rather than the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // The compared value is a squared distance, so the limit is 8 blocks from the block
            // centre; for example, a player 9 blocks away gives 81 > 64 and is dropped without a
            // message.
            if (serverPlayer.distanceToSqr(payload.pos().getCenter()) > 64.0D) {
                return;
            }

            BlockEntity blockEntity = serverPlayer.level().getBlockEntity(payload.pos());
            if (!(blockEntity instanceof ResearchLaboratoryBlockEntity lab)) {
                serverPlayer.displayClientMessage(Component.literal("Invalid Research Lab"), true);
                return;
            }

            if (!lab.canAccess(serverPlayer)) {
                serverPlayer.displayClientMessage(Component.literal("Research laboratory access denied."), true);
                return;
            }

            Optional<Nation> playerNationOpt = NationManager.getNationForPlayer(serverPlayer.getUUID());
            if (playerNationOpt.isEmpty()) {
                serverPlayer.displayClientMessage(Component.translatable("chat.kingdoms.research_no_nation"), true);
                return;
            }

            Optional<ResearchNode> nodeOpt = ResearchRegistry.get(payload.techId());
            if (nodeOpt.isEmpty()) {
                serverPlayer.displayClientMessage(Component.translatable("chat.kingdoms.research_unknown"), true);
                return;
            }

            Nation nation = playerNationOpt.get();
            ResearchNode node = nodeOpt.get();

            // Researched techs are looked up by the id's string form (namespace:path), not by the
            // ResourceLocation itself.
            if (nation.hasResearched(payload.techId().toString())) {
                serverPlayer.displayClientMessage(Component.translatable("chat.kingdoms.research_already_unlocked"), true);
                return;
            }

            // A false result leaves the lab and the nation untouched by this handler and ends the
            // request.
            if (!lab.startResearch(serverPlayer, nation, node)) {
                serverPlayer.displayClientMessage(Component.literal("Research requires the listed materials in this lab and a powered national laboratory."), true);
                return;
            }

            // The lab is marked changed only after a successful start, so that its new research
            // state is saved.
            lab.setChanged();
            NationSync.syncNation(serverPlayer.server, nation.getId());
            // false sends this to chat, unlike the action-bar failure messages above.
            serverPlayer.displayClientMessage(Component.translatable("chat.kingdoms.research_started", node.name()), false);
        });
    }
}
