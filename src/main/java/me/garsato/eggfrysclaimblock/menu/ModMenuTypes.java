/*
 * Declares the mod's menu types in a deferred register, which takes effect only once register
 * attaches it to the mod event bus during startup. Each factory rebuilds its menu on the client
 * from the window id, the player's inventory and the block position the server writes into the
 * menu-opening data.
 */
package me.garsato.eggfrysclaimblock.menu;

import java.util.function.Supplier;

import me.garsato.eggfrysclaimblock.eggfrysClaimBlock;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, eggfrysClaimBlock.MODID);

    // This links our Menu class to the NeoForge menu registry
    public static final Supplier<MenuType<ClaimAnchorMenu>> CLAIM_ANCHOR_MENU = MENUS.register("claim_anchor_menu",
            () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                // This reads the BlockPos data packet sent from the server!
                return new ClaimAnchorMenu(windowId, inv, data.readBlockPos());
            }));

    /**
     * Same pattern as the claim anchor menu: the block position is the only extra data read from
     * the buffer.
     */
    public static final Supplier<MenuType<ValidatorMenu>> VALIDATOR_MENU = MENUS.register("validator_menu",
            () -> IMenuTypeExtension.create((windowId, inv, data) -> new ValidatorMenu(windowId, inv, data.readBlockPos())));

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
