/*
 * Decides whether a block removal inside an active claim is cancelled and how much anchor time it
 * costs. shouldPreventAttackBreak acts only on server-side changes at or above MIN_CLAIM_Y that
 * turn a block into air or fluid, within range of an active anchor, and only when the call stack
 * shows a Create Big Cannons projectile. It charges the anchor the weighted damage from
 * getAttackDamageTicks and records a hitmarker when the break is blocked.
 */
package me.garsato.eggfrysclaimblock.protection;

import me.garsato.eggfrysclaimblock.Config;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.faction.FactionClaimAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ClaimAttackGuard {
    private ClaimAttackGuard() {
    }

    /**
     * Converts configured minutes to ticks at 20 per second; 1.5 minutes gives 1800 ticks.
     */
    public static int getAttackDamageTicks() {
        return (int) Math.round(Config.ATTACK_DAMAGE_MINUTES.get() * 60.0 * 20.0);
    }

    /**
     * The base is multiplied by the block's weight and, when the anchor's team owner is offline,
     * divided by the offline resistance factor; the result is rounded up and is at least 1. Base
     * 1800, weight 0.5 and factor 2 give 450.
     */
    public static int getAttackDamageTicks(Level level, BlockPos pos, BlockState state) {
        int baseDamageTicks = getAttackDamageTicks();
        if (baseDamageTicks <= 0) {
            return 0;
        }

        double damageFactor = ClaimAttackDamageWeights.getWeight(level, state, pos);
        ClaimAnchorBlockEntity anchor = ClaimProtection.getActiveProtectorAt(level, pos);
        if (anchor != null && FactionClaimAccess.isOwnerOffline(anchor.getBookTeamName())) {
            damageFactor /= Config.OFFLINE_RESISTANCE_FACTOR.get();
        }

        return Math.max(1, (int) Math.ceil(baseDamageTicks * damageFactor));
    }

    public static boolean shouldPreventAttackBreak(Level level, BlockPos pos, BlockState newState) {
        if (level.isClientSide() || pos.getY() < ClaimProtection.MIN_CLAIM_Y || !isBlockRemovalState(newState)) {
            return false;
        }

        ClaimAnchorBlockEntity anchor = ClaimProtection.getActiveProtectorAt(level, pos);
        if (anchor == null || !isCreateBigCannonsProjectileBreakStack()) {
            return false;
        }

        // Damage is priced from the block still in place, not from the incoming state.
        int damageTicks = getAttackDamageTicks(level, pos, level.getBlockState(pos));
        if (damageTicks <= 0) {
            // With damage disabled the break is still blocked whenever the anchor is active with a
            // valid owner.
            return anchor.isActiveWithValidOwner();
        }

        if (!anchor.absorbAttackDamage(damageTicks)) {
            return false;
        }

        if (!anchor.isActiveWithValidOwner()) {
            return false;
        }

        // The hitmarker is recorded only when the break is actually blocked.
        if (level instanceof ServerLevel serverLevel) {
            HitmarkerManager.recordAttack(serverLevel, pos, damageTicks);
        }

        return true;
    }

    private static boolean isBlockRemovalState(BlockState state) {
        // Any non-empty fluid state counts as removal, so breaks that leave fluid behind are also
        // covered.
        return state.isAir() || !state.getFluidState().isEmpty();
    }

    // Decides from the nearest Create Big Cannons frame on the call stack whether a projectile caused the break.
    private static boolean isCreateBigCannonsProjectileBreakStack() {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            String className = frame.getClassName();
            if (className.startsWith("rbasamoyai.createbigcannons.")) {
                // Only the first Create Big Cannons frame decides; if its class lacks these words
                // the result is false, even when a deeper frame would match.
                return className.contains("Projectile")
                    || className.contains("Munition")
                    || className.contains("PartialBlockDamageManager");
            }
        }
        return false;
    }
}
