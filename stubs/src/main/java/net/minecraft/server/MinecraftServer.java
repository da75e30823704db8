// Stand-in for Minecraft's MinecraftServer: one overworld, its players and the game tick, which cannot be downloaded here.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** The world lives in runDir/world: saved data in world/data, blocks and entities in world/chunks.dat, the known players in usercache.json. */
    public MinecraftServer(Path runDir) {
        this.profileCache = new GameProfileCache(runDir.resolve("usercache.json"));
        this.overworld = new ServerLevel(this, Level.OVERWORLD, runDir.resolve("world"));
    }

    /** Reads each level's saved chunks back once the server has started, before the players join. */
    public void loadLevel() {
        for (ServerLevel level : getAllLevels()) {
            level.load();
        }
    }

    /** Runs the task at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One game tick: the queued tasks, ServerTickEvent.Pre, each level, ServerTickEvent.Post. */
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Writes each level: its saved data that changed, its blocks, block entities and entities. */
    public void saveAll() {
        for (ServerLevel level : getAllLevels()) {
            level.save();
        }
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return dimension.equals(overworld.dimension()) ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    /** The server console: operator level 4, at the world spawn. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld, Vec3.atCenterOf(overworld.getSharedSpawnPos()), null, 4, "Server");
    }
}
