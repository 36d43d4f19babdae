package me.garsato.eggfrysclaimblock.client;

import me.garsato.eggfrysclaimblock.menu.ClaimAnchorMenu;
import me.garsato.eggfrysclaimblock.menu.ModMenuTypes;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * {@code ModClientSetup} – client-side MenuScreens registration.
 *
 * Purpose:
 *   Registers the {@link ClaimAnchorMenu} -> {@link ClaimAnchorScreen} mapping
 *   during {@link net.neoforged.neoforge.client.event.RegisterMenuScreensEvent}.
 *
 * Non-responsibility:
 *   Does NOT construct entities/block entities and does NOT perform server logic.
 *
 */
public class ModClientSetup {

    /**
     * Has effect only if subscribed to RegisterMenuScreensEvent. Without that registration the
     * client has no screen for this menu type.
     */
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The client calls this factory each time this menu is opened.
        event.register(
                ModMenuTypes.CLAIM_ANCHOR_MENU.get(),
                (menu, playerInventory, title) -> new ClaimAnchorScreen(menu, playerInventory, title)
        );
        event.register(ModMenuTypes.VALIDATOR_MENU.get(), ValidatorScreen::new);
    }
}
