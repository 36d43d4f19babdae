// Stand-in for Sable's SubLevelAssemblyHelper: moves blocks through an AssemblyTransform
// (moveBlocks), block entities' data included.
package dev.ryanhcode.sable.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {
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
