/*
 * After a mechanical bearing assembles a contraption, or a contraption is attached to it, passes
 * the bearing's level, position and contraption entity to
 * AssembledStructureInteractionValidation.applyCreateAssembler. The bearing block mixin hands the
 * clicking player and the same position to rememberCreateAssembler beforehand, so both steps meet
 * at that position.
 */
package me.garsato.eggfrysclaimblock.mixin;

import com.simibubi.create.content.contraptions.ControlledContraptionEntity;

import me.garsato.eggfrysclaimblock.protection.AssembledStructureInteractionValidation;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity", remap = false)
public abstract class CreateMechanicalBearingBlockEntityMixin {
    @Shadow
    protected ControlledContraptionEntity movedContraption;

    /**
     * Injected at RETURN so the shadowed movedContraption is read after assemble has finished.
     */
    @Inject(method = "assemble", at = @At("RETURN"))
    private void eggfrysclaimblock$applyAssemblerToContraption(CallbackInfo ci) {
        BlockEntity self = (BlockEntity) (Object) this;
        AssembledStructureInteractionValidation.applyCreateAssembler(
                self.getLevel(),
                self.getBlockPos(),
                movedContraption
        );
    }

    /**
     * Applies the same step to the contraption handed to attach, using the parameter rather than
     * the shadowed field.
     */
    @Inject(method = "attach", at = @At("RETURN"))
    private void eggfrysclaimblock$applyAssemblerToAttachedContraption(
            ControlledContraptionEntity contraption,
            CallbackInfo ci
    ) {
        BlockEntity self = (BlockEntity) (Object) this;
        AssembledStructureInteractionValidation.applyCreateAssembler(
                self.getLevel(),
                self.getBlockPos(),
                contraption
        );
    }
}
