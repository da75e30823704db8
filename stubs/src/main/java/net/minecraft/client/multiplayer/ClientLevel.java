// Stand-in for Minecraft's ClientLevel: the client's view of the server level (same chunks, block entities and entities, as if synced).
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(server.dimension(), true);
        this.server = server;
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // These calls read straight from the server level, so both sides share the same objects.
        // Minecraft's ClientLevel keeps its own chunks and entities, which packets fill.
        return server.getChunk(chunkX, chunkZ);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return server.hasChunk(chunkX, chunkZ);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        return server.getAllEntities();
    }

    @Override
    public Entity getEntity(int id) {
        return server.getEntity(id);
    }

    @Override
    public List<? extends Player> players() {
        return server.players();
    }

    @Override
    public <T> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        return server.getEntitiesOfClass(type, area, filter);
    }
}
