/*
 * Adds a claim check inside PhysicsAssemblerBlockEntity.placeIntoWorld, just before it calls
 * disassembleSubLevel. When denyPhysicsAssemblerDisassembly refuses the server level, assembler
 * position, sublevel, anchor and rotation, the assembler reports a failure and stops
 * disassembling. The disassembly call and the rest of placeIntoWorld are then skipped.
 */
package me.garsato.eggfrysclaimblock.mixin;

import com.simibubi.create.content.contraptions.AssemblyException;

import me.garsato.eggfrysclaimblock.protection.PhysicsDisassemblyProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(targets = "dev.simulated_team.simulated.content.blocks.physics_assembler.PhysicsAssemblerBlockEntity", remap = false)
public abstract class SimPhysicsAssemblerDisassemblyMixin {
    /**
     * Both shadows are the target's private methods; their empty bodies here are never run.
     */
    @Shadow
    private void stopDisassembling() {
    }

    @Shadow
    private void assemblyFailed(AssemblyException exception) {
    }

    /**
     * CallbackInfo comes first because placeIntoWorld takes no parameters. The locals subLevel,
     * resultingAnchorPos and rotation must match the target's local table exactly, or loading
     * fails.
     */
    @Inject(
        method = "placeIntoWorld",
        at = @At(
            value = "INVOKE",
            target = "Ldev/simulated_team/simulated/util/SimAssemblyHelper;disassembleSubLevel(Lnet/minecraft/world/level/Level;Ldev/ryanhcode/sable/sublevel/SubLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Rotation;Z)V"
        ),
        cancellable = true,
        locals = LocalCapture.CAPTURE_FAILHARD
    )
    private void eggfrysclaimblock$blockProtectedPhysicsAssemblerDisassembly(
        CallbackInfo ci,
        @Coerce Object subLevel,
        BlockPos resultingAnchorPos,
        Rotation rotation
    ) {
        BlockEntity blockEntity = (BlockEntity) (Object) this;
        // A client-side or missing level skips the check and leaves disassembly untouched.
        if (!(blockEntity.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }

        if (PhysicsDisassemblyProtection.denyPhysicsAssemblerDisassembly(
            serverLevel,
            blockEntity.getBlockPos(),
            subLevel,
            resultingAnchorPos,
            rotation
        )) {
            // The failure is reported through assemblyFailed and disassembling is stopped before
            // the cancel. The block entity then ends in a stopped, failed state rather than
            // stalling mid-disassembly.
            assemblyFailed(new AssemblyException(
                Component.literal("Cannot disassemble physics object into protected chunks owned by another team.")
            ));
            stopDisassembling();
            ci.cancel();
        }
    }
}
