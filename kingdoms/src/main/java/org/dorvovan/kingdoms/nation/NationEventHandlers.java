/*
 * Reacts to player lifecycle and name-format events on the NeoForge event bus for the "kingdoms"
 * mod id, bridging players to nation state. On login it runs the automatic succession check,
 * records activity, announces and syncs the whole nation when leadership changed, and then syncs
 * the player. Respawn resyncs the player and logout records activity. The two name-format handlers
 * prefix names with the player's rank, and the tab list also shows the nation name, coloured with
 * the nation's colour.
 */
package org.dorvovan.kingdoms.nation;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Server-side event handlers for nation-related events,
 * such as player login, name formatting, and tab-list prefixes.
 */
@EventBusSubscriber(modid = "kingdoms")
public class NationEventHandlers {

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The outcome is kept so the announcement and nation-wide sync happen only when this
            // login made the player leader.
            boolean succeeded = NationManager.checkAutomaticSuccession(player.getUUID());
            NationManager.touchMember(player.getUUID());
            if (succeeded) {
                player.displayClientMessage(Component.literal(
                        "You assumed national leadership under the emergency succession charter."), false);
                // An empty id is passed when the player has no nation after the check.
                NationSync.syncNation(player.server, NationManager.getNationForPlayer(player.getUUID())
                        .map(Nation::getId).orElse(""));
            }
            // The player always receives their own sync, whether or not succession happened.
            NationSync.syncToClient(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawned(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            NationSync.syncToClient(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            NationManager.touchMember(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {

        var nationOpt = NationManager.getNationForPlayer(event.getEntity().getUUID());
        // Players without a nation keep their unchanged display name.
        if (nationOpt.isEmpty())
            return;

        Nation nation = nationOpt.get();
        Nation.Rank rank = nation.getRank(event.getEntity().getUUID());
        MutableComponent prefix = Component.literal("[" + rank.displayName() + "] ")
                .withStyle(style -> style.withColor(TextColor.fromRgb(nation.getColorHex())));
        event.setDisplayname(prefix.append(event.getUsername()));
    }

    @SubscribeEvent
    public static void onTabNameFormat(PlayerEvent.TabListNameFormat event) {

        var nationOpt = NationManager.getNationForPlayer(event.getEntity().getUUID());
        if (nationOpt.isEmpty()) {
            return;
        }

        Nation nation = nationOpt.get();
        Nation.Rank rank = nation.getRank(event.getEntity().getUUID());

        // Unlike chat names, the tab list shows the nation name ahead of the rank.
        MutableComponent prefix = Component.literal("[" + nation.getName() + "] [" + rank.displayName() + "] ")
                .withStyle(style -> style.withColor(TextColor.fromRgb(nation.getColorHex())));

        event.setDisplayName(prefix.append(event.getEntity().getName()));
    }
}
