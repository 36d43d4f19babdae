/*
 * Makes the Schematicannon ask ValidatorBlockActionValidation before each placement. The check
 * uses the cannon's own level, position and block entity together with the target position. A
 * refusal makes shouldPlace return false for that block.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.ValidatorBlockActionValidation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.simibubi.create.content.schematics.cannon.SchematicannonBlockEntity", remap = false)
public abstract class SchematicannonBlockEntityMixin {
    @Inject(method = "shouldPlace", at = @At("HEAD"), cancellable = true)
    private void eggfrysclaimblock$requireValidatorTeamForProtectedPlace(
        BlockPos pos,
        BlockState state,
        BlockEntity blockEntity,
        BlockState toReplace,
        BlockState toReplaceOther,
        boolean avoidFluids,
        CallbackInfoReturnable<Boolean> cir
    ) {
        // The mixin class is not a BlockEntity at compile time. The cast goes through Object so
        // the compiler accepts it; at runtime, this is the cannon block entity.
        BlockEntity sourceBlockEntity = (BlockEntity) (Object) this;
        if (!ValidatorBlockActionValidation.canSourceModifyAt(
            sourceBlockEntity.getLevel(),
            sourceBlockEntity.getBlockPos(),
            sourceBlockEntity,
            pos
        )) {
            cir.setReturnValue(false);
        }
    }
}
