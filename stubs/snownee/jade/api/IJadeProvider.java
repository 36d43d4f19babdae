// Stand-in for Jade's IJadeProvider: a provider with an id (also the id of its config toggle).
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
