// Stand-in for Minecraft's LevelChunk: the block states and block entities of one loaded chunk.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<Long, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getBlockState(BlockPos blockPos) {
        BlockState state = states.get(blockPos.asLong());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Returns the state that was there before. */
    public BlockState setBlockState(BlockPos blockPos, BlockState state, boolean moved) {
        // Only stores the state, ignoring moved, with no onRemove, onPlace or block entity work;
        // the game also returns null when the state does not change.
        BlockState previous = state.isAir() ? states.remove(blockPos.asLong()) : states.put(blockPos.asLong(), state);
        return previous != null ? previous : Blocks.AIR.defaultBlockState();
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
