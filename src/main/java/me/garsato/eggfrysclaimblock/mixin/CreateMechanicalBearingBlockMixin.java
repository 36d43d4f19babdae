/*
 * Observes right-clicks on a mechanical bearing without ever cancelling them: on the server, when
 * a player who may build clicks with an empty hand without sneaking and the bearing is not
 * running, it passes the level, position and player to rememberCreateAssembler before Create
 * handles the click. Whether the bearing is running is read reflectively.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.AssembledStructureInteractionValidation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlock", remap = false)
public abstract class CreateMechanicalBearingBlockMixin {
    @Inject(method = "useItemOn", at = @At("HEAD"))
    private void eggfrysclaimblock$rememberAssembler(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit,
            CallbackInfoReturnable<ItemInteractionResult> cir
    ) {
        // Client side, a held item, missing build rights or sneaking each return early, so only
        // empty-handed, non-sneaking clicks by builders are considered.
        if (level.isClientSide || !stack.isEmpty() || !player.mayBuild() || player.isShiftKeyDown()) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Matched by class-name suffix rather than by type, so any block entity whose class name
        // ends that way qualifies without a compile-time reference to Create's class.
        if (blockEntity == null || !blockEntity.getClass().getName().endsWith("MechanicalBearingBlockEntity")) {
            return;
        }

        // Only a stopped bearing records the player.
        if (!isRunning(blockEntity)) {
            AssembledStructureInteractionValidation.rememberCreateAssembler(level, pos, player);
        }
    }

    /**
     * Looks up the public isRunning method by reflection; a missing method, a failed call or a
     * non-Boolean result all count as not running, which lets the player be remembered.
     */
    private static boolean isRunning(BlockEntity blockEntity) {
        try {
            Object value = blockEntity.getClass().getMethod("isRunning").invoke(blockEntity);
            return value instanceof Boolean running && running;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }
}
