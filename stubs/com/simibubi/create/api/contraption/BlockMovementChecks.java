// Stand-in for Create's BlockMovementChecks: the registered checks that decide whether a block may
// be picked up by a contraption. Checks are asked in registration order; the first one that does not
// PASS decides, and a block every check passes on may move.
package com.simibubi.create.api.contraption;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockMovementChecks {
    private static final List<MovementAllowedCheck> MOVEMENT_ALLOWED_CHECKS = new CopyOnWriteArrayList<>();

    private BlockMovementChecks() {
    }

    public static void registerMovementAllowedCheck(MovementAllowedCheck check) {
        MOVEMENT_ALLOWED_CHECKS.add(check);
    }

    public static boolean isMovementAllowed(BlockState state, Level world, BlockPos pos) {
        for (MovementAllowedCheck check : MOVEMENT_ALLOWED_CHECKS) {
            CheckResult result = check.isMovementAllowed(state, world, pos);
            if (result != CheckResult.PASS) {
                return result == CheckResult.SUCCESS;
            }
        }
        return true;
    }

    public enum CheckResult {
        SUCCESS,
        FAIL,
        PASS
    }

    @FunctionalInterface
    public interface MovementAllowedCheck {
        CheckResult isMovementAllowed(BlockState state, Level world, BlockPos pos);
    }
}
