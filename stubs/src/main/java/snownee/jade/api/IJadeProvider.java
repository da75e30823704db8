// Stand-in for Jade's IJadeProvider, which cannot be downloaded here.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
