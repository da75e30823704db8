// Stand-in for Minecraft's EntityRendererProvider, which cannot be downloaded here.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(EntityRendererProvider.Context context);

    class Context {
        /**
         * Vanilla's context receives the game's shared ItemRenderer instead.
         */
        private final ItemRenderer itemRenderer = new ItemRenderer();

        public ItemRenderer getItemRenderer() {
            return itemRenderer;
        }
    }
}
