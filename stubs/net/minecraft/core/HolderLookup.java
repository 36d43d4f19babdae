// Stand-in for Minecraft's HolderLookup: only the Provider handle passed through saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
