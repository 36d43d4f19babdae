package me.garsato.eggfrysclaimblock.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Common part of the anchor and validator menus: the block's own slots come first, then the player
 * inventory at 8,84 and the hotbar at 8,142. Shift-click moves stacks between the two groups.
 */
abstract class BlockEntityMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final Block block;
    private int blockSlotCount;

    protected BlockEntityMenu(MenuType<?> menuType, int windowId, Inventory playerInventory, BlockPos pos, Block block) {
        super(menuType, windowId);
        this.access = ContainerLevelAccess.create(playerInventory.player.level(), pos);
        this.block = block;
    }

    /**
     * Call after adding the block's slots, so everything added before counts as the block's.
     */
    protected void addPlayerInventory(Inventory playerInventory) {
        blockSlotCount = slots.size();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < blockSlotCount
                ? moveItemStackTo(stack, blockSlotCount, slots.size(), true)
                : moveItemStackTo(stack, 0, blockSlotCount, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    /**
     * Valid while the block is still there and the player is within 8 blocks of it.
     */
    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, block);
    }
}
