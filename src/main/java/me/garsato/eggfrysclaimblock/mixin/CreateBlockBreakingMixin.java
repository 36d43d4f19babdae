/*
 * Guards Create's block-breaking kinetic block entities: before their canBreak logic runs, it asks
 * ValidatorBlockActionValidation whether the source block entity may modify the target position
 * and forces false when it may not. Any exception during that check also forces false, so a
 * failure denies the break instead of propagating out of the block entity.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.eggfrysClaimBlock;
import me.garsato.eggfrysclaimblock.protection.ValidatorBlockActionValidation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.simibubi.create.content.kinetics.base.BlockBreakingKineticBlockEntity", remap = false)
public abstract class CreateBlockBreakingMixin {
    /**
     * Static, so the warning is logged once for the whole process rather than on every failing
     * tick of every breaker.
     */
    private static boolean eggfrysclaimblock$loggedValidationFailure;

    @Shadow
    protected BlockPos breakingPos;

    @Shadow
    protected abstract BlockPos getBreakingPos();

    @Inject(method = "canBreak", at = @At("HEAD"), cancellable = true)
    private void eggfrysclaimblock$requireValidatorTeamForProtectedBreak(
            BlockState stateToBreak,
            float blockHardness,
            CallbackInfoReturnable<Boolean> cir
    ) {
        try {
            BlockEntity sourceBlockEntity = (BlockEntity) (Object) this;
            // Falls back to getBreakingPos while the shadowed field is still null.
            BlockPos targetPos = breakingPos != null ? breakingPos : getBreakingPos();
            if (!ValidatorBlockActionValidation.canSourceModifyAt(
                    sourceBlockEntity.getLevel(),
                    sourceBlockEntity.getBlockPos(),
                    sourceBlockEntity,
                    targetPos
            )) {
                cir.setReturnValue(false);
            }
        } catch (Throwable throwable) {
            // Only the first failure is logged; later failures are still denied, just without a
            // log entry.
            if (!eggfrysclaimblock$loggedValidationFailure) {
                eggfrysclaimblock$loggedValidationFailure = true;
                eggfrysClaimBlock.LOGGER.warn("Create block breaker validation failed; blocking the break to avoid a crash.", throwable);
            }
            cir.setReturnValue(false);
        }
    }
}
