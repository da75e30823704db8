// Stand-in launcher's client side: screens and their input, the HUD, Jade look-ups, a rendered frame, and the JEI/Jade plugins.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElement;

public final class ClientConsole {
    private static Minecraft mc;
    private static ServerPlayer local;
    private static int mouseX = -1;
    private static int mouseY = -1;
    private static long lastHudTick;
    private static Map<EntityType<?>, EntityRenderer<?>> renderers;
    private static final Set<ServerBossEvent> bossEvents = new LinkedHashSet<>();
    private static final Map<Class<?>, List<IServerDataProvider<BlockAccessor>>> jadeData = new LinkedHashMap<>();
    private static final Map<Class<?>, List<IBlockComponentProvider>> jadeComponents = new LinkedHashMap<>();

    private ClientConsole() {
    }

    /** Starts the client of the local player: Minecraft, its view of the player's level, and the LocalPlayer. */
    public static void start(ServerPlayer player) {
        local = player;
        mc = new Minecraft();
        mc.level = new ClientLevel(player.serverLevel());
        mc.player = new LocalPlayer(mc.level, player);
        lastHudTick = mc.level.getGameTime();
    }

    /** One client tick after the server's: the local player takes its server position and a frame of the HUD is drawn, as the game draws frames all along. */
    public static void tick() {
        if (local != null) {
            hudFrame();
        }
    }

    /** Disconnects: no level, player or screen any more. */
    public static void stop() {
        if (mc != null) {
            mc.screen = null;
            mc.level = null;
            mc.player = null;
        }
        local = null;
        bossEvents.clear();
        mouseX = -1;
        mouseY = -1;
    }

    /** The server opened a menu for the local player: the client menu from the bytes the server wrote, and its screen. */
    public static void openScreen(MenuType<?> type, int containerId, Component title, byte[] extraData) {
        mc.player.syncFromServer();
        MenuScreens.create(type, mc, containerId, title, new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(extraData), local.serverLevel().registryAccess()));
        if (mc.player.containerMenu.containerId == containerId) {
            local.containerMenu.setClientMirror(mc.player.containerMenu);
        }
    }

    /** The server closed the local player's menu. */
    public static void closeScreen() {
        mc.player.containerMenu = mc.player.inventoryMenu;
        mc.setScreen(null);
    }

    /** The server added a player to a boss bar; the HUD shows it while the local player is among its players. */
    public static void bossEvent(ServerBossEvent event) {
        bossEvents.add(event);
    }

    public static List<ServerBossEvent> bossBars() {
        return bossEvents.stream().filter(e -> e.getPlayers().contains(local)).toList();
    }

    /** The player's inventory screen, as the inventory key opens it (on the server player's menu, which the client shares). */
    public static void openInventory() {
        mc.setScreen(new InventoryScreen(local));
    }

    /** The open screen as the console shows it: its title, then what it draws in reading order, then any tooltip. */
    public static String screen() {
        Screen screen = mc.screen;
        if (screen == null) {
            return text(tag("screen") + "no screen open");
        }
        GuiGraphics graphics = frame(screen);
        List<String> lines = new ArrayList<>();
        lines.add(tag("screen") + Minecraft.describe(screen));
        graphics.lines().forEach(line -> lines.add("  " + line));
        if (!graphics.tooltip.isEmpty()) {
            lines.add("  tooltip: " + String.join(" / ", graphics.tooltip));
        }
        return text(lines.toArray(String[]::new));
    }

    /** Clicks (left button down, then up) at the centre of the drawn string reading text, or at the gui point "X,Y"; says where. */
    public static String click(String text) {
        Screen screen = mc.screen;
        if (screen == null) {
            return text(tag("click") + "no screen open");
        }
        String said;
        if (text.matches("-?\\d+,-?\\d+")) {
            hover(text);
            said = text(tag("click") + "at " + text);
        } else {
            GuiGraphics.Drawn hit = frame(screen).find(text);
            if (hit == null) {
                return text(tag("click") + "no drawn text reads \"" + text + "\"");
            }
            mouseX = hit.x() + hit.width() / 2;
            mouseY = hit.y() + 4;
            said = text(tag("click") + hit.text() + " at " + mouseX + "," + mouseY);
        }
        frame(screen);
        screen.mouseClicked(mouseX, mouseY, 0);
        if (mc.screen != null) {
            mc.screen.mouseReleased(mouseX, mouseY, 0);
        }
        return said;
    }

    /** Moves the mouse to the gui point "X,Y" without clicking: what the screen shows on hover, it shows from the next frame. */
    public static void hover(String at) {
        mouseX = Integer.parseInt(at.substring(0, at.indexOf(',')));
        mouseY = Integer.parseInt(at.substring(at.indexOf(',') + 1));
    }

    /** Turns the mouse wheel by delta (up is positive) over the gui point "X,Y", as the game's MouseHandler passes it to the open screen; says where. */
    public static String scroll(String at, double delta) {
        Screen screen = mc.screen;
        if (screen == null) {
            return text(tag("scroll") + "no screen open");
        }
        hover(at);
        frame(screen);
        screen.mouseScrolled(mouseX, mouseY, 0.0D, delta);
        return text(tag("scroll") + delta + " at " + at);
    }

    /** Presses ESC, ENTER, TAB or BACKSPACE (GLFW key codes 256 to 259) on the open screen. */
    public static void key(String key) {
        int code = switch (key.toUpperCase()) {
            case "ESC" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            default -> -1;
        };
        if (code < 0) {
            Log.out(tag("key") + "unknown key " + key + " (ESC, ENTER, TAB, BACKSPACE)");
        } else if (mc.screen == null) {
            Log.out(tag("key") + "no screen open");
        } else {
            frame(mc.screen);
            mc.screen.keyPressed(code, 0, 0);
        }
    }

    /** Types text into the open screen, one character at a time. */
    public static void type(String text) {
        if (mc.screen == null) {
            Log.out(tag("type") + "no screen open");
            return;
        }
        frame(mc.screen);
        for (char c : text.toCharArray()) {
            if (mc.screen != null) {
                mc.screen.charTyped(c, 0);
            }
        }
    }

    /** Draws the HUD layers in order, posting RenderGuiLayerEvent.Post after each; what was drawn, in reading order. */
    public static String hud() {
        GuiGraphics graphics = hudFrame();
        List<String> lines = new ArrayList<>();
        lines.add(tag("hud") + (graphics.drawn.isEmpty() ? "nothing drawn" : ""));
        graphics.lines().forEach(line -> lines.add("  " + line));
        return text(lines.toArray(String[]::new));
    }

    /** What Jade shows for the block at pos: its server data providers fill a tag, its component providers write the tooltip. */
    public static String look(BlockPos pos) {
        BlockState state = mc.level.getBlockState(pos);
        String where = " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
        if (state.isAir()) {
            return text(tag("look") + "nothing" + where);
        }
        List<String> lines = new ArrayList<>();
        lines.add(tag("look") + state.getBlock().getName().getString() + " (" + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + ")" + where);
        Level server = local.serverLevel();
        BlockEntity serverEntity = server.getBlockEntity(pos);
        CompoundTag data = new CompoundTag();
        if (serverEntity != null) {
            Look serverSide = new Look(server, serverEntity, data);
            jadeData.forEach((type, providers) -> providers.forEach(p -> {
                if (type.isInstance(serverEntity)) {
                    p.appendServerData(data, serverSide);
                }
            }));
        }
        Look clientSide = new Look(mc.level, mc.level.getBlockEntity(pos), data.copy());
        List<String> tip = new ArrayList<>();
        ITooltip tooltip = new ITooltip() {
            @Override
            public void add(IElement element) {
                tip.add(element.getMessage());
            }

            @Override
            public void append(Component component) {
                if (tip.isEmpty()) {
                    tip.add("");
                }
                tip.set(tip.size() - 1, tip.get(tip.size() - 1) + component.getString());
            }
        };
        IPluginConfig config = new IPluginConfig() {
        };
        jadeComponents.forEach((type, providers) -> providers.forEach(p -> {
            if (type.isInstance(state.getBlock())) {
                p.appendTooltip(tooltip, clientSide, config);
            }
        }));
        tip.forEach(line -> lines.add("  " + line));
        return text(lines.toArray(String[]::new));
    }

    private record Look(Level getLevel, BlockEntity getBlockEntity, CompoundTag getServerData) implements BlockAccessor {
    }

    /** One frame of the level: each entity's registered renderer, then the level stage events; returns the vertices emitted. */
    @SuppressWarnings("unchecked")
    public static int renderFrame() {
        long start = System.nanoTime();
        mc.player.syncFromServer();
        if (renderers == null) {
            renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        }
        Vec3 eyes = mc.player.getEyePosition(1.0F);
        Camera camera = new Camera(eyes);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        PoseStack poseStack = new PoseStack();
        for (Entity entity : mc.level.getAllEntities()) {
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.get(entity.getType());
            if (renderer != null && !entity.isRemoved()) {
                poseStack.pushPose();
                poseStack.translate(entity.getX() - eyes.x, entity.getY() - eyes.y, entity.getZ() - eyes.z);
                renderer.render(entity, entity.getYRot(), 1.0F, poseStack, buffers, 0xF000F0);
                poseStack.popPose();
            }
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, new PoseStack(), camera));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), camera));
        int vertices = buffers.endBatch().values().stream().mapToInt(Integer::intValue).sum();
        mc.frameTimeNs = System.nanoTime() - start;
        return vertices;
    }

    /** Loads the @JeiPlugin and @WailaPlugin classes among the mod's classes, as JEI and Jade do, and prints what they register. */
    public static void loadPlugins(List<Class<?>> classes) {
        for (Class<?> type : classes) {
            try {
                if (type.isAnnotationPresent(JeiPlugin.class)) {
                    IModPlugin plugin = (IModPlugin) type.getDeclaredConstructor().newInstance();
                    Log.out("JEI plugin " + plugin.getPluginUid());
                    plugin.registerRecipes((stack, text) -> Log.out("JEI info " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + ": "
                            + Arrays.stream(text).map(Component::getString).collect(Collectors.joining(" "))));
                }
                if (type.isAnnotationPresent(WailaPlugin.class)) {
                    IWailaPlugin plugin = (IWailaPlugin) type.getDeclaredConstructor().newInstance();
                    plugin.register((provider, target) -> {
                        jadeData.computeIfAbsent(target, t -> new ArrayList<>()).add(provider);
                        Log.out("Jade server data " + provider.getUid() + " for " + target.getSimpleName());
                    });
                    plugin.registerClient((provider, target) -> {
                        jadeComponents.computeIfAbsent(target, t -> new ArrayList<>()).add(provider);
                        Log.out("Jade component " + provider.getUid() + " for " + target.getSimpleName());
                    });
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + type.getName(), e);
            }
        }
    }

    // the HUD layers, with the game ticks since the last HUD frame as the real-time delta
    private static GuiGraphics hudFrame() {
        mc.player.syncFromServer();
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        float ticks = mc.level.getGameTime() - lastHudTick;
        lastHudTick = mc.level.getGameTime();
        DeltaTracker delta = () -> ticks;
        RegisterGuiLayersEvent.LAYERS.forEach((id, layer) -> {
            layer.render(graphics, delta);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(id, graphics));
        });
        return graphics;
    }

    private static GuiGraphics frame(Screen screen) {
        mc.player.syncFromServer();
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        screen.render(graphics, mouseX, mouseY, 1.0F);
        return graphics;
    }

    private static String tag(String what) {
        return "[" + mc.player.getGameProfile().getName() + " " + what + "] ";
    }

    private static String text(String... lines) {
        return Arrays.stream(lines).map(String::stripTrailing).collect(Collectors.joining("\n"));
    }
}
