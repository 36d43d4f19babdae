// Stand-in for Sable's SubLevelAssemblyHelper: turns world blocks into a sub-level (assembleBlocks)
// and moves blocks through an AssemblyTransform (moveBlocks), block entities' data included.
package dev.ryanhcode.sable.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.math.BoundingBox3i;
import dev.ryanhcode.sable.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SubLevelAssemblyHelper {
    /** Plots are set aside far out along X, one every PLOT_SPACING chunks. */
    private static final int PLOT_START_CHUNK = 100_000;
    private static final int PLOT_SPACING = 64;
    private static int nextPlot;

    private SubLevelAssemblyHelper() {
    }

    /**
     * Moves the blocks at positions (within bounds) into a new plot, with centerPos landing on the
     * plot's anchor, and registers the new sub-level; its pose puts the blocks back where they were.
     */
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos centerPos, Iterable<BlockPos> positions,
            BoundingBox3i bounds) {
        int plotChunkX;
        synchronized (SubLevelAssemblyHelper.class) {
            plotChunkX = PLOT_START_CHUNK + PLOT_SPACING * nextPlot++;
        }
        BlockPos anchor = new BlockPos(plotChunkX * 16 + PLOT_SPACING * 8, centerPos.getY(), PLOT_START_CHUNK * 16 + PLOT_SPACING * 8);
        AssemblyTransform transform = new AssemblyTransform(centerPos, anchor, 0, Rotation.NONE, level);

        LevelPlot plot = new LevelPlot(level);
        BlockPos min = transform.apply(new BlockPos(bounds.minX(), bounds.minY(), bounds.minZ()));
        BlockPos max = transform.apply(new BlockPos(bounds.maxX(), bounds.maxY(), bounds.maxZ()));
        for (int chunkX = min.getX() >> 4; chunkX <= max.getX() >> 4; chunkX++) {
            for (int chunkZ = min.getZ() >> 4; chunkZ <= max.getZ() >> 4; chunkZ++) {
                plot.addChunk(new ChunkPos(chunkX, chunkZ));
            }
        }
        moveBlocks(level, transform, positions);

        Pose3d pose = new Pose3d(new Vector3d(centerPos.getX() + 0.5, centerPos.getY() + 0.5, centerPos.getZ() + 0.5),
                new Quaterniond(), new Vector3d(anchor.getX() + 0.5, anchor.getY() + 0.5, anchor.getZ() + 0.5));
        ServerSubLevel subLevel = new ServerSubLevel(level, UUID.randomUUID(), plot, pose);
        Sable.HELPER.addSubLevel(subLevel);
        return subLevel;
    }

    /** Moves each non-air block from sourceLevel to transform.apply(pos) in the transform's level. */
    public static void moveBlocks(ServerLevel sourceLevel, AssemblyTransform transform, Iterable<BlockPos> sourcePositions) {
        record Moved(BlockPos to, BlockState state, CompoundTag data, CompoundTag persistentData) {
        }
        List<Moved> moved = new ArrayList<>();
        for (BlockPos from : sourcePositions) {
            BlockState state = sourceLevel.getBlockState(from);
            if (state.isAir()) {
                continue;
            }
            BlockEntity blockEntity = sourceLevel.getBlockEntity(from);
            moved.add(new Moved(transform.apply(from), state,
                    blockEntity == null ? null : blockEntity.saveWithoutMetadata(sourceLevel.registryAccess()),
                    blockEntity == null ? null : blockEntity.getPersistentData().copy()));
            sourceLevel.setBlock(from, Blocks.AIR.defaultBlockState(), 3);
        }
        ServerLevel destination = transform.getLevel();
        for (Moved block : moved) {
            destination.setBlock(block.to(), block.state(), 3);
            BlockEntity blockEntity = destination.getBlockEntity(block.to());
            if (blockEntity != null && block.data() != null) {
                blockEntity.loadWithComponents(block.data(), destination.registryAccess());
                blockEntity.getPersistentData().merge(block.persistentData());
            }
        }
    }

    /**
     * Turns a position about `from` by a Rotation, then moves it so `from` lands on `to`. The
     * quarter-turn count given with the Rotation names the same turn; the Rotation is what is used.
     */
    public static class AssemblyTransform {
        private final BlockPos from;
        private final BlockPos to;
        private final Rotation rotation;
        private final ServerLevel level;

        public AssemblyTransform(BlockPos from, BlockPos to, int rotations, Rotation rotation, ServerLevel level) {
            this.from = from;
            this.to = to;
            this.rotation = rotation;
            this.level = level;
        }

        public BlockPos apply(BlockPos pos) {
            int dx = pos.getX() - from.getX();
            int dz = pos.getZ() - from.getZ();
            int rx = switch (rotation) {
                case NONE -> dx;
                case CLOCKWISE_90 -> -dz;
                case CLOCKWISE_180 -> -dx;
                case COUNTERCLOCKWISE_90 -> dz;
            };
            int rz = switch (rotation) {
                case NONE -> dz;
                case CLOCKWISE_90 -> dx;
                case CLOCKWISE_180 -> -dz;
                case COUNTERCLOCKWISE_90 -> -dx;
            };
            return new BlockPos(to.getX() + rx, to.getY() + pos.getY() - from.getY(), to.getZ() + rz);
        }

        public ServerLevel getLevel() {
            return level;
        }
    }
}
