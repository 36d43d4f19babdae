// Stand-in for Minecraft's GuiGraphics: paints GUI elements onto a java.awt BufferedImage instead
// of the screen. Fills and outlines are exact (alpha blended); text is drawn with the Font
// stand-in's awt font; textures and item models are not available, so blit paints a flat grey
// rectangle and renderItem a flat square coloured from the item's id. Every string drawn is also
// recorded (text, position on the image, colour) in drawnStrings(), so a test can read the screen.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Vector3f;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private static final int TEXTURE_PLACEHOLDER = 0xFFC6C6C6;

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();
    private final List<DrawnString> drawnStrings = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.graphics = image.createGraphics();
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setFont(Font.AWT_FONT);
    }

    /** What has been painted so far (for example to save as PNG with ImageIO). */
    public BufferedImage image() {
        return image;
    }

    /** The strings drawn so far, in order, tooltips included. */
    public List<DrawnString> drawnStrings() {
        return Collections.unmodifiableList(drawnStrings);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int[] a = transform(minX, minY);
        int[] b = transform(maxX, maxY);
        int x1 = Math.min(a[0], b[0]);
        int y1 = Math.min(a[1], b[1]);
        int x2 = Math.max(a[0], b[0]);
        int y2 = Math.max(a[1], b[1]);
        if (x1 == x2 || y1 == y2 || (color >>> 24) == 0) {
            return;
        }
        graphics.setColor(new Color(color, true));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Returns the x just after the text, as the game does. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        // As the game's Font: a colour given without alpha is drawn opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (dropShadow) {
            paintText(text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
        }
        int[] at = paintText(text, x, y, argb);
        drawnStrings.add(new DrawnString(text, at[0], at[1], argb));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    /** No textures here: the textured region is painted as a flat grey rectangle. */
    public void blit(ResourceLocation atlasLocation, int x, int y, int uOffset, int vOffset, int uWidth, int vHeight) {
        fill(x, y, x + uWidth, y + vHeight, TEXTURE_PLACEHOLDER);
    }

    /** No item models here: a non-empty stack is a flat 16x16 square coloured from its item id. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        int rgb = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())).hashCode() & 0xFFFFFF;
        fill(x, y, x + 16, y + 16, 0xFF000000 | rgb);
    }

    /** The stack size in the slot's lower right corner, shown for more than one item. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
        }
    }

    /** A tooltip box beside the mouse (moved to stay inside the image) with the text in white. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        String line = text.getString();
        int width = font.width(line);
        int height = 8;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > guiWidth()) {
            x = Math.max(mouseX - 12 - width, 4);
        }
        if (y + height + 3 > guiHeight()) {
            y = guiHeight() - height - 3;
        }
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        renderOutline(x - 3, y - 3, width + 6, height + 6, 0x505000FF);
        drawString(font, line, x, y, 0xFFFFFFFF, true);
    }

    private int[] paintText(String text, int x, int y, int argb) {
        int[] at = transform(x, y);
        if (!text.isEmpty()) {
            float ascent = Font.AWT_FONT.getLineMetrics(text, Font.RENDER_CONTEXT).getAscent();
            graphics.setColor(new Color(argb, true));
            graphics.drawString(text, at[0], at[1] + Math.round(ascent));
        }
        return at;
    }

    private int[] transform(int x, int y) {
        Vector3f point = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        return new int[] {Math.round(point.x), Math.round(point.y)};
    }

    /** One string as drawn: its text, its top left corner on the image and its ARGB colour. */
    public record DrawnString(String text, int x, int y, int color) {
    }
}
