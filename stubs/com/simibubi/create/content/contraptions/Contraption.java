// Stand-in for Create's Contraption: the blocks a contraption entity carries. Here only the link to
// its entity and the per-block movement check used while assembling.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.contraption.BlockMovementChecks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Contraption {
    /** The entity carrying this contraption; set when the entity takes it. */
    public AbstractContraptionEntity entity;

    /** Whether the block at pos may become part of this contraption. */
    public boolean movementAllowed(BlockState state, Level world, BlockPos pos) {
        return BlockMovementChecks.isMovementAllowed(state, world, pos);
    }
}
