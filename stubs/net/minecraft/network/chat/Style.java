// Stand-in for Minecraft's chat Style: colour and click event of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Keeps only a colour and a click event, unlike Minecraft's Style, which also carries bold,
 * italic, font and more.
 */
public record Style(TextColor color, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(int rgb) {
        return new Style(new TextColor(rgb), clickEvent);
    }

    public Style withColor(ChatFormatting formatting) {
        return withColor(formatting.getColor());
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, event);
    }

    public TextColor getColor() {
        return color;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}
