// Stand-in for Sable's sub-level helper (the class of Sable.HELPER): keeps the live sub-levels and
// answers which one contains a block, i.e. whose plot holds the block's chunk.
package dev.ryanhcode.sable.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class SubLevelHelper {
    private final List<ServerSubLevel> subLevels = new CopyOnWriteArrayList<>();

    public void addSubLevel(ServerSubLevel subLevel) {
        subLevels.add(subLevel);
    }

    public void removeSubLevel(ServerSubLevel subLevel) {
        subLevels.remove(subLevel);
    }

    public ServerSubLevel getContaining(BlockEntity blockEntity) {
        return blockEntity == null ? null : getContaining(blockEntity.getLevel(), blockEntity.getBlockPos());
    }

    public ServerSubLevel getContaining(Level level, Vec3i pos) {
        if (level == null || pos == null) {
            return null;
        }
        for (ServerSubLevel subLevel : subLevels) {
            if (subLevel.getLevel() == level && subLevel.getPlot().contains(pos)) {
                return subLevel;
            }
        }
        return null;
    }
}
