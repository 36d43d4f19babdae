/*
 * Drops configuration packets for the simulated mod's block entities when no server player can be
 * found, or when denyProtectedCreateConfiguration refuses that player at the packet's target pos.
 * In either case, handle returns before doing anything.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.CreateAssemblyProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.simulated_team.simulated.network.packets.helpers.SimBlockEntityConfigurationPacket", remap = false)
public abstract class SimBlockEntityConfigurationPacketMixin {
    @Shadow
    private BlockPos pos;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void eggfrysclaimblock$blockProtectedSimConfiguration(@Coerce Object context, CallbackInfo ci) {
        ServerPlayer player = CreateAssemblyProtection.getServerPlayerFromPacketContext(context);
        if (player == null || CreateAssemblyProtection.denyProtectedCreateConfiguration(player, pos)) {
            ci.cancel();
        }
    }
}
