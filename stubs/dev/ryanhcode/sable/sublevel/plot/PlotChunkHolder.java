// Stand-in for Sable's plot chunk holder: one loaded chunk of a plot and the box around its blocks
// (chunk-local X and Z, absolute Y), read from the level.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.math.BoundingBox3i;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class PlotChunkHolder {
    private final Level level;
    private final ChunkPos pos;

    public PlotChunkHolder(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** The box around the chunk's non-air blocks; inverted (min above max) when it has none. */
    public BoundingBox3i getBoundingBox() {
        int minX = 16, minY = Integer.MAX_VALUE, minZ = 16, maxX = -1, maxY = Integer.MIN_VALUE, maxZ = -1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
                    if (!level.getBlockState(cursor.set(pos.getMinBlockX() + x, y, pos.getMinBlockZ() + z)).isAir()) {
                        minX = Math.min(minX, x);
                        maxX = Math.max(maxX, x);
                        minY = Math.min(minY, y);
                        maxY = Math.max(maxY, y);
                        minZ = Math.min(minZ, z);
                        maxZ = Math.max(maxZ, z);
                    }
                }
            }
        }
        return maxX < 0 ? BoundingBox3i.EMPTY : new BoundingBox3i(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
