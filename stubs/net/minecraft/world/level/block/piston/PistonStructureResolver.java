// Stand-in for Minecraft's PistonStructureResolver: finds the straight line of blocks a piston
// moves (at most 12) and the blocks it breaks on the way. Slime and honey are not modelled.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

public class PistonStructureResolver {
    public static final int MAX_PUSH_DEPTH = 12;

    private final Level level;
    private final BlockPos startPos;
    private final Direction pushDirection;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.extending = extending;
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
        this.startPos = extending ? pistonPos.relative(pistonDirection) : pistonPos.relative(pistonDirection, 2);
    }

    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = startPos;
        while (true) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                return true;
            }
            if (!isPushable(state)) {
                // A piston cannot push an immovable block; a retracting piston leaves it behind.
                return !extending && toPush.isEmpty();
            }
            if (state.getPistonPushReaction() == PushReaction.DESTROY) {
                toDestroy.add(pos);
                return true;
            }
            if (toPush.size() >= MAX_PUSH_DEPTH) {
                return false;
            }
            toPush.add(pos);
            pos = pos.relative(pushDirection);
        }
    }

    /**
     * Only push reaction, block entity and negative destroy speed are checked; the game's
     * PistonBaseBlock.isPushable also rejects obsidian and blocks outside the build height, and
     * treats a DESTROY block at the start of a pull as immovable.
     */
    private boolean isPushable(BlockState state) {
        return state.getPistonPushReaction() != PushReaction.BLOCK && !state.hasBlockEntity() && state.getDestroySpeed(level, startPos) >= 0;
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }

    public Direction getPushDirection() {
        return pushDirection;
    }
}
