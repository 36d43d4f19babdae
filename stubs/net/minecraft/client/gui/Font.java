// Stand-in for Minecraft's Font: measures text. Here the glyphs are a small java.awt sans-serif
// font (no glyph textures); GuiGraphics paints with the same font, so widths match what is drawn.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

public class Font {
    static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, false, false);

    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return (int) Math.ceil(AWT_FONT.getStringBounds(text, RENDER_CONTEXT).getWidth());
    }
}
