// Stand-in for Jade's BlockAccessor: the looked-at block (state, block entity, level, position)
// and the data the server sent for it.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockAccessor {
    BlockState getBlockState();

    BlockEntity getBlockEntity();

    Level getLevel();

    BlockPos getPosition();

    CompoundTag getServerData();
}
