/*
 * Blocks physics objects from being disassembled, or having their blocks moved, into claimed
 * chunks that the acting player may not modify. It reaches the physics library's sub-levels,
 * plots, poses and assembly transforms through reflection. Each non-air block in the sub-level's
 * plot is mapped through an assembly transform, and the destination is checked against
 * ClaimProtection. The acting player comes from one of two places: a thread-local set between
 * beginPhysicsToolUse and endPhysicsToolUse, or a map filled by rememberPhysicsAssemblerPlayer and
 * drained by denyPhysicsAssemblerDisassembly. Reflective failures in the destination checks deny
 * the action and are logged at most once.
 */
package me.garsato.eggfrysclaimblock.protection;

import com.simibubi.create.content.contraptions.AssemblyException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import me.garsato.eggfrysclaimblock.eggfrysClaimBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class PhysicsDisassemblyProtection {
    /**
     * Quarter turn in radians, used to round a yaw angle to a whole number of 90 degree steps.
     */
    private static final double HALF_PI = Math.PI / 2D;
    // Player whose physics tool use is in progress on the current thread.
    private static final ThreadLocal<ServerPlayer> CURRENT_PHYSICS_TOOL_PLAYER = new ThreadLocal<>();
    // Player who last triggered a physics assembler, keyed by dimension and assembler position.
    private static final Map<AssemblyKey, UUID> PENDING_PHYSICS_ASSEMBLER_PLAYERS = new HashMap<>();
    /**
     * One flag covers every warning in this class, so after the first logged failure of any kind,
     * later failures are not logged.
     */
    private static boolean loggedFailure;

    private PhysicsDisassemblyProtection() {
    }

    /**
     * Derives the resulting anchor and rotation from the sub-level's current pose, then runs the
     * full block scan. A null argument denies the action.
     */
    public static boolean denyProtectedDisassembly(
            ServerLevel level,
            ServerPlayer player,
            Object subLevel,
            BlockPos clickedPos) {
        if (level == null || player == null || subLevel == null || clickedPos == null) {
            return true;
        }

        try {
            // The pose and its orientation are read reflectively because the sub-level type is
            // only known as Object here.
            Object pose = subLevel.getClass().getMethod("logicalPose").invoke(subLevel);
            Object orientation = pose.getClass().getMethod("orientation").invoke(pose);
            double yaw = getClosestYaw(orientation);
            // Rounds the yaw to the nearest quarter turn and negates it. For yaw = π/2: 1 + 0.5
            // floors to 1, negated to -1, and floorMod gives 3, which is CLOCKWISE_90. For yaw =
            // 0.3π: 0.6 + 0.5 floors to 1, which also gives CLOCKWISE_90.
            Rotation rotation = rotationFrom90DegRots(-Mth.floor(yaw / HALF_PI + 0.5D));
            // The clicked block's centre is moved by the pose into world space, and the block
            // containing that point becomes the anchor after disassembly.
            BlockPos targetAnchor = BlockPos.containing((Vec3) pose.getClass()
                    .getMethod("transformPosition", Vec3.class)
                    .invoke(pose, Vec3.atCenterOf(clickedPos)));
            return denyProtectedDisassembly(level, player, subLevel, clickedPos, targetAnchor, rotation);
        } catch (ReflectiveOperationException | LinkageError | ClassCastException throwable) {
            if (!loggedFailure) {
                loggedFailure = true;
                eggfrysClaimBlock.LOGGER.warn("Unable to validate physics disassembly against protected claims.", throwable);
            }
            player.displayClientMessage(
                    Component.literal("Cannot disassemble physics object because claim protection could not validate the destination."),
                    true);
            return true;
        }
    }

    /**
     * Scans every non-air block in each loaded plot chunk and denies as soon as one would land
     * where the player may not modify. It returns false only when the scan completes with no such
     * block.
     */
    public static boolean denyProtectedDisassembly(
            ServerLevel level,
            ServerPlayer player,
            Object subLevel,
            BlockPos clickedPos,
            BlockPos resultingAnchorPos,
            Rotation rotation) {
        if (level == null || player == null || subLevel == null || clickedPos == null || resultingAnchorPos == null ||
                rotation == null) {
            return true;
        }

        try {
            // The transform is built once and reused for every block in the scan.
            Object transform = newAssemblyTransform(clickedPos, resultingAnchorPos, rotation, level);
            Object plot = subLevel.getClass().getMethod("getPlot").invoke(subLevel);
            for (Object chunkHolder : (Iterable<?>) plot.getClass().getMethod("getLoadedChunks").invoke(plot)) {
                Object box = chunkHolder.getClass().getMethod("getBoundingBox").invoke(chunkHolder);
                // A chunk with no blocks reports an inverted box, and skipping it avoids a loop
                // with no iterations.
                if (box == null || isEmptyBoundingBox(box)) {
                    continue;
                }
                ChunkPos chunkPos = (ChunkPos) chunkHolder.getClass().getMethod("getPos").invoke(chunkHolder);
                // The box coordinates are local to the chunk and are added to the chunk's minimum
                // block coordinates below. For chunk (2, -1) with localX 3 and localZ 5, the
                // source is (35, y, -11).
                int minX = (int) box.getClass().getMethod("minX").invoke(box);
                int minY = (int) box.getClass().getMethod("minY").invoke(box);
                int minZ = (int) box.getClass().getMethod("minZ").invoke(box);
                int maxX = (int) box.getClass().getMethod("maxX").invoke(box);
                int maxY = (int) box.getClass().getMethod("maxY").invoke(box);
                int maxZ = (int) box.getClass().getMethod("maxZ").invoke(box);

                for (int localX = minX; localX <= maxX; localX++) {
                    for (int y = minY; y <= maxY; y++) {
                        for (int localZ = minZ; localZ <= maxZ; localZ++) {
                            BlockPos sourcePos = new BlockPos(
                                    chunkPos.getMinBlockX() + localX,
                                    y,
                                    chunkPos.getMinBlockZ() + localZ);
                            // Plot blocks are read from the same ServerLevel that the sub-level
                            // belongs to.
                            BlockState state = level.getBlockState(sourcePos);
                            if (state.isAir()) {
                                continue;
                            }
                            BlockPos destinationPos = (BlockPos) transform.getClass()
                                    .getMethod("apply", BlockPos.class)
                                    .invoke(transform, sourcePos);
                            // The first denied destination ends the scan. The player sees only one
                            // message, however many blocks would be blocked.
                            if (isProtectedDestinationDenied(level, destinationPos, player)) {
                                player.displayClientMessage(Component.literal(
                                        "Cannot disassemble physics object into protected chunks owned by another team."), true);
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException | LinkageError | ClassCastException throwable) {
            if (!loggedFailure) {
                loggedFailure = true;
                eggfrysClaimBlock.LOGGER.warn("Unable to validate physics disassembly against protected claims.", throwable);
            }
            player.displayClientMessage(Component.literal(
                    "Cannot disassemble physics object because claim protection could not validate the destination."), true);
            return true;
        }
    }

    /**
     * Entry point for right-click events. Client-side events, non-server players and items that
     * are not Propulsion physics tools return false, which lets them through.
     */
    public static boolean denyProtectedPhysicsToolUse(PlayerInteractEvent.RightClickBlock event) {
        if (event == null || event.getLevel().isClientSide || !(event.getLevel() instanceof ServerLevel level) ||
                !(event.getEntity() instanceof ServerPlayer player) || !isPropulsionPhysicsTool(event.getItemStack().getItem())) {
            return false;
        }

        return denyProtectedDisassemblyAt(level, player, event.getPos());
    }

    public static boolean denyProtectedDisassemblyAt(ServerLevel level, ServerPlayer player, BlockPos clickedPos) {
        Object subLevel = getContainingSubLevel(level, clickedPos);
        // Only sub-levels whose class name ends in ServerSubLevel are checked. Clicks outside any
        // sub-level, or in other kinds of sub-level, are allowed.
        if (subLevel != null && subLevel.getClass().getName().endsWith("ServerSubLevel")) {
            return denyProtectedDisassembly(level, player, subLevel, clickedPos);
        }

        return false;
    }

    /**
     * Returns true only when a player was recorded for the current thread. The caller must then
     * call endPhysicsToolUse, or the player stays attached to this server thread.
     */
    public static boolean beginPhysicsToolUse(PlayerInteractEvent.RightClickBlock event) {
        if (event == null || event.getLevel().isClientSide ||
                !(event.getEntity() instanceof ServerPlayer player) || !isPropulsionPhysicsTool(event.getItemStack().getItem())) {
            return false;
        }

        beginPhysicsToolUse(player);
        return true;
    }

    /**
     * Passing null clears the recorded player instead of storing null.
     */
    public static void beginPhysicsToolUse(ServerPlayer player) {
        if (player == null) {
            CURRENT_PHYSICS_TOOL_PLAYER.remove();
        } else {
            CURRENT_PHYSICS_TOOL_PLAYER.set(player);
        }
    }

    /**
     * Must follow each begin call, even when the action fails. Otherwise a later, unrelated
     * disassembly on the same thread would be checked against this stale player.
     */
    public static void endPhysicsToolUse() {
        CURRENT_PHYSICS_TOOL_PLAYER.remove();
    }

    /**
     * Without a recorded tool player, or outside a server level, this returns false and the
     * disassembly proceeds unchecked here.
     */
    public static boolean denyCurrentProtectedDisassembly(Level level, Object subLevel, BlockPos clickedPos) {
        ServerPlayer player = CURRENT_PHYSICS_TOOL_PLAYER.get();
        return level instanceof ServerLevel serverLevel && player != null &&
                denyProtectedDisassembly(serverLevel, player, subLevel, clickedPos);
    }

    public static boolean denyCurrentMoveBlocks(
            ServerLevel sourceLevel,
            Object transform,
            Iterable<BlockPos> sourcePositions) {
        // While a physics assembly runs, every block it takes from the world must be one the
        // assembling player may modify.
        if (sourcePositions != null) {
            // This first pass runs whether or not a tool player is recorded, and its denial path
            // sends no message from this class.
            for (BlockPos sourcePos : sourcePositions) {
                if (sourcePos != null && !sourceLevel.getBlockState(sourcePos).isAir()
                        && !CreateAssemblyProtection.canCurrentAssemblerMoveBlock(sourceLevel, sourcePos)) {
                    return true;
                }
            }
        }
        // The destination check needs a player for the membership test, so it is skipped when no
        // tool player is recorded.
        ServerPlayer player = CURRENT_PHYSICS_TOOL_PLAYER.get();
        if (player == null || transform == null || sourcePositions == null) {
            return false;
        }

        try {
            // The destination level comes from the transform, so blocks may be checked in a
            // different level from the one they are read in.
            ServerLevel destinationLevel = (ServerLevel) transform.getClass().getMethod("getLevel").invoke(transform);
            // The apply method is looked up once here instead of once per block.
            Method applyPos = transform.getClass().getMethod("apply", BlockPos.class);

            for (BlockPos sourcePos : sourcePositions) {
                if (sourcePos == null) {
                    continue;
                }

                BlockState sourceState = sourceLevel.getBlockState(sourcePos);
                // Air is skipped because moving it cannot place anything into a claim.
                if (sourceState.isAir()) {
                    continue;
                }

                BlockPos destinationPos = (BlockPos) applyPos.invoke(transform, sourcePos);
                if (isProtectedDestinationDenied(destinationLevel, destinationPos, player)) {
                    player.displayClientMessage(Component.literal(
                            "Cannot disassemble physics object into protected chunks owned by another team."), true);
                    return true;
                }
            }
        } catch (ReflectiveOperationException | LinkageError | ClassCastException throwable) {
            if (!loggedFailure) {
                loggedFailure = true;
                eggfrysClaimBlock.LOGGER.warn("Unable to validate Sable block movement against protected claims.", throwable);
            }
            player.displayClientMessage(Component.literal(
                    "Cannot move physics object blocks because claim protection could not validate the destination."), true);
            return true;
        }

        return false;
    }

    /**
     * Stores the player's UUID rather than the player object, so a player who disconnects is
     * looked up again instead of held. A later call for the same assembler overwrites the earlier
     * entry.
     */
    public static void rememberPhysicsAssemblerPlayer(ServerPlayer player, BlockPos assemblerPos) {
        if (player == null || assemblerPos == null) {
            return;
        }

        // The key uses the player's own level, so it matches only when the assembler is later
        // checked in that same dimension.
        PENDING_PHYSICS_ASSEMBLER_PLAYERS.put(AssemblyKey.of(player.level(), assemblerPos), player.getUUID());
    }

    public static boolean denyPhysicsAssemblerDisassembly(
            ServerLevel level,
            BlockPos assemblerPos,
            Object subLevel,
            BlockPos resultingAnchorPos,
            Rotation rotation) {
        if (level == null || assemblerPos == null) {
            return true;
        }

        // remove consumes the entry, so each remembered interaction is used for at most one
        // disassembly check.
        UUID playerId = PENDING_PHYSICS_ASSEMBLER_PLAYERS.remove(AssemblyKey.of(level, assemblerPos));
        // An unknown UUID, or a player who has since gone offline, resolves to null.
        ServerPlayer player = playerId == null ? null : level.getServer().getPlayerList().getPlayer(playerId);
        if (player == null) {
            // With no player to test membership against, the stricter check denies any destination
            // that lies inside an active claim at all.
            return hasProtectedDestination(level, assemblerPos, subLevel, resultingAnchorPos, rotation);
        }

        return denyProtectedDisassembly(level, player, subLevel, assemblerPos, resultingAnchorPos, rotation);
    }

    /**
     * Puts a denied physics assembler back into its failed state, with the claim message as the
     * reason. Any other block entity, a client level or a null argument is ignored.
     */
    public static void resetDeniedPhysicsAssemblerInteraction(Level level, BlockPos assemblerPos) {
        if (level == null || level.isClientSide || assemblerPos == null) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(assemblerPos);
        // Matching the exact class name ensures that the private method looked up below is
        // declared on this class.
        if (blockEntity == null || !blockEntity.getClass().getName()
                .equals("dev.simulated_team.simulated.content.blocks.physics_assembler.PhysicsAssemblerBlockEntity")) {
            return;
        }

        try {
            // assemblyFailed is not public, so it is fetched with getDeclaredMethod and made
            // accessible before invoking.
            Method assemblyFailed = blockEntity.getClass().getDeclaredMethod("assemblyFailed", AssemblyException.class);
            assemblyFailed.setAccessible(true);
            assemblyFailed.invoke(blockEntity, new AssemblyException(Component.literal(
                    "This chunk is protected by an active Claim Anchor.")));
        } catch (ReflectiveOperationException | LinkageError throwable) {
            if (!loggedFailure) {
                loggedFailure = true;
                eggfrysClaimBlock.LOGGER.warn("Unable to reset denied physics assembler interaction.", throwable);
            }
        }
    }

    /**
     * Performs the same plot scan as denyProtectedDisassembly, but with no player. Any destination
     * covered by an active protector counts as protected, even one the assembler's owner could
     * modify.
     */
    private static boolean hasProtectedDestination(
            ServerLevel level, BlockPos clickedPos, Object subLevel, BlockPos resultingAnchorPos, Rotation rotation) {
        if (level == null || clickedPos == null || subLevel == null || resultingAnchorPos == null || rotation == null) {
            return true;
        }

        try {
            Object transform = newAssemblyTransform(clickedPos, resultingAnchorPos, rotation, level);
            Object plot = subLevel.getClass().getMethod("getPlot").invoke(subLevel);
            for (Object chunkHolder : (Iterable<?>) plot.getClass().getMethod("getLoadedChunks").invoke(plot)) {
                Object box = chunkHolder.getClass().getMethod("getBoundingBox").invoke(chunkHolder);
                if (box == null || isEmptyBoundingBox(box)) {
                    continue;
                }

                ChunkPos chunkPos = (ChunkPos) chunkHolder.getClass().getMethod("getPos").invoke(chunkHolder);
                int minX = (int) box.getClass().getMethod("minX").invoke(box);
                int minY = (int) box.getClass().getMethod("minY").invoke(box);
                int minZ = (int) box.getClass().getMethod("minZ").invoke(box);
                int maxX = (int) box.getClass().getMethod("maxX").invoke(box);
                int maxY = (int) box.getClass().getMethod("maxY").invoke(box);
                int maxZ = (int) box.getClass().getMethod("maxZ").invoke(box);

                for (int localX = minX; localX <= maxX; localX++) {
                    for (int y = minY; y <= maxY; y++) {
                        for (int localZ = minZ; localZ <= maxZ; localZ++) {
                            BlockPos sourcePos = new BlockPos(
                                    chunkPos.getMinBlockX() + localX,
                                    y,
                                    chunkPos.getMinBlockZ() + localZ);
                            BlockState state = level.getBlockState(sourcePos);
                            if (state.isAir()) {
                                continue;
                            }

                            BlockPos destinationPos = (BlockPos) transform.getClass()
                                    .getMethod("apply", BlockPos.class)
                                    .invoke(transform, sourcePos);
                            if (ClaimProtection.getActiveProtectorAt(level, destinationPos) != null) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException | LinkageError | ClassCastException throwable) {
            if (!loggedFailure) {
                loggedFailure = true;
                eggfrysClaimBlock.LOGGER.warn("Unable to validate physics assembler disassembly destinations.", throwable);
            }
            // A reflective failure reports the destination as protected, so the assembler is
            // denied rather than left unchecked.
            return true;
        }
    }

    /**
     * A destination is denied only when an active protector covers it and the player lacks modify
     * rights there. Unclaimed destinations and the player's own claims pass.
     */
    private static boolean isProtectedDestinationDenied(ServerLevel level, BlockPos destinationPos, ServerPlayer player) {
        return ClaimProtection.getActiveProtectorAt(level, destinationPos) != null &&
                !ClaimProtection.canPlayerModifyAt(level, destinationPos, player);
    }

    /**
     * The method is found by name and parameter count rather than by exact signature. The first
     * overload returning a Number wins, and if none does, NoSuchMethodException reaches the
     * callers' ReflectiveOperationException handlers.
     */
    private static double getClosestYaw(Object orientation) throws ReflectiveOperationException {
        Class<?> simMathUtils = Class.forName("dev.simulated_team.simulated.util.SimMathUtils");
        for (Method method : simMathUtils.getMethods()) {
            if (!method.getName().equals("getClosestYaw") || method.getParameterCount() != 1) {
                continue;
            }

            Object result = method.invoke(null, orientation);
            if (result instanceof Number number) {
                return number.doubleValue();
            }
        }
        throw new NoSuchMethodException("SimMathUtils.getClosestYaw");
    }

    /**
     * Tests one sample position per chunk column covered by the sub-level's bounding box. Each
     * sample is taken at the chunk's corner, at the lowest claimable Y. With minX -5 and maxX 20,
     * the columns run from floorDiv(-5, 16) = -1 to floorDiv(20, 16) = 1, which is three columns.
     */
    private static boolean overlapsProtectedClaim(ServerLevel level, ServerPlayer player, Object subLevel)
            throws ReflectiveOperationException {
        Object bounds = subLevel.getClass().getMethod("boundingBox").invoke(subLevel);
        if (bounds == null) {
            return false;
        }

        int minX = Mth.floor(((Number) bounds.getClass().getMethod("minX").invoke(bounds)).doubleValue());
        int minY = Mth.floor(((Number) bounds.getClass().getMethod("minY").invoke(bounds)).doubleValue());
        int minZ = Mth.floor(((Number) bounds.getClass().getMethod("minZ").invoke(bounds)).doubleValue());
        int maxX = Mth.floor(((Number) bounds.getClass().getMethod("maxX").invoke(bounds)).doubleValue());
        int maxY = Mth.floor(((Number) bounds.getClass().getMethod("maxY").invoke(bounds)).doubleValue());
        int maxZ = Mth.floor(((Number) bounds.getClass().getMethod("maxZ").invoke(bounds)).doubleValue());

        // Clamps the vertical range to the claimable band. A box entirely outside that band gives
        // minClaimY > maxClaimY and returns false.
        int minClaimY = Math.max(minY, ClaimProtection.MIN_CLAIM_Y);
        int maxClaimY = Math.min(maxY, level.getMaxBuildHeight() - 1);
        if (minX > maxX || minClaimY > maxClaimY || minZ > maxZ) {
            return false;
        }

        for (int chunkX = Math.floorDiv(minX, 16); chunkX <= Math.floorDiv(maxX, 16); chunkX++) {
            for (int chunkZ = Math.floorDiv(minZ, 16); chunkZ <= Math.floorDiv(maxZ, 16); chunkZ++) {
                BlockPos samplePos = new BlockPos(chunkX * 16, minClaimY, chunkZ * 16);
                if (!ClaimProtection.canPlayerModifyAt(level, samplePos, player)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Asks the physics library for the sub-level containing a position. A null result means there
     * is no sub-level, the library is absent, or the lookup failed.
     */
    private static Object getContainingSubLevel(ServerLevel level, BlockPos pos) {
        try {
            Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
            Object helper = sableClass.getField("HELPER").get(null);
            return helper.getClass().getMethod("getContaining", Level.class, Vec3i.class).invoke(helper, level, pos);
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (ReflectiveOperationException | LinkageError throwable) {
            if (!loggedFailure) {
                loggedFailure = true;
                eggfrysClaimBlock.LOGGER.warn("Unable to find Sable physics object for disassembly protection.", throwable);
            }
            return null;
        }
    }

    /**
     * Tools are identified by registry namespace and path. Other items, and unregistered items,
     * return false.
     */
    private static boolean isPropulsionPhysicsTool(Item item) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        if (itemId == null || !"createpropulsion".equals(itemId.getNamespace())) {
            return false;
        }

        return switch (itemId.getPath()) {
            case "assembler_stick", "contraption_remover", "glued_contraption_mover", "glued_contraption_cloner" -> true;
            default -> false;
        };
    }

    private static Object newAssemblyTransform(
            BlockPos anchorPos, BlockPos resultingAnchorPos, Rotation rotation, ServerLevel level)
            throws ReflectiveOperationException {
        Class<?> transformClass = Class.forName("dev.ryanhcode.sable.api.SubLevelAssemblyHelper$AssemblyTransform");
        Constructor<?> constructor = transformClass.getConstructor(
                BlockPos.class, BlockPos.class, int.class, Rotation.class, ServerLevel.class);
        // Converts Rotation to the transform's integer angle using the Rotation enum order NONE,
        // CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90. CLOCKWISE_90 (ordinal 1) gives 3,
        // CLOCKWISE_180 gives 2, COUNTERCLOCKWISE_90 gives 1, and NONE gives 0.
        int angle = rotation == Rotation.NONE ? 0 : 4 - rotation.ordinal();
        return constructor.newInstance(anchorPos, resultingAnchorPos, angle, rotation, level);
    }

    /**
     * floorMod keeps negative step counts in the range 0 to 3. For example, -1 becomes 3, which
     * maps to CLOCKWISE_90, and -2 becomes 2, which maps to CLOCKWISE_180.
     */
    private static Rotation rotationFrom90DegRots(int rots) {
        return switch (Math.floorMod(rots, 4)) {
            case 1 -> Rotation.COUNTERCLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    private static boolean isEmptyBoundingBox(Object box) throws ReflectiveOperationException {
        int minX = (int) box.getClass().getMethod("minX").invoke(box);
        int minY = (int) box.getClass().getMethod("minY").invoke(box);
        int minZ = (int) box.getClass().getMethod("minZ").invoke(box);
        int maxX = (int) box.getClass().getMethod("maxX").invoke(box);
        int maxY = (int) box.getClass().getMethod("maxY").invoke(box);
        int maxZ = (int) box.getClass().getMethod("maxZ").invoke(box);
        // A box is empty when any minimum exceeds its maximum, so a single-block box with equal
        // bounds is not empty.
        return minX > maxX || minY > maxY || minZ > maxZ;
    }

    /**
     * Record equality on the dimension id and the packed position makes these usable as map keys.
     * The same coordinates in two dimensions are kept as separate entries.
     */
    private record AssemblyKey(String dimension, long pos) {
        private static AssemblyKey of(Level level, BlockPos pos) {
            return new AssemblyKey(Objects.toString(level.dimension().location()), pos.asLong());
        }
    }
}
