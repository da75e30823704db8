// Stand-in for Minecraft's ServerPlayer, which cannot be downloaded here.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import standin.ClientConsole;
import standin.Launcher;
import standin.Log;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    private int containerCounter;
    private Component displayName;
    private Component tabListDisplayName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /**
     * Compared with the level set through setPermissionLevel (0 until set) in this stub, where the
     * game looks the player's profile up in the server's operator list.
     */
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), position(), this, permissionLevel, getGameProfile().getName());
    }

    /** Chat and system messages show as "[name] text". */
    public void sendSystemMessage(Component message) {
        Log.out("[" + getGameProfile().getName() + "] " + message.getString());
    }

    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        gameMode.updatePlayerAbilities(getAbilities());
        return true;
    }

    /** The open menu is synced to the client each tick. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, null);
    }

    /** Opens the provider's menu under the next container id; the local client gets it with the extra data written. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        if (extraData != null) {
            extraData.accept(buf);
        }
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        containerMenu = menu;
        if (Launcher.isLocal(this)) {
            ClientConsole.openScreen(menu.getType(), containerCounter, provider.getDisplayName(), data);
        }
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
            containerMenu = inventoryMenu;
            if (Launcher.isLocal(this)) {
                ClientConsole.closeScreen();
            }
        }
    }

    /** The name shown for the player (join and leave lines): NameFormat's, kept until the next refresh. */
    public Component getDisplayName() {
        return displayName == null ? refreshDisplayName() : displayName;
    }

    /** Fires PlayerEvent.NameFormat; the name it settles on. */
    public Component refreshDisplayName() {
        return displayName = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, Component.literal(getGameProfile().getName()))).getDisplayname();
    }

    /** The tab list's name for the player, set by TabListNameFormat; null shows the plain name. */
    @Nullable
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    /** Fires PlayerEvent.TabListNameFormat. */
    public void refreshTabListName() {
        tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
    }
}
