/*
 * Guards the assembly packet handler. It first resolves the sending server player, then refuses
 * packets aimed at protected positions. Otherwise it records the player and position and brackets
 * handle with beginPhysicsAssembly at entry and endPhysicsAssembly at return.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.CreateAssemblyProtection;
import me.garsato.eggfrysclaimblock.protection.PhysicsDisassemblyProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.simulated_team.simulated.network.packets.AssemblePacket", remap = false)
public abstract class SimAssemblePacketMixin {
    /**
     * pos is the packet's target block, read directly from the packet instance.
     */
    @Shadow
    private BlockPos pos;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void eggfrysclaimblock$guardProtectedAssemblerUse(@Coerce Object context, CallbackInfo ci) {
        ServerPlayer player = CreateAssemblyProtection.getServerPlayerFromPacketContext(context);
        // A packet whose context yields no server player is dropped entirely.
        if (player == null) {
            ci.cancel();
            return;
        }

        if (CreateAssemblyProtection.denyProtectedCreateConfiguration(player, pos)) {
            ci.cancel();
            return;
        }

        // The player is remembered and the assembly begun only after both checks pass. A cancelled
        // packet therefore never needs the end call, which would be skipped anyway.
        PhysicsDisassemblyProtection.rememberPhysicsAssemblerPlayer(player, pos);
        CreateAssemblyProtection.beginPhysicsAssembly(player);
    }

    @Inject(method = "handle", at = @At("RETURN"))
    private void eggfrysclaimblock$clearAssemblerUse(@Coerce Object context, CallbackInfo ci) {
        CreateAssemblyProtection.endPhysicsAssembly();
    }
}
