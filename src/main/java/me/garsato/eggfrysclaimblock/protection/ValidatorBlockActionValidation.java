/*
 * Decides whether machines such as block entities, deployer fake players and piston assemblies may
 * change blocks inside an active claim. A target with no active protector is allowed. Otherwise
 * the source must stand in a claim whose book team name equals the protecting claim's team, and
 * sources that AssembledStructureInteractionValidation recognises are judged by it instead. Piston
 * checks depend on the begin and end calls bracketing an assembly on one thread, which share the
 * piston through a thread-local.
 */
package me.garsato.eggfrysclaimblock.protection;

import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class ValidatorBlockActionValidation {
    private ValidatorBlockActionValidation() {
    }

    /**
     * Fake players count as not real, so player entities driven by machines are left to the source
     * checks below.
     */
    public static boolean isRealPlayer(Entity entity) {
        return entity instanceof Player player && !(player instanceof FakePlayer);
    }

    /**
     * A null level allows the action and a null target refuses it, so callers that cannot resolve
     * a target are denied rather than let through.
     */
    public static boolean canSourceModifyAt(Level level, BlockPos sourcePos, BlockEntity sourceBlockEntity,
            BlockPos targetPos) {
        if (level == null) {
            return true;
        }

        // When only the block entity is given, its position stands in for the missing source
        // position.
        if (sourcePos == null && sourceBlockEntity != null) {
            sourcePos = sourceBlockEntity.getBlockPos();
        }

        if (targetPos == null) {
            return false;
        }

        ClaimAnchorBlockEntity protector = ClaimProtection.getActiveProtectorAt(level, targetPos);
        if (protector == null) {
            return true;
        }

        // Recognised structure sources skip the team comparison completely, and their result is
        // returned unchanged.
        if (AssembledStructureInteractionValidation.isSableBlockEntitySource(sourceBlockEntity)) {
            return AssembledStructureInteractionValidation.canSableBlockEntityModifyAt(sourceBlockEntity, targetPos);
        }

        return sourceMatchesProtectedClaim(level, sourcePos, sourceBlockEntity, protector.getBookTeamName());
    }

    /**
     * Both ends must pass. A source outside any claim can move blocks only between unprotected
     * positions, and cannot pull a block out of a claim or push one into it.
     */
    public static boolean canSourceMoveBetween(Level level, BlockPos sourcePos, BlockEntity sourceBlockEntity,
            BlockPos fromPos, BlockPos toPos) {
        return canSourceModifyAt(level, sourcePos, sourceBlockEntity, fromPos)
                && canSourceModifyAt(level, sourcePos, sourceBlockEntity, toPos);
    }

    /**
     * Unlike canSourceModifyAt, the actor's own position is never compared with the claim; only a
     * matching deployer near the actor can allow the placement.
     */
    public static boolean canEntityPlaceAt(Level level, BlockPos targetPos, Entity actor) {
        if (level == null) {
            return true;
        }

        if (targetPos == null) {
            return false;
        }

        ClaimAnchorBlockEntity protector = ClaimProtection.getActiveProtectorAt(level, targetPos);
        if (protector == null) {
            return true;
        }

        // This runs before the actor check, so a moving-structure actor is allowed even when actor
        // is null.
        if (AssembledStructureInteractionValidation.canCurrentMovingValidatorActorModifyAt(targetPos)) {
            return true;
        }

        return actor != null
                && hasNearbyMatchingDeployer(level, actor.blockPosition(), protector.getBookTeamName());
    }

    /**
     * The team is taken from the protector at the source's own position, and the block entity's
     * position wins over sourcePos. A blank protected team, or a source outside any active claim,
     * never matches.
     */
    private static boolean sourceMatchesProtectedClaim(Level level, BlockPos sourcePos, BlockEntity sourceBlockEntity,
            String protectedTeam) {
        if (level == null || protectedTeam == null || protectedTeam.isBlank()) {
            return false;
        }

        BlockPos actualSourcePos = sourceBlockEntity != null ? sourceBlockEntity.getBlockPos() : sourcePos;
        if (actualSourcePos == null) {
            return false;
        }

        ClaimAnchorBlockEntity sourceProtector = ClaimProtection.getActiveProtectorAt(level, actualSourcePos);
        return sourceProtector != null && protectedTeam.equals(sourceProtector.getBookTeamName());
    }

    /**
     * A radius of 2 scans a 5 by 5 by 5 cube, which is 125 positions for each check.
     */
    private static final int DEPLOYER_SOURCE_SEARCH_RADIUS = 2;

    // A fake player placing blocks is allowed if a deployer of the protecting team stands close to it.
    private static boolean hasNearbyMatchingDeployer(Level level, BlockPos fakePlayerPos, String protectedTeam) {
        // Both corners are included, so an actor at (10, 64, 10) scans x and z from 8 to 12 and y
        // from 62 to 66.
        for (BlockPos nearby : BlockPos.betweenClosed(
                fakePlayerPos.offset(-DEPLOYER_SOURCE_SEARCH_RADIUS, -DEPLOYER_SOURCE_SEARCH_RADIUS,
                        -DEPLOYER_SOURCE_SEARCH_RADIUS),
                fakePlayerPos.offset(DEPLOYER_SOURCE_SEARCH_RADIUS, DEPLOYER_SOURCE_SEARCH_RADIUS,
                        DEPLOYER_SOURCE_SEARCH_RADIUS))) {
            BlockEntity blockEntity = level.getBlockEntity(nearby);
            if (isDeployerBlockEntity(blockEntity)
                    && sourceMatchesProtectedClaim(level, nearby, blockEntity, protectedTeam)) {
                return true;
            }
        }

        return false;
    }

    /**
     * This matches only on the registry path suffix, so any block entity type from any namespace
     * whose path ends in "deployer" counts.
     */
    private static boolean isDeployerBlockEntity(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return false;
        }
        ResourceLocation key = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
        return key != null && key.getPath().endsWith("deployer");
    }

    // Piston block entity currently assembling a contraption on this thread.
    private static final ThreadLocal<BlockEntity> CREATE_PISTON_SOURCE = new ThreadLocal<>();

    /**
     * This must be paired with endCreatePistonAssembly on the same thread, or later checks on that
     * thread keep judging moves against this piston.
     */
    public static void beginCreatePistonAssembly(BlockEntity pistonBlockEntity) {
        CREATE_PISTON_SOURCE.set(pistonBlockEntity);
    }

    public static void endCreatePistonAssembly() {
        CREATE_PISTON_SOURCE.remove();
    }

    /**
     * When no assembly is in progress on this thread, every move is allowed.
     */
    public static boolean canCurrentCreatePistonMove(Level level, BlockPos movedTarget) {
        BlockEntity pistonBlockEntity = CREATE_PISTON_SOURCE.get();
        return pistonBlockEntity == null
                || canSourceModifyAt(level, pistonBlockEntity.getBlockPos(), pistonBlockEntity, movedTarget);
    }
}
