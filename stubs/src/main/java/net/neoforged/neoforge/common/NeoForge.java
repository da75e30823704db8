// Stand-in for NeoForge's NeoForge (the game event bus), which cannot be downloaded here.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    /** Like NeoForge's, it refuses the mod-bus events (IModBusEvent). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("IModBusEvent events are not allowed on the game bus: " + type.getName());
        }
    }).build();

    private NeoForge() {
    }
}
