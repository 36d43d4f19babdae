/*
 * Decides whether a moving Create contraption actor, or a block entity inside a Sable sub-level,
 * may change a block at a target position. It finds the player who assembled the structure and
 * checks that player's faction access against the claim anchor protecting the target. Create
 * bearings go through two calls: rememberCreateAssembler stores the player under the dimension and
 * bearing position, and applyCreateAssembler later moves that id onto the contraption entity.
 * Sable sub-levels have their assembler recorded in the persisted AssembledStructureOwnerData, and
 * Sable itself is reached only through reflection. A call to
 * canCurrentMovingValidatorActorModifyAt only works between beginMovingActorAction and
 * endMovingActorAction on the same thread.
 */
package me.garsato.eggfrysclaimblock.protection;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.eggfrysClaimBlock;
import me.garsato.eggfrysclaimblock.faction.FactionClaimAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class AssembledStructureInteractionValidation {
    /**
     * Pending bearing assemblies, keyed by dimension and bearing position. An entry stays until
     * applyCreateAssembler removes it for the same key, or until a later remember call at that key
     * overwrites it.
     */
    private static final Map<AssemblyKey, UUID> PENDING_CREATE_ASSEMBLERS = new HashMap<>();
    // Movement context of the actor currently performing an action on this thread
    private static final ThreadLocal<MovementContext> MOVING_ACTOR_CONTEXT = new ThreadLocal<>();
    /**
     * Set on the first reflection failure so that only one warning is ever logged.
     */
    private static boolean loggedSableLookupFailure;

    private AssembledStructureInteractionValidation() {
    }

    /**
     * Calls on the client are ignored. A second call for the same bearing replaces the earlier
     * player.
     */
    public static void rememberCreateAssembler(Level level, BlockPos bearingPos, Player player) {
        if (level == null || level.isClientSide || bearingPos == null || player == null) {
            return;
        }
        PENDING_CREATE_ASSEMBLERS.put(AssemblyKey.of(level, bearingPos), player.getUUID());
    }

    public static void applyCreateAssembler(Level level, BlockPos bearingPos,
            AbstractContraptionEntity contraptionEntity) {
        if (level == null || bearingPos == null || contraptionEntity == null) {
            return;
        }

        // The entry is removed, not just read, so it is used once. If the entity does not
        // implement AssembledStructureOwner, the entry is still dropped and nothing is stored.
        UUID assemblerId = PENDING_CREATE_ASSEMBLERS.remove(AssemblyKey.of(level, bearingPos));
        if (assemblerId != null && contraptionEntity instanceof AssembledStructureOwner owner) {
            owner.eggfrysclaimblock$setAssemblerId(assemblerId);
        }
    }

    /**
     * The assembler is the player CreateAssemblyProtection reports for the current physics
     * assembly. The record is stored only when both the sub-level's UUID and its Level can be read
     * through reflection.
     */
    public static void rememberCurrentPhysicsAssembly(Object subLevel) {
        Player player = CreateAssemblyProtection.getCurrentPhysicsAssembler();
        if (player == null || subLevel == null) {
            return;
        }

        UUID structureId = getSableSubLevelId(subLevel);
        Level structureLevel = getSableSubLevelLevel(subLevel);
        if (structureId != null && structureLevel != null) {
            AssembledStructureOwnerData.setAssembler(structureLevel, structureId, player.getUUID());
        }
    }

    /**
     * Any null input denies the change. When no assembler can be resolved, a null id reaches
     * FactionClaimAccess. Targets with no active protector are allowed whatever the assembler is.
     */
    public static boolean canMovingActorModifyAt(MovementContext context, BlockPos targetPos) {
        if (context == null || targetPos == null || context.world == null) {
            return false;
        }

        UUID assemblerId = getAssemblerId(context);
        return canAssemblerModifyAt(context.world, targetPos, assemblerId);
    }

    /**
     * Must be paired with endMovingActorAction. Otherwise the context stays attached to this
     * thread and is picked up by later checks.
     */
    public static void beginMovingActorAction(MovementContext context) {
        MOVING_ACTOR_CONTEXT.set(context);
    }

    public static void endMovingActorAction() {
        MOVING_ACTOR_CONTEXT.remove();
    }

    /**
     * Returns false when no action has been begun on this thread.
     */
    public static boolean canCurrentMovingValidatorActorModifyAt(BlockPos targetPos) {
        MovementContext context = MOVING_ACTOR_CONTEXT.get();
        return context != null && canMovingActorModifyAt(context, targetPos);
    }

    /**
     * A block entity that is not inside a sub-level, including every case where Sable is absent,
     * may change blocks anywhere. Only block entities inside a sub-level go through the claim
     * check.
     */
    public static boolean canSableBlockEntityModifyAt(BlockEntity sourceBE, BlockPos targetPos) {
        if (sourceBE == null || sourceBE.getLevel() == null || targetPos == null) {
            return false;
        }

        Object subLevel = getSableContaining(sourceBE);
        if (subLevel == null) {
            return true;
        }

        UUID assemblerId = getSableAssemblerId(sourceBE.getLevel(), subLevel);
        return canAssemblerModifyAt(sourceBE.getLevel(), targetPos, assemblerId);
    }

    public static boolean isSableBlockEntitySource(BlockEntity sourceBE) {
        return sourceBE != null && getSableContaining(sourceBE) != null;
    }

    /**
     * Unclaimed targets are always allowed. A claimed target is decided by the anchor's book team
     * name together with the assembler id.
     */
    private static boolean canAssemblerModifyAt(Level level, BlockPos targetPos, UUID assemblerId) {
        ClaimAnchorBlockEntity anchorBE = ClaimProtection.getActiveProtectorAt(level, targetPos);
        if (anchorBE == null) {
            return true;
        }

        return FactionClaimAccess.canModifyProtectedChunks(anchorBE.getBookTeamName(), assemblerId);
    }

    /**
     * The id stored on the contraption entity wins. Otherwise it falls back to the Sable sub-level
     * containing the actor's world position.
     */
    private static UUID getAssemblerId(MovementContext context) {
        Contraption contraption = context.contraption;
        if (contraption != null && contraption.entity instanceof AssembledStructureOwner owner) {
            UUID assemblerId = owner.eggfrysclaimblock$getAssemblerId();
            if (assemblerId != null) {
                return assemblerId;
            }
        }

        // Falls back to the block that contains the actor's position, for example (10.7, 64.2,
        // -3.5) becomes (10, 64, -4). A null position yields a null assembler.
        return getSableAssemblerId(context.world, context.position == null ? null : BlockPos.containing(context.position));
    }

    private static UUID getSableAssemblerId(BlockEntity sourceBE) {
        Object subLevel = getSableContaining(sourceBE);
        return getSableAssemblerId(sourceBE.getLevel(), subLevel);
    }

    private static UUID getSableAssemblerId(Level level, BlockPos pos) {
        Object subLevel = getSableContaining(level, pos);
        return getSableAssemblerId(level, subLevel);
    }

    private static UUID getSableAssemblerId(Level level, Object subLevel) {
        UUID structureId = getSableSubLevelId(subLevel);
        return structureId == null ? null : AssembledStructureOwnerData.getAssembler(level, structureId);
    }

    /**
     * Fetches the static HELPER on Sable and calls its getContaining(BlockEntity) on every call.
     * If the Sable class is missing, that is treated as Sable being absent and nothing is logged;
     * any other reflective failure is logged once.
     */
    private static Object getSableContaining(BlockEntity blockEntity) {
        try {
            Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
            Object helper = sableClass.getField("HELPER").get(null);
            Method getContaining = helper.getClass().getMethod("getContaining", BlockEntity.class);
            return getContaining.invoke(helper, blockEntity);
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (ReflectiveOperationException | LinkageError throwable) {
            logSableLookupFailure(throwable);
            return null;
        }
    }

    private static Object getSableContaining(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return null;
        }

        try {
            Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
            Object helper = sableClass.getField("HELPER").get(null);
            // getMethod only finds a public method declared with these exact parameter types, so
            // the BlockPos is passed as a Vec3i.
            Method getContaining = helper.getClass().getMethod("getContaining", Level.class, Vec3i.class);
            return getContaining.invoke(helper, level, pos);
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (ReflectiveOperationException | LinkageError throwable) {
            logSableLookupFailure(throwable);
            return null;
        }
    }

    /**
     * Reads the sub-level's id through getUniqueId. A result that is not a UUID becomes null,
     * which downstream code treats as no recorded assembler.
     */
    private static UUID getSableSubLevelId(Object subLevel) {
        if (subLevel == null) {
            return null;
        }

        try {
            Object id = subLevel.getClass().getMethod("getUniqueId").invoke(subLevel);
            return id instanceof UUID uuid ? uuid : null;
        } catch (ReflectiveOperationException | LinkageError throwable) {
            logSableLookupFailure(throwable);
            return null;
        }
    }

    private static Level getSableSubLevelLevel(Object subLevel) {
        if (subLevel == null) {
            return null;
        }

        try {
            Object level = subLevel.getClass().getMethod("getLevel").invoke(subLevel);
            return level instanceof Level result ? result : null;
        } catch (ReflectiveOperationException | LinkageError throwable) {
            logSableLookupFailure(throwable);
            return null;
        }
    }

    /**
     * Only the first failure is logged with its stack trace. Later failures are silent.
     */
    private static void logSableLookupFailure(Throwable throwable) {
        if (!loggedSableLookupFailure) {
            loggedSableLookupFailure = true;
            eggfrysClaimBlock.LOGGER.warn("Unable to query Sable assembled structure ownership.", throwable);
        }
    }

    /**
     * The dimension is kept as the string form of its location and the position as
     * BlockPos.asLong. The same bearing coordinates in two dimensions therefore get separate keys.
     */
    private record AssemblyKey(String dimension, long pos) {
        private static AssemblyKey of(Level level, BlockPos pos) {
            return new AssemblyKey(Objects.toString(level.dimension().location()), pos.asLong());
        }
    }
}
