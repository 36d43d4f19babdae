/*
 * Vetoes single blocks while a Create contraption decides which blocks it may move, forcing false
 * for any position that ValidatorBlockActionValidation.canCurrentCreatePistonMove rejects.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.ValidatorBlockActionValidation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.simibubi.create.content.contraptions.Contraption", remap = false)
public abstract class CreateContraptionPistonValidationMixin {
    @Inject(method = "movementAllowed", at = @At("HEAD"), cancellable = true)
    private void eggfrysclaimblock$blockProtectedPistonMovement(
            BlockState state,
            Level world,
            BlockPos pos,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // No piston is passed here, so the decision rests only on the level, the block position
        // and whatever that class holds as current.
        if (!ValidatorBlockActionValidation.canCurrentCreatePistonMove(world, pos)) {
            cir.setReturnValue(false);
        }
    }
}
