/*
 * Guards the Assembler Stick handler's right-click and tryDisassemble against protected areas.
 * Right-click use is bracketed: the head hook records the server player through
 * beginPhysicsToolUse. The RETURN hook, or the denial path, then calls endPhysicsToolUse, so the
 * per-use state is cleared after a normal return or a refusal. tryDisassemble is checked twice:
 * once at entry with the clicked position, and again just before disassembleSubLevel with the
 * anchor and rotation actually computed.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.PhysicsDisassemblyProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(
    targets = "dev.propulsionteam.propulsionsimulated.assemblerstick.interaction.AssemblerStickInteractionHandler",
    remap = false
)
public abstract class PropulsionPhysicsDisassemblyMixin {
    /**
     * beginPhysicsToolUse runs before the denial check, so the recorded player is in place while
     * that check and the rest of the handler run.
     */
    @Inject(method = "onRightClickBlock", at = @At("HEAD"), cancellable = true)
    private static void eggfrysclaimblock$blockProtectedPhysicsToolUse(
        PlayerInteractEvent.RightClickBlock event,
        CallbackInfo ci
    ) {
        // Only a ServerPlayer is recorded, but the denial check still runs for every event.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            PhysicsDisassemblyProtection.beginPhysicsToolUse(serverPlayer);
        }

        if (!PhysicsDisassemblyProtection.denyProtectedPhysicsToolUse(event)) {
            return;
        }

        // A HEAD cancel returns before the RETURN hook can run. The state must therefore be
        // cleared here, or it would outlive this click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        PhysicsDisassemblyProtection.endPhysicsToolUse();
        ci.cancel();
    }

    /**
     * This runs only when onRightClickBlock reaches a normal return, which is the counterpart of
     * the begin call at its head.
     */
    @Inject(method = "onRightClickBlock", at = @At("RETURN"))
    private static void eggfrysclaimblock$clearPhysicsToolUse(
        PlayerInteractEvent.RightClickBlock event,
        CallbackInfo ci
    ) {
        PhysicsDisassemblyProtection.endPhysicsToolUse();
    }

    /**
     * Calling setReturnValue on a cancellable callback also cancels it. A denied disassembly makes
     * tryDisassemble return false without running its body.
     */
    @Inject(method = "tryDisassemble", at = @At("HEAD"), cancellable = true)
    private static void eggfrysclaimblock$blockProtectedDisassembly(
        ServerLevel level,
        ServerPlayer player,
        @Coerce Object subLevel,
        BlockPos clickedPos,
        CallbackInfoReturnable<Boolean> cir
    ) {
        if (PhysicsDisassemblyProtection.denyProtectedDisassembly(level, player, subLevel, clickedPos)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * CAPTURE_FAILHARD requires the locals yaw, halfPi, rots, rotation and resultingAnchorPos in
     * exactly this order and type, otherwise loading fails. The check is repeated here because the
     * real destination anchor and rotation are only known at this point.
     */
    @Inject(
        method = "tryDisassemble",
        at = @At(
            value = "INVOKE",
            target = "Ldev/simulated_team/simulated/util/SimAssemblyHelper;disassembleSubLevel(Lnet/minecraft/world/level/Level;Ldev/ryanhcode/sable/sublevel/SubLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Rotation;Z)V"
        ),
        cancellable = true,
        locals = LocalCapture.CAPTURE_FAILHARD
    )
    private static void eggfrysclaimblock$blockProtectedDisassemblyWithExactTransform(
        ServerLevel level,
        ServerPlayer player,
        @Coerce Object subLevel,
        BlockPos clickedPos,
        CallbackInfoReturnable<Boolean> cir,
        double yaw,
        double halfPi,
        int rots,
        Rotation rotation,
        BlockPos resultingAnchorPos
    ) {
        if (PhysicsDisassemblyProtection.denyProtectedDisassembly(
            level,
            player,
            subLevel,
            clickedPos,
            resultingAnchorPos,
            rotation
        )) {
            cir.setReturnValue(false);
        }
    }
}
