// The game stand-in's launcher: loads the mods found on the classpath as NeoForge does, starts the server with the
// overworld and the client of the first named player, and reads the console lines of standin.Console.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final String[] VANILLA = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.entity.ai.attributes.Attributes"};

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<Class<?>> MOD_CLASSES = new ArrayList<>();
    private static boolean bootstrapped;
    private static MinecraftServer server;
    private static ServerPlayer localPlayer;

    private Launcher() {
    }

    public static void main(String[] args) throws IOException {
        start(Paths.get("run"), args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server != null && (line = in.readLine()) != null) {
            Console.run(line);
        }
        if (server != null) {
            stop();
        }
    }

    /** Starts with the start command's arguments: the player names to log in, `--op NAME` making one an operator. */
    public static void start(Path runDir, String... args) throws IOException {
        List<String> players = new ArrayList<>();
        Set<String> ops = new LinkedHashSet<>();
        for (int i = 0; i < args.length; i++) {
            boolean op = args[i].equals("--op") && i + 1 < args.length;
            String name = op ? args[++i] : args[i];
            if (op) {
                ops.add(name);
            }
            if (!players.contains(name)) {
                players.add(name);
            }
        }
        start(runDir, players, ops);
    }

    /** Loads the mods once per process, then starts the server in runDir with the world its last save kept and logs the players in (the first is the local client). */
    public static void start(Path runDir, List<String> players, Set<String> ops) throws IOException {
        if (!bootstrapped) {
            bootstrap(runDir);
            bootstrapped = true;
        }
        server = new MinecraftServer(runDir);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        // The level loads only after ServerStartingEvent and ServerStartedEvent are posted,
        // whereas NeoForge posts both once the server's levels are loaded.
        server.loadLevel();
        Log.out("Server started in " + runDir.toAbsolutePath().normalize());
        for (String name : players) {
            login(name, ops.contains(name));
        }
    }

    public static ServerPlayer login(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        player.setPermissionLevel(op ? 4 : 0);
        // Every player starts at the fixed point 0.5, 64, 0.5 rather than at the world spawn that
        // the game uses.
        player.teleportTo(0.5D, 64.0D, 0.5D);
        if (localPlayer == null) {
            localPlayer = player;
            ClientConsole.start(player);
        }
        server.getPlayerList().placeNewPlayer(player);
        Log.out(player.getDisplayName().getString() + " joined the game");
        return player;
    }

    public static void logout(ServerPlayer player) {
        server.getPlayerList().remove(player);
        Log.out(player.getDisplayName().getString() + " left the game");
    }

    public static void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            logout(player);
        }
        server.saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ClientConsole.stop();
        Log.out("Server stopped");
        server = null;
        localPlayer = null;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ServerPlayer localServerPlayer() {
        return localPlayer;
    }

    public static boolean isLocal(ServerPlayer player) {
        return player != null && player == localPlayer;
    }

    public static List<Class<?>> modClasses() {
        return MOD_CLASSES;
    }

    private static void bootstrap(Path runDir) throws IOException {
        // The dist is fixed to CLIENT, so subscribers limited to the dedicated server are never
        // registered, whereas NeoForge takes the dist from how the game was launched.
        FMLEnvironment.dist = Dist.CLIENT;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String vanilla : VANILLA) {
            load(loader, vanilla, true);
        }
        ModList.get().add("minecraft");
        ModList.get().add("neoforge");
        Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
        Map<String, IEventBus> buses = new LinkedHashMap<>();
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            List<String> ids = modIds(toml);
            List<Class<?>> classes = classesBeside(toml, loader);
            MOD_CLASSES.addAll(classes);
            for (String id : ids) {
                IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                ModContainer container = new ModContainer(id, bus);
                ModList.get().add(id);
                MODS.add(container);
                buses.put(id, bus);
                for (Class<?> type : classes) {
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && subscriber.modid().equals(id)
                            && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                        subscribe(type, subscriber.bus() == EventBusSubscriber.Bus.MOD ? bus : NeoForge.EVENT_BUS);
                    }
                }
                for (Class<?> type : classes) {
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(id)) {
                        construct(type, container);
                    }
                }
            }
        }
        for (Registry<?> registry : BuiltInRegistries.all()) {
            postToMods(new RegisterEvent(registry.key(), registry));
        }
        for (ModContainer container : MODS) {
            for (ModConfig config : container.getConfigs()) {
                config.getSpec().load(readConfig(runDir.resolve("config").resolve(config.getFileName())));
                container.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
        Map<EntityType<?>, AttributeSupplier> attributes = new HashMap<>();
        postToMods(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        postToMods(new RegisterCapabilitiesEvent());
        postToMods(new RegisterPayloadHandlersEvent());
        postToMods(new FMLCommonSetupEvent());
        postToMods(new RegisterMenuScreensEvent());
        postToMods(new EntityRenderersEvent.RegisterRenderers());
        postToMods(new RegisterGuiLayersEvent());
        ClientConsole.loadPlugins(MOD_CLASSES);
        Log.out("Loaded mods: " + String.join(", ", buses.keySet()));
    }

    private static void postToMods(Event event) {
        for (ModContainer container : MODS) {
            container.getEventBus().post(event);
        }
    }

    /** Registers each static @SubscribeEvent method on the bus the annotation names (the game bus unless MOD), as NeoForge 21.1 does. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, IEventBus bus) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), (Class<Event>) eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Event handler " + method + " failed", e.getCause() != null ? e.getCause() : e);
                }
            });
        }
    }

    private static void construct(Class<?> type, ModContainer container) {
        try {
            // Takes the first declared constructor and passes null for any parameter that is not
            // IEventBus, ModContainer or Dist, whereas NeoForge rejects a mod constructor with
            // unsupported parameter types.
            Constructor<?> constructor = type.getDeclaredConstructors()[0];
            Object[] args = Arrays.stream(constructor.getParameterTypes())
                    .map(p -> p == IEventBus.class ? container.getEventBus() : p == ModContainer.class ? container
                            : p == Dist.class ? FMLEnvironment.dist : null)
                    .toArray();
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + type.getName(), e);
        }
    }

    /**
     * Reads the file line by line with a regex rather than with NeoForge's TOML parser: only modId
     * lines with a double-quoted value inside a [[mods]] section count, and any other header ends
     * that section.
     */
    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.trim().startsWith("[")) {
                    inMods = line.trim().equals("[[mods]]");
                }
                Matcher matcher = MOD_ID.matcher(line);
                if (inMods && matcher.find()) {
                    ids.add(matcher.group(1));
                }
            }
        }
        return ids;
    }

    /** The classes in the classpath root (folder or jar) that holds this mods.toml. */
    private static List<Class<?>> classesBeside(URL toml, ClassLoader loader) throws IOException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root;
            try {
                root = Paths.get(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith("module-info.class")) {
                // Each class beside the mods.toml is loaded without initialization, and any that
                // fail to load or link are left out silently, whereas NeoForge finds @Mod and
                // @EventBusSubscriber by scanning the class files.
                Class<?> type = load(loader, name.substring(0, name.length() - 6).replace('/', '.'), false);
                if (type != null) {
                    classes.add(type);
                }
            }
        }
        return classes;
    }

    private static Class<?> load(ClassLoader loader, String name, boolean initialize) {
        try {
            return Class.forName(name, initialize, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** The plain `key = value` lines of a config file; none when it doesn't exist. */
    private static Map<String, String> readConfig(Path file) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                // Section headers have no '=' and are skipped, so keys are not qualified by their
                // section, and every double quote is dropped from the value, whereas NeoForge
                // reads config files as TOML.
                if (eq > 0 && !line.trim().startsWith("#")) {
                    values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim().replace("\"", ""));
                }
            }
        }
        return values;
    }
}
