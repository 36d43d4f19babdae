/*
 * Wraps a moving deployer's activation on a contraption: at the head it cancels when
 * AssembledStructureInteractionValidation rejects the target position, and otherwise opens a
 * moving-actor action for the context, which the RETURN handler closes. Checks made while the
 * deployer works can therefore use that context.
 */
package me.garsato.eggfrysclaimblock.mixin;

import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.kinetics.deployer.DeployerFakePlayer;

import me.garsato.eggfrysclaimblock.protection.AssembledStructureInteractionValidation;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.simibubi.create.content.kinetics.deployer.DeployerMovementBehaviour", remap = false)
public abstract class CreateMovingDeployerValidationMixin {
    @Inject(
            method = "activate",
            at = @At("HEAD"),
            cancellable = true
    )
    private void eggfrysclaimblock$requireAssemblerMembership(
            MovementContext context,
            BlockPos pos,
            DeployerFakePlayer player,
            @Coerce Object mode,
            CallbackInfo ci
    ) {
        if (!AssembledStructureInteractionValidation.canMovingActorModifyAt(context, pos)) {
            ci.cancel();
            // Returns straight after cancelling, so no action is begun for a rejected position.
            return;
        }

        AssembledStructureInteractionValidation.beginMovingActorAction(context);
    }

    @Inject(
            method = "activate",
            at = @At("RETURN")
    )
    private void eggfrysclaimblock$clearAssemblerMembershipContext(
            MovementContext context,
            BlockPos pos,
            DeployerFakePlayer player,
            @Coerce Object mode,
            CallbackInfo ci
    ) {
        // Fires at each normal return of activate, closing the action opened at the head.
        AssembledStructureInteractionValidation.endMovingActorAction();
    }
}
