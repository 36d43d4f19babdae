/*
 * Cancels a Create block-entity configuration packet on the server before it is handled when
 * CreateAssemblyProtection.denyProtectedCreateConfiguration refuses the sending player at the
 * packet's target. The position is the packet's own shadowed pos field, so the check concerns the
 * same block the packet would change.
 */
package me.garsato.eggfrysclaimblock.mixin;

import com.simibubi.create.foundation.networking.BlockEntityConfigurationPacket;

import me.garsato.eggfrysclaimblock.protection.CreateAssemblyProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BlockEntityConfigurationPacket.class, remap = false)
public abstract class CreateBlockEntityConfigurationPacketMixin {
    @Shadow
    protected BlockPos pos;

    @Inject(
            method = "handle",
            at = @At("HEAD"),
            cancellable = true
    )
    private void eggfrysclaimblock$blockProtectedCreateConfiguration(
            ServerPlayer player,
            CallbackInfo ci
    ) {
        if (CreateAssemblyProtection.denyProtectedCreateConfiguration(player, pos)) {
            ci.cancel();
        }
    }
}
