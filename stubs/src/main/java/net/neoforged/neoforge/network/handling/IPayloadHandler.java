// Stand-in for NeoForge's IPayloadHandler, which cannot be downloaded here.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
