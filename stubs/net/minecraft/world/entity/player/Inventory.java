// Stand-in for Minecraft's player Inventory: 36 slots, the first 9 the hotbar.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    @Override
    public int getContainerSize() {
        // Counts only the 36 main slots, whereas Minecraft also counts armor and offhand.
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Puts the stack in the first empty slot; false when the inventory is full. */
    public boolean add(ItemStack stack) {
        // Fills empty slots only, whereas Minecraft first tops up matching stacks.
        int free = items.indexOf(ItemStack.EMPTY);
        for (int slot = 0; free < 0 && slot < items.size(); slot++) {
            if (items.get(slot).isEmpty()) {
                free = slot;
            }
        }
        if (free < 0) {
            return false;
        }
        items.set(free, stack.copy());
        stack.setCount(0);
        return true;
    }
}
