/*
 * Stops a moving contraption's block breaker from destroying a block when
 * AssembledStructureInteractionValidation.canMovingActorModifyAt rejects that position for this
 * movement context.
 */
package me.garsato.eggfrysclaimblock.mixin;

import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import me.garsato.eggfrysclaimblock.protection.AssembledStructureInteractionValidation;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.simibubi.create.content.kinetics.base.BlockBreakingMovementBehaviour", remap = false)
public abstract class CreateMovingBlockBreakerValidationMixin {
    @Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
    private void eggfrysclaimblock$requireAssemblerMembership(
            MovementContext context,
            BlockPos breakingPos,
            CallbackInfo ci
    ) {
        if (!AssembledStructureInteractionValidation.canMovingActorModifyAt(context, breakingPos)) {
            // The context's stall flag is set as well as cancelling, so the actor is left stalled
            // instead of the break simply being skipped.
            context.stall = true;
            ci.cancel();
        }
    }
}
