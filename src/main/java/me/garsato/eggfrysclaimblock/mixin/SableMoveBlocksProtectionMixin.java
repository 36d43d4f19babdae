/*
 * Cancels SubLevelAssemblyHelper.moveBlocks at its start whenever
 * PhysicsDisassemblyProtection.denyCurrentMoveBlocks refuses the source level, transform and
 * positions. A cancelled call returns from the void method before any block is moved.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.PhysicsDisassemblyProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.ryanhcode.sable.api.SubLevelAssemblyHelper", remap = false)
public abstract class SableMoveBlocksProtectionMixin {
    @Inject(method = "moveBlocks", at = @At("HEAD"), cancellable = true)
    private static void eggfrysclaimblock$blockUnauthorizedProtectedMoveBlocks(
        ServerLevel sourceLevel,
        @Coerce Object transform,
        Iterable<BlockPos> sourcePositions,
        CallbackInfo ci
    ) {
        if (PhysicsDisassemblyProtection.denyCurrentMoveBlocks(sourceLevel, transform, sourcePositions)) {
            ci.cancel();
        }
    }
}
