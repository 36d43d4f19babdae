/*
 * Draws the validator menu entirely from filled rectangles rather than a texture. It draws a
 * bevelled 176 by 166 panel, an 18-pixel frame around each of the validator slot and the 36 player
 * slots, and a 14-pixel status icon. The icon shows a green tick when the menu reports an active
 * validator and a red cross otherwise. Hovering the icon shows a tooltip with either the team name
 * or a no-anchor message. Only the validator slot's frame changes colour with status.
 */
package me.garsato.eggfrysclaimblock.client;

import me.garsato.eggfrysclaimblock.menu.ValidatorMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ValidatorScreen extends AbstractContainerScreen<ValidatorMenu> {
    /**
     * Icon and slot positions are relative to the panel's top-left corner and are shifted by
     * `leftPos` and `topPos` when drawn.
     */
    private static final int STATUS_ICON_X = 48;
    private static final int STATUS_ICON_Y = 36;
    private static final int STATUS_ICON_SIZE = 14;
    private static final int SLOT_X = 80;
    private static final int SLOT_Y = 35;

    private static final int PANEL_COLOR = 0xFFC6C6C6;
    private static final int PANEL_DARK = 0xFF555555;
    private static final int PANEL_LIGHT = 0xFFFFFFFF;

    public ValidatorScreen(ValidatorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The vanilla item tooltip is drawn first, and the status tooltip is drawn after it, so
        // when both apply the status tooltip appears on top.
        renderTooltip(guiGraphics, mouseX, mouseY);

        // `isHovering` takes panel-relative coordinates, so the hot area is the same 14 by 14
        // square the icon fills.
        if (isHovering(STATUS_ICON_X, STATUS_ICON_Y, STATUS_ICON_SIZE, STATUS_ICON_SIZE, mouseX, mouseY)) {
            String tooltip = menu.isValidatorActive()
                    ? menu.getTeamName()
                    : "No active claim anchor";
            guiGraphics.renderTooltip(font, Component.literal(tooltip), mouseX, mouseY);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Labels are drawn without a shadow in dark gray so they read on the light panel.
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        drawPanel(guiGraphics);
        // The minus one makes the 18-pixel frame surround the 16-pixel item area that starts at
        // the slot position.
        drawSlot(guiGraphics, leftPos + SLOT_X - 1, topPos + SLOT_Y - 1);
        drawPlayerInventorySlots(guiGraphics);
        drawStatusIcon(guiGraphics, leftPos + STATUS_ICON_X, topPos + STATUS_ICON_Y);
    }

    private void drawPanel(GuiGraphics guiGraphics) {
        int left = leftPos;
        int top = topPos;
        guiGraphics.fill(left, top, left + imageWidth, top + imageHeight, PANEL_COLOR);
        // Light top and left edges and dark bottom and right edges give a raised bevel; the dark
        // strips are drawn last, so they win the shared corners.
        guiGraphics.fill(left, top, left + imageWidth, top + 1, PANEL_LIGHT);
        guiGraphics.fill(left, top, left + 1, top + imageHeight, PANEL_LIGHT);
        guiGraphics.fill(left, top + imageHeight - 1, left + imageWidth, top + imageHeight, PANEL_DARK);
        guiGraphics.fill(left + imageWidth - 1, top, left + imageWidth, top + imageHeight, PANEL_DARK);
    }

    private void drawPlayerInventorySlots(GuiGraphics guiGraphics) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Each column is 18 pixels apart, so column 2, row 1 puts the frame at leftPos +
                // 43, topPos + 101.
                drawSlot(guiGraphics, leftPos + 8 + col * 18 - 1, topPos + 84 + row * 18 - 1);
            }
        }

        for (int col = 0; col < 9; col++) {
            // The hotbar row sits at y 142, which leaves a gap below the three main rows ending at
            // 84 + 3 × 18 = 138.
            drawSlot(guiGraphics, leftPos + 8 + col * 18 - 1, topPos + 142 - 1);
        }
    }

    private void drawSlot(GuiGraphics guiGraphics, int left, int top) {
        // Only the validator slot itself gets the red outline while inactive
        int outlineColor = menu.isValidatorActive() || left != leftPos + SLOT_X - 1 || top != topPos + SLOT_Y - 1
                ? 0xFF555555 : 0xFFAA0000;
        guiGraphics.fill(left, top, left + 18, top + 18, outlineColor);
        guiGraphics.fill(left + 1, top + 1, left + 17, top + 17, 0xFF8B8B8B);
        // This lighter fill starts one pixel further in than the gray one, leaving a one-pixel
        // gray shadow along the top and left inner edges.
        guiGraphics.fill(left + 2, top + 2, left + 17, top + 17, 0xFFEFEFEF);
    }

    private void drawStatusIcon(GuiGraphics guiGraphics, int left, int top) {
        boolean active = menu.isValidatorActive();
        int color = active ? 0xFF00AA00 : 0xFFAA0000;
        guiGraphics.renderOutline(left, top, STATUS_ICON_SIZE, STATUS_ICON_SIZE, 0xFF222222);
        guiGraphics.fill(left + 1, top + 1, left + STATUS_ICON_SIZE - 1, top + STATUS_ICON_SIZE - 1, 0xFFEFEFEF);
        if (active) {
            // Four 2-pixel-wide columns stepping down and then up form a tick inside the 12-pixel
            // interior.
            guiGraphics.fill(left + 3, top + 7, left + 5, top + 10, color);
            guiGraphics.fill(left + 5, top + 9, left + 7, top + 11, color);
            guiGraphics.fill(left + 7, top + 6, left + 9, top + 9, color);
            guiGraphics.fill(left + 9, top + 3, left + 11, top + 7, color);
        } else {
            // Two diagonals of 2 by 2 blocks, four going down-right and four going up-right, form
            // a cross.
            guiGraphics.fill(left + 3, top + 3, left + 5, top + 5, color);
            guiGraphics.fill(left + 5, top + 5, left + 7, top + 7, color);
            guiGraphics.fill(left + 7, top + 7, left + 9, top + 9, color);
            guiGraphics.fill(left + 9, top + 9, left + 11, top + 11, color);
            guiGraphics.fill(left + 9, top + 3, left + 11, top + 5, color);
            guiGraphics.fill(left + 7, top + 5, left + 9, top + 7, color);
            guiGraphics.fill(left + 5, top + 7, left + 7, top + 9, color);
            guiGraphics.fill(left + 3, top + 9, left + 5, top + 11, color);
        }
    }
}
