/*
 * Cancels SimAssemblyHelper.disassembleSubLevel at its start when denyCurrentProtectedDisassembly
 * refuses it. This covers every caller of that method, not only the Assembler Stick.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.PhysicsDisassemblyProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.simulated_team.simulated.util.SimAssemblyHelper", remap = false)
public abstract class SimDisassembleSubLevelMixin {
    @Inject(method = "disassembleSubLevel", at = @At("HEAD"), cancellable = true)
    private static void eggfrysclaimblock$blockProtectedDisassemblyMutation(
        Level level,
        @Coerce Object subLevel,
        BlockPos normal,
        BlockPos centerOfRotation,
        Rotation rotation,
        boolean asSingleStructure,
        CallbackInfo ci
    ) {
        // The BlockPos argument named normal is passed as the position to check. The rotation and
        // centre of rotation are not consulted here.
        if (PhysicsDisassemblyProtection.denyCurrentProtectedDisassembly(level, subLevel, normal)) {
            ci.cancel();
        }
    }
}
