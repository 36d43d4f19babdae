// Stand-in for Xaero's World Map AbstractHighlighter: something that tints map regions and chunks
// and gives tooltips for them. The map asks each registered highlighter per region and chunk.
package xaero.map.highlight;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class AbstractHighlighter {
    protected final boolean coveringOutsideDiscovered;

    protected AbstractHighlighter(boolean coveringOutsideDiscovered) {
        this.coveringOutsideDiscovered = coveringOutsideDiscovered;
    }

    /** Changes whenever the region's highlights change; the map redraws a region on a new hash. */
    public abstract int calculateRegionHash(ResourceKey<Level> dimension, int regionX, int regionZ);

    public abstract boolean regionHasHighlights(ResourceKey<Level> dimension, int regionX, int regionZ);

    public abstract boolean chunkIsHighlit(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    /** Five colours (centre, north, east, south, west edges), or null for a chunk without highlight. */
    public abstract int[] getChunkHighlitColor(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    public abstract Component getBlockHighlightSubtleTooltip(ResourceKey<Level> dimension, int blockX, int blockZ);

    public abstract void addMinimapBlockHighlightTooltips(List<Component> tooltips, ResourceKey<Level> dimension, int blockX, int blockZ, int width);
}
