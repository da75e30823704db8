// Stand-in for NeoForge's IPayloadContext, which cannot be downloaded here.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** The game's main thread is the console's thread here, so the work runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        // A task that throws does so here, where NeoForge would fail the returned future instead.
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
