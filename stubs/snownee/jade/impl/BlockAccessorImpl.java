// Stand-in for Jade's BlockAccessorImpl: the block looked at, read from the level at the moment it
// is built (state and block entity), with the data the server sent for it.
package snownee.jade.impl;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import snownee.jade.api.BlockAccessor;

public class BlockAccessorImpl implements BlockAccessor {
    private final Level level;
    private final BlockPos position;
    private final BlockState blockState;
    private final BlockEntity blockEntity;
    private final CompoundTag serverData;

    /** serverData may be null: no data has arrived yet (an empty tag). */
    public BlockAccessorImpl(Level level, BlockPos position, CompoundTag serverData) {
        this.level = level;
        this.position = position.immutable();
        this.blockState = level.getBlockState(position);
        this.blockEntity = level.getBlockEntity(position);
        this.serverData = serverData != null ? serverData : new CompoundTag();
    }

    @Override
    public BlockState getBlockState() {
        return blockState;
    }

    @Override
    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public BlockPos getPosition() {
        return position;
    }

    @Override
    public CompoundTag getServerData() {
        return serverData;
    }
}
