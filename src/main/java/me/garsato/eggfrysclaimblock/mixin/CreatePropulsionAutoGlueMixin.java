/*
 * Stops the Assembler Stick's auto-glue from creating or breaking glue entities where
 * ClaimProtection says the player may not modify. Placement is caught by redirecting the
 * addFreshEntity call inside tryAutoGlue and testing the new entity's bounding box. Removal is
 * caught at the start of onLeftClickBlock by scanning nearby protected glue entities for one that
 * covers the clicked block. Both paths defer the permission decision to ClaimProtection.
 */
package me.garsato.eggfrysclaimblock.mixin;

import me.garsato.eggfrysclaimblock.protection.ClaimProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.propulsionteam.propulsionsimulated.assemblerstick.interaction.AssemblerStickInteractionHandler", remap = false)
public abstract class CreatePropulsionAutoGlueMixin {
    /**
     * The trailing level, player and touched-position parameters are tryAutoGlue's own arguments,
     * captured by the redirect. Returning false means the entity is never added, and tryAutoGlue
     * receives false as if addFreshEntity had refused it.
     */
    @Redirect(
        method = "tryAutoGlue",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z")
    )
    private static boolean eggfrysclaimblock$blockProtectedAutoGluePlacement(
        ServerLevel instance,
        Entity entity,
        ServerLevel eggfrysclaimblock$level,
        ServerPlayer eggfrysclaimblock$player,
        BlockPos eggfrysclaimblock$touchedPos
    ) {
        // The test uses the glue entity's whole bounding box, not the touched block. A box
        // reaching into a claim is refused even when the touched block lies outside it.
        if (!ClaimProtection.canPlayerModifyRegion(eggfrysclaimblock$level, entity.getBoundingBox(), eggfrysclaimblock$player)) {
            return false;
        }
        return instance.addFreshEntity(entity);
    }

    /**
     * Cancelling at HEAD skips the whole handler. The event is also marked cancelled so later
     * listeners see the refusal.
     */
    @Inject(method = "onLeftClickBlock", at = @At("HEAD"), cancellable = true)
    private static void eggfrysclaimblock$blockProtectedAutoGlueRemoval(PlayerInteractEvent.LeftClickBlock event, CallbackInfo ci) {
        // Client-side clicks and any item other than auto glue pass straight through to the
        // original handler.
        if (event.getLevel().isClientSide || !isAutoGlue(event.getItemStack())) {
            return;
        }

        Player player = event.getEntity();
        Level level = event.getLevel();
        BlockPos clickedPos = event.getPos();
        // The clicked block's unit cube is grown by 64 on every side. For a click at (10, 64, -3)
        // this gives a box from (-54, 0, -67) to (75, 129, 62).
        AABB searchArea = new AABB(
            clickedPos.getX(),
            clickedPos.getY(),
            clickedPos.getZ(),
            clickedPos.getX() + 1.0D,
            clickedPos.getY() + 1.0D,
            clickedPos.getZ() + 1.0D
        ).inflate(64.0D);

        for (Entity target : level.getEntities((Entity) null, searchArea, ClaimProtection::isProtectedGlueEntity)) {
            // Only a glue entity whose box holds the clicked block's centre, and that the player
            // cannot modify, blocks the click. The first such match ends the loop.
            if (target.getBoundingBox().contains(clickedPos.getCenter())
                && !ClaimProtection.canPlayerModifyRegion(level, target.getBoundingBox(), player)) {
                event.setCanceled(true);
                ci.cancel();
                return;
            }
        }
    }

    /**
     * An empty stack returns false before the registry lookup. The item is then matched on its
     * full registry id string.
     */
    private static boolean isAutoGlue(ItemStack stack) {
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals("createpropulsion:auto_glue");
    }
}
