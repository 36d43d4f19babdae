// Stand-in for NeoForge's ConfigurationScreen: the generic config screen of a mod, opened from the
// mod list. Here it lists the mod's registered config types (no option widgets).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

public class ConfigurationScreen extends Screen {
    protected final ModContainer mod;
    protected final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawString(font, title, (width - font.width(title.getString())) / 2, 15, 0xFFFFFF, true);
        int y = 40;
        for (ModConfig.Type type : ModConfig.Type.values()) {
            if (mod.getConfig(type).isPresent()) {
                String label = type.name().charAt(0) + type.name().substring(1).toLowerCase() + " Configuration";
                guiGraphics.drawString(font, label, (width - font.width(label)) / 2, y, 0xFFFFFF, true);
                y += 24;
            }
        }
    }
}
