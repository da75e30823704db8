// Stand-in for Minecraft's ServerBossEvent, which cannot be downloaded here.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;
import standin.ClientConsole;
import standin.Launcher;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    /** The local player's client is told, as the game's add packet does. */
    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && Launcher.isLocal(player)) {
            ClientConsole.bossEvent(this);
        }
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    public void removeAllPlayers() {
        players.clear();
    }

    public Set<ServerPlayer> getPlayers() {
        return players;
    }
}
