// Stand-in for NeoForge's RegisterMenuScreensEvent: posted on the mod bus once per client start so
// mods bind screens to their menu types (into MenuScreens). A second screen for the same menu type
// in one event is an error, as in NeoForge.
package net.neoforged.neoforge.client.event;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event {
    private final Set<MenuType<?>> registered = new HashSet<>();

    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> screenConstructor) {
        if (!registered.add(menuType)) {
            throw new IllegalStateException("Duplicate attempt to register a screen for menu type " + menuType);
        }
        MenuScreens.register(menuType, screenConstructor);
    }
}
