// Stand-in for Sable's plot: the chunks of a level set aside for one sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelPlot {
    private final Level level;
    private final Set<ChunkPos> chunks = new LinkedHashSet<>();

    public LevelPlot(Level level) {
        this.level = level;
    }

    public void addChunk(ChunkPos chunkPos) {
        chunks.add(chunkPos);
    }

    public boolean contains(Vec3i pos) {
        return chunks.contains(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
    }

    /** Holders for the plot chunks that are loaded in the level. */
    public Iterable<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> loaded = new ArrayList<>();
        for (ChunkPos chunkPos : chunks) {
            if (level.hasChunk(chunkPos.x, chunkPos.z)) {
                loaded.add(new PlotChunkHolder(level, chunkPos));
            }
        }
        return loaded;
    }
}
