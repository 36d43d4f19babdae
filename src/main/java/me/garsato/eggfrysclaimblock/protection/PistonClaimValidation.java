/*
 * Decides whether a block-moving source may push blocks into claimed space. A Create piston
 * assembly registers its source block entity for the current thread between the begin and end
 * calls, and moves checked in that window are judged against it. A source passes a claimed
 * position when its block entity, or the saved map at its own position, carries the claim's book
 * team.
 */
package me.garsato.eggfrysclaimblock.protection;

import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class PistonClaimValidation {
    // Source block entity of the Create piston assembly currently running on this thread
    private static final ThreadLocal<BlockEntity> CREATE_PISTON_SOURCE = new ThreadLocal<>();

    private PistonClaimValidation() {}

    /**
     * Must be paired with endCreatePistonAssembly on the same thread. Otherwise a stale source
     * stays set and governs later checks on that thread.
     */
    public static void beginCreatePistonAssembly(BlockEntity sourceBE) {
        CREATE_PISTON_SOURCE.set(sourceBE);
    }

    public static void endCreatePistonAssembly() {
        CREATE_PISTON_SOURCE.remove();
    }

    /**
     * With no assembly running on this thread there is no source to judge, so the move is allowed.
     */
    public static boolean canCurrentCreatePistonMove(Level level, BlockPos movedPos) {
        BlockEntity sourceBE = CREATE_PISTON_SOURCE.get();
        return sourceBE == null || canValidatedSourceMoveAt(level, sourceBE.getBlockPos(), sourceBE, movedPos);
    }

    /**
     * The saved-map check at sourcePos covers sources whose block entity is null or has no team
     * stored.
     */
    public static boolean canValidatedSourceMoveAt(Level level, BlockPos sourcePos, BlockEntity sourceBE, BlockPos movedPos) {
        ClaimAnchorBlockEntity anchorBE = ClaimProtection.getActiveProtectorAt(level, movedPos);
        if (anchorBE == null) {
            return true;
        }

        String teamName = anchorBE.getBookTeamName();
        return CreateClaimValidation.hasValidatedTeam(sourceBE, teamName)
            || CreateClaimValidation.hasValidatedTeamAt(level, sourcePos, teamName);
    }

    /**
     * Both ends of the move must pass. A block at (0, 64, 0) moving east is checked at (0, 64, 0)
     * and then at (1, 64, 0); a null direction checks only the starting position.
     */
    public static boolean canValidatedSourceMoveBetween(Level level, BlockPos sourcePos, BlockEntity sourceBE, BlockPos movedPos, Direction movementDirection) {
        if (!canValidatedSourceMoveAt(level, sourcePos, sourceBE, movedPos)) {
            return false;
        }

        return movementDirection == null || canValidatedSourceMoveAt(level, sourcePos, sourceBE, movedPos.relative(movementDirection));
    }
}
