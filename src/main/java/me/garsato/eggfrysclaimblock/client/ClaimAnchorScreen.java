/*
 * Draws the claim anchor's container screen: the dispenser background, a slot frame, a fuel burn
 * bar, a brick icon and a book validity mark, then hover tooltips and a remaining-time label.
 * Every shown value is read from the menu each frame (scaled fuel, fuel seconds, last scanned
 * block count, book validity and total protection minutes), so the screen keeps no state of its
 * own beyond fixed layout constants. The title comes from the written book in slot 0 when it has
 * book content.
 */
package me.garsato.eggfrysclaimblock.client;

import me.garsato.eggfrysclaimblock.menu.ClaimAnchorMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Blocks;

/**
 * {@code ClaimAnchorScreen} – client-side GUI for the Claim Anchor Block.
 *
 * Purpose:
 *   Renders the dispenser-like UI and overlays (burn bar, block count, book validity)
 *   using data provided by {@link me.garsato.eggfrysclaimblock.menu.ClaimAnchorMenu}.
 *
 * Non-responsibility:
 *   Does NOT perform any server-side logic (including fuel consumption ticking).
 *
 */
public class ClaimAnchorScreen extends AbstractContainerScreen<ClaimAnchorMenu> {

    /**
     * The vanilla dispenser texture is reused as the background, and its 176x166 panel matches the
     * imageWidth and imageHeight set in the constructor.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/dispenser.png");

    /** Burn bar – positioned inside the panel border. */
    private static final int BURN_BAR_X      = 122;
    /**
     * All layout constants are offsets from the panel's top-left corner: the draw code adds
     * leftPos and topPos, and isHovering adds them itself, so the same numbers serve both drawing
     * and hover tests.
     */
    private static final int BURN_BAR_Y      = 17;
    private static final int BURN_BAR_WIDTH  = 10;
    private static final int BURN_BAR_HEIGHT = 54;

    private static final int BLOCK_COUNT_ICON_X = 140;
    private static final int BLOCK_COUNT_ICON_Y = 35;

    private static final int BOOK_VALID_ICON_X = 21;
    private static final int BOOK_VALID_ICON_Y = 56;
    private static final int BOOK_VALID_ICON_SIZE = 14;

    /**
     * One static stack is shared by every screen and is only rendered, never changed here.
     */
    private static final ItemStack BLOCK_COUNT_ICON = new ItemStack(Blocks.BRICKS);

    public ClaimAnchorScreen(ClaimAnchorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth  = 176;
        this.imageHeight = 166;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background, slots and labels first, so the tooltips drawn
        // after it appear on top; renderTooltip handles tooltips for hovered slot items.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTooltip(guiGraphics, mouseX, mouseY);

        if (isHovering(BURN_BAR_X, BURN_BAR_Y, BURN_BAR_WIDTH, BURN_BAR_HEIGHT, mouseX, mouseY)) {
            int seconds = this.menu.getCurrentFuelBurnSecondsRemaining();
            String fuelText;
            if (seconds > 0) {
                // The %02d pads the seconds, so 125 seconds shows as "2m 05s".
                fuelText = String.format("Current fuel: %dm %02ds", seconds / 60, seconds % 60);
            } else {
                fuelText = "Current fuel: empty";
            }
            guiGraphics.renderTooltip(this.font, Component.literal(fuelText), mouseX, mouseY);
        }

        // The 16x16 hover box matches the item icon drawn at the same offset in renderBg.
        if (isHovering(BLOCK_COUNT_ICON_X, BLOCK_COUNT_ICON_Y, 16, 16, mouseX, mouseY)) {
            guiGraphics.renderTooltip(this.font, Component.literal("Non-natural blocks: " + this.menu.getLastScannedNonNaturalBlocks()), mouseX, mouseY);
        }

        if (isHovering(BOOK_VALID_ICON_X, BOOK_VALID_ICON_Y, BOOK_VALID_ICON_SIZE, BOOK_VALID_ICON_SIZE, mouseX, mouseY)) {
            String bookText = this.menu.hasValidTeamBook() ? "Valid book" : "Invalid book";
            guiGraphics.renderTooltip(this.font, Component.literal(bookText), mouseX, mouseY);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, this.getTitle(), this.titleLabelX, this.titleLabelY, 0x404040, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);

        int totalMin = this.menu.getTotalProtectionMinutes();
        String totalText;
        // For example, 135 minutes shows "2h 15m", while 45 minutes shows "45m"; the text is green
        // above zero and red at zero or below.
        if(totalMin >= 60){
            totalText = String.format("Time Remaining: %dh %dm", totalMin / 60, totalMin % 60);
        }else{
            totalText = "Time Remaining: "+totalMin + "m";
        }
        guiGraphics.drawString(this.font, Component.literal(totalText), 60, 72, totalMin > 0 ? 0x00AA00 : 0xAA0000, false);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // These equal leftPos and topPos, which the base screen centres the same way when it is
        // initialised.
        int x = (this.width  - this.imageWidth)  / 2;
        int y = (this.height - this.imageHeight) / 2;
        guiGraphics.blit(TEXTURE, x, y, 0, 0, this.imageWidth, this.imageHeight);

        int guiLeft = this.leftPos;
        int guiTop = this.topPos;

        // Slot frame at fixed menu coords (19, 34).
        guiGraphics.renderOutline(guiLeft + 19, guiTop + 34, 18, 18, 0xFF222222);

        drawBurnBar(guiGraphics, guiLeft, guiTop);
        guiGraphics.renderItem(BLOCK_COUNT_ICON, guiLeft + BLOCK_COUNT_ICON_X, guiTop + BLOCK_COUNT_ICON_Y);
        drawBookValidityIcon(guiGraphics, guiLeft + BOOK_VALID_ICON_X, guiTop + BOOK_VALID_ICON_Y);
    }

    private void drawBurnBar(GuiGraphics guiGraphics, int guiLeft, int guiTop) {
        int x = guiLeft + BURN_BAR_X;
        int y = guiTop + BURN_BAR_Y;
        // The inner height is 52 because the 1px border is left out at the top and the bottom; the
        // fill grows upward from the bottom, so a fill of 26 gives fillTop = y + 27 and the lower
        // half is lit.
        int innerHeight = BURN_BAR_HEIGHT - 2;
        int fill = this.menu.getCurrentFuelBurnScaled(innerHeight);
        int fillTop = y + 1 + innerHeight - fill;

        // Frame: dark border and dark brown inner background.
        guiGraphics.fill(x, y, x + BURN_BAR_WIDTH, y + BURN_BAR_HEIGHT, 0xFF222222);
        guiGraphics.fill(x + 1, y + 1, x + BURN_BAR_WIDTH - 1, y + BURN_BAR_HEIGHT - 1, 0xFF3A1C16);

        // Fuel fill with a lighter highlight strip at the top.
        if (fill > 0) {
            guiGraphics.fill(x + 1, fillTop, x + BURN_BAR_WIDTH - 1, y + BURN_BAR_HEIGHT - 1, 0xFFFF4A1C);
            // The highlight is a third of the fill height and at least 1px, inset one more pixel
            // on each side; a fill of 26 gives an 8px strip.
            guiGraphics.fill(x + 2, fillTop, x + BURN_BAR_WIDTH - 2, fillTop + Math.max(1, fill / 3), 0xFFFFB347);
        }
    }

    private void drawBookValidityIcon(GuiGraphics guiGraphics, int x, int y) {
        boolean valid = this.menu.hasValidTeamBook();
        int color = valid ? 0xFF00AA00 : 0xFFAA0000;

        guiGraphics.renderOutline(x, y, BOOK_VALID_ICON_SIZE, BOOK_VALID_ICON_SIZE, 0xFF222222);
        guiGraphics.fill(x + 1, y + 1, x + BOOK_VALID_ICON_SIZE - 1, y + BOOK_VALID_ICON_SIZE - 1, 0xFFEFEFEF);

        if (valid) {
            // The four 2px-wide steps form a tick that dips and then rises to the right inside the
            // 14px box.
            guiGraphics.fill(x + 3, y + 7, x + 5, y + 10, color);
            guiGraphics.fill(x + 5, y + 9, x + 7, y + 11, color);
            guiGraphics.fill(x + 7, y + 6, x + 9, y + 9, color);
            guiGraphics.fill(x + 9, y + 3, x + 11, y + 7, color);
        } else {
            // 4x4 cell grid: X pattern (\ and / combined).
            guiGraphics.fill(x + 3, y + 3, x + 5, y + 5, color);
            guiGraphics.fill(x + 5, y + 5, x + 7, y + 7, color);
            guiGraphics.fill(x + 7, y + 7, x + 9, y + 9, color);
            guiGraphics.fill(x + 9, y + 9, x + 11, y + 11, color);

            guiGraphics.fill(x + 9, y + 3, x + 11, y + 5, color);
            guiGraphics.fill(x + 7, y + 5, x + 9, y + 7, color);
            guiGraphics.fill(x + 5, y + 7, x + 7, y + 9, color);
            guiGraphics.fill(x + 3, y + 9, x + 5, y + 11, color);
        }
    }

    @Override
    public Component getTitle() {
        // Show the written book's title as the GUI title.
        ItemStack bookStack = this.menu.getSlot(0).getItem();
        // Checking for a written book keeps other items in slot 0 from being read as books; the
        // content can still be absent, hence the null check.
        if (!bookStack.isEmpty() && bookStack.is(Items.WRITTEN_BOOK)) {
            WrittenBookContent content = bookStack.get(DataComponents.WRITTEN_BOOK_CONTENT);
            if (content != null) {
                // WrittenBookContent record: title() returns Filterable<String>; .raw() gives the unfiltered String.
                return Component.literal(content.title().raw());
            }
        }
        // Falls back to the title passed to the constructor.
        return super.getTitle();
    }
}
