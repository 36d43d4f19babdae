/*
 * After SubLevelAssemblyHelper.assembleBlocks returns, its result is handed to
 * AssembledStructureInteractionValidation.rememberCurrentPhysicsAssembly. This lets the assembly
 * be recorded once the structure object exists.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.AssembledStructureInteractionValidation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "dev.ryanhcode.sable.api.SubLevelAssemblyHelper", remap = false)
public abstract class SableAssemblyOwnerMixin {
    /**
     * The return type is Object and bounds is coerced, because these hooks refer to the target's
     * types only through a class named by string.
     */
    @Inject(method = "assembleBlocks", at = @At("RETURN"))
    private static void eggfrysclaimblock$rememberAssembler(
        ServerLevel level,
        BlockPos centerPos,
        Iterable<BlockPos> positions,
        @Coerce Object bounds,
        CallbackInfoReturnable<Object> cir
    ) {
        AssembledStructureInteractionValidation.rememberCurrentPhysicsAssembly(cir.getReturnValue());
    }
}
