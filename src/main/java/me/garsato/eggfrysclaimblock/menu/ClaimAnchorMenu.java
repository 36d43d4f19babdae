package me.garsato.eggfrysclaimblock.menu;

import me.garsato.eggfrysclaimblock.Config;
import me.garsato.eggfrysclaimblock.block.ModBlocks;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu of a Claim Anchor. The same constructor serves the server, where the block opens it, and the
 * client, where the menu type builds it from the sent position. Slot 0 holds the written book, slots
 * 1-9 the fuel in the dispenser's 3x3 grid.
 */
public class ClaimAnchorMenu extends BlockEntityMenu {
    private final ClaimAnchorBlockEntity anchorBE;
    private final ContainerData data;

    public ClaimAnchorMenu(int windowId, Inventory playerInventory, BlockPos pos) {
        super(ModMenuTypes.CLAIM_ANCHOR_MENU.get(), windowId, playerInventory, pos, ModBlocks.CLAIM_ANCHOR.get());
        this.anchorBE = (ClaimAnchorBlockEntity) playerInventory.player.level().getBlockEntity(pos);
        ItemStackHandler inventory = anchorBE.getInventory();
        this.data = anchorBE.getDataAccess();

        addSlot(new SlotItemHandler(inventory, 0, 20, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.WRITTEN_BOOK);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new SlotItemHandler(inventory, 1 + col + row * 3, 62 + col * 18, 17 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return stack.is(Config.getFuelItem());
                    }
                });
            }
        }
        addPlayerInventory(playerInventory);
        addDataSlots(data);
    }

    public int getCurrentFuelBurnSecondsRemaining() {
        return data.get(0) / 20;
    }

    /**
     * The part of the current fuel item still to burn, scaled to the given pixel height.
     */
    public int getCurrentFuelBurnScaled(int pixels) {
        int total = data.get(1);
        return total <= 0 ? 0 : Math.min(pixels, (int) ((long) data.get(0) * pixels / total));
    }

    /**
     * Burn ticks left plus stored fuel at the current rate, in whole minutes.
     */
    public int getTotalProtectionMinutes() {
        return (int) ((data.get(0) + (long) anchorBE.getStoredFuelCount() * data.get(3)) / 1200L);
    }

    public int getLastScannedNonNaturalBlocks() {
        return data.get(2);
    }

    public boolean hasValidTeamBook() {
        return data.get(4) != 0;
    }
}
