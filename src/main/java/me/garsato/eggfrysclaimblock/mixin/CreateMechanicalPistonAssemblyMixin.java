/*
 * Brackets each mechanical piston assembly with begin and end calls on
 * ValidatorBlockActionValidation, passing the piston block entity at the start so checks made
 * while assembly runs can refer to it. The RETURN injection fires at every return point of
 * assemble, so early exits also end the bracket.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.ValidatorBlockActionValidation;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.simibubi.create.content.contraptions.piston.MechanicalPistonBlockEntity", remap = false)
public abstract class CreateMechanicalPistonAssemblyMixin {
    @Inject(method = "assemble", at = @At("HEAD"))
    private void eggfrysclaimblock$beginValidatorTeamPistonAssembly(CallbackInfo ci) {
        ValidatorBlockActionValidation.beginCreatePistonAssembly((BlockEntity) (Object) this);
    }

    @Inject(method = "assemble", at = @At("RETURN"))
    private void eggfrysclaimblock$endValidatorTeamPistonAssembly(CallbackInfo ci) {
        ValidatorBlockActionValidation.endCreatePistonAssembly();
    }
}
