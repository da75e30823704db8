// Stand-in for Minecraft's LocalPlayer: the client's copy of the local ServerPlayer (its inventory, abilities and position).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;

public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getGameProfile());
        this.server = server;
        syncFromServer();
    }

    /** Takes the server player's position and rotation, as movement packets would. */
    public void syncFromServer() {
        setPos(server.getX(), server.getY(), server.getZ());
        setYRot(server.getYRot());
        setXRot(server.getXRot());
    }

    /** The client shares the server player's inventory, as if synced. */
    @Override
    public Inventory getInventory() {
        return server.getInventory();
    }

    @Override
    public Abilities getAbilities() {
        return server.getAbilities();
    }

    /** Closing a container screen tells the server, which closes its menu too. */
    @Override
    public void closeContainer() {
        server.closeContainer();
        containerMenu = inventoryMenu;
    }
}
