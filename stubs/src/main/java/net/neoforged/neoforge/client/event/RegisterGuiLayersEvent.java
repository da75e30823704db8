// Stand-in for NeoForge's RegisterGuiLayersEvent; it keeps the HUD layers in drawing order (vanilla's boss bars first).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>(
            Map.of(ResourceLocation.withDefaultNamespace("boss_overlay"), (graphics, delta) -> BossHealthOverlay.render(graphics)));

    /**
     * A repeated id is overwritten in place; NeoForge rejects a repeated id.
     */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        LAYERS.put(id, layer);
    }
}
