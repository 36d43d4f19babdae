/*
 * Links claim protection to Create contraptions and physics assembly. A movement check registered
 * once stops contraptions from moving claim anchor blocks. Assembly code brackets its work with
 * beginPhysicsAssembly and endPhysicsAssembly, so canCurrentAssemblerMoveBlock can test each block
 * against the assembling player's claim rights. The player is held per thread, so begin and end
 * must run on the same thread, and until end runs the player stays attached to that thread. The
 * remaining helpers refuse claim anchor items on contraptions, deny protected Create controls and
 * look for Sable sublevels reflectively.
 */
package me.garsato.eggfrysclaimblock.protection;

import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.garsato.eggfrysclaimblock.block.ModBlocks;
import me.garsato.eggfrysclaimblock.eggfrysClaimBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class CreateAssemblyProtection {
    /**
     * Keeps the movement check from being registered more than once.
     */
    private static boolean movementCheckRegistered;
    /**
     * Limits the reflective failure warning to a single log entry.
     */
    private static boolean loggedSableLookupFailure;
    private static final ThreadLocal<Player> ASSEMBLING_PLAYER = new ThreadLocal<>();

    private CreateAssemblyProtection() {
    }

    public static void registerMovementChecks() {
        if (movementCheckRegistered) {
            return;
        }

        movementCheckRegistered = true;
        BlockMovementChecks.registerMovementAllowedCheck((state, level, pos) -> isClaimAnchor(state)
            ? BlockMovementChecks.CheckResult.FAIL
            : BlockMovementChecks.CheckResult.PASS);
    }

    public static boolean isClaimAnchor(BlockState state) {
        return state != null && state.is(ModBlocks.CLAIM_ANCHOR.get());
    }

    public static void beginPhysicsAssembly(Player player) {
        ASSEMBLING_PLAYER.set(player);
    }

    public static void endPhysicsAssembly() {
        ASSEMBLING_PLAYER.remove();
    }

    public static Player getCurrentPhysicsAssembler() {
        return ASSEMBLING_PLAYER.get();
    }

    public static boolean canCurrentAssemblerMoveBlock(Level level, BlockPos pos) {
        Player player = ASSEMBLING_PLAYER.get();
        // Without an assembly in progress on this thread, no block is restricted.
        if (player == null || ClaimProtection.canPlayerModifyAt(level, pos, player)) {
            return true;
        }

        player.displayClientMessage(Component.literal("Physics assembly includes blocks protected by an active Claim Anchor."), true);
        return false;
    }

    public static boolean isClaimAnchorStack(ItemStack stack) {
        return !stack.isEmpty()
            && stack.getItem() instanceof BlockItem blockItem
            && blockItem.getBlock() == ModBlocks.CLAIM_ANCHOR.get();
    }

    /**
     * Returns true when the interaction should be refused; only a claim anchor item in the used
     * hand triggers it.
     */
    public static boolean denyClaimAnchorOnContraption(AbstractContraptionEntity contraptionEntity, Player player, InteractionHand hand) {
        if (contraptionEntity == null || player == null || !isClaimAnchorStack(player.getItemInHand(hand))) {
            return false;
        }

        player.displayClientMessage(Component.literal("Claim Anchors cannot be placed on assembled contraptions."), true);
        return true;
    }

    public static boolean isInAssembledPhysicsObject(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }

        Object subLevel = getSableContaining(level, pos);
        // A non-null result counts only when its class lies in Sable's sublevel package.
        return subLevel != null && subLevel.getClass().getName().startsWith("dev.ryanhcode.sable.sublevel.");
    }

    /**
     * Returns true, after messaging the player, when the position is protected against them.
     */
    public static boolean denyProtectedCreateConfiguration(ServerPlayer player, BlockPos pos) {
        if (player == null || ClaimProtection.canPlayerModifyAt(player.level(), pos, player)) {
            return false;
        }

        denyProtectedCreateAction(player);
        return true;
    }

    /**
     * Reads the player through a public no-argument player() method looked up at runtime; any
     * lookup failure or a result that is not a ServerPlayer gives null.
     */
    public static ServerPlayer getServerPlayerFromPacketContext(Object context) {
        if (context == null) {
            return null;
        }

        try {
            Object player = context.getClass().getMethod("player").invoke(context);
            return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    public static void denyProtectedCreateAction(Player player) {
        player.displayClientMessage(Component.literal("This Create control is protected by an active Claim Anchor."), true);
    }

    // Sable is an optional dependency, so it is queried reflectively.
    private static Object getSableContaining(Level level, BlockPos pos) {
        // When Sable is absent, null is returned without logging; other reflective errors are
        // logged once and also give null, so the position is treated as outside any physics
        // object.
        try {
            Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
            Field helperField = sableClass.getField("HELPER");
            Object helper = helperField.get(null);
            Method getContaining = helper.getClass().getMethod("getContaining", Level.class, Vec3i.class);
            return getContaining.invoke(helper, level, pos);
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (ReflectiveOperationException | LinkageError throwable) {
            if (!loggedSableLookupFailure) {
                loggedSableLookupFailure = true;
                eggfrysClaimBlock.LOGGER.warn("Unable to query Sable sublevel state; allowing placement to avoid blocking normal worlds.", throwable);
            }
            return null;
        }
    }
}
