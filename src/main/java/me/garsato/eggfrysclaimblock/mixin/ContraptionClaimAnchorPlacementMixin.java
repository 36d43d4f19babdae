/*
 * Hooks the start of a Create contraption entity's player interaction and ends it early when
 * CreateAssemblyProtection.denyClaimAnchorOnContraption reports that the interaction should be
 * refused. The rule itself lives in that class; this mixin only passes along the entity, the
 * player and the hand used.
 */
package me.garsato.eggfrysclaimblock.mixin;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import me.garsato.eggfrysclaimblock.protection.CreateAssemblyProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractContraptionEntity.class, remap = false)
public abstract class ContraptionClaimAnchorPlacementMixin {

    @Inject(method = "handlePlayerInteraction", at = @At("HEAD"), cancellable = true)
    private void eggfrysclaimblock$blockClaimAnchorPlacement(
            Player player,
            BlockPos localPos,
            Direction side,
            InteractionHand interactionHand,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (CreateAssemblyProtection.denyClaimAnchorOnContraption(
                (AbstractContraptionEntity) (Object) this,
                player,
                interactionHand
        )) {
            // Setting a return value on a cancellable callback makes the original method return
            // false immediately, skipping its normal handling.
            cir.setReturnValue(false);
        }
    }
}
