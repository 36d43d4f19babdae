package rbasamoyai.createbigcannons.munitions;

import me.garsato.eggfrysclaimblock.protection.ClaimAttackGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A cannon projectile's block hit as it reaches Level#setBlock in the game, with what
 * LevelClaimAttackGuardMixin does at the head of setBlock. Its package puts a Create Big Cannons
 * projectile frame on the stack.
 */
public final class ProjectileImpact {
    private ProjectileImpact() {
    }

    public static boolean setBlock(Level level, BlockPos pos, BlockState state) {
        if (ClaimAttackGuard.shouldPreventAttackBreak(level, pos, state)) {
            return false;
        }
        return level.setBlock(pos, state, 3);
    }
}
