package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.ClaimAttackGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every block change passes through Level#setBlock, so a cannon projectile that sets a protected
 * block to air or fluid is refused here before anything changes.
 */
@Mixin(Level.class)
public abstract class LevelClaimAttackGuardMixin {
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("HEAD"), cancellable = true)
    private void eggfrysclaimblock$preventProtectedAttackBreak(
            BlockPos pos,
            BlockState newState,
            int flags,
            int recursionLeft,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (ClaimAttackGuard.shouldPreventAttackBreak((Level) (Object) this, pos, newState)) {
            cir.setReturnValue(false);
        }
    }
}
