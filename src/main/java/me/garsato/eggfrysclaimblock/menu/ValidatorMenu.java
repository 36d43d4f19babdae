/*
 * Builds the Validator's menu from a block position on both sides. It adds one slot at 80,35 bound
 * to the validator's item handler, then the player inventory, then the entity's data slots, which
 * keep the active flag in step with the server.
 */
package me.garsato.eggfrysclaimblock.menu;

import me.garsato.eggfrysclaimblock.block.ModBlocks;
import me.garsato.eggfrysclaimblock.blockentity.ValidatorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu of a Validator: its single slot, which only takes what the validator accepts, and the player
 * inventory.
 */
public class ValidatorMenu extends BlockEntityMenu {
    private final ValidatorBlockEntity validatorBE;
    private final ContainerData data;

    public ValidatorMenu(int windowId, Inventory playerInventory, BlockPos pos) {
        super(ModMenuTypes.VALIDATOR_MENU.get(), windowId, playerInventory, pos, ModBlocks.VALIDATOR.get());
        this.validatorBE = (ValidatorBlockEntity) playerInventory.player.level().getBlockEntity(pos);
        this.data = validatorBE.getDataAccess();
        // The slot is added before addPlayerInventory, so it counts as the block's slot for
        // shift-click moves.
        addSlot(new SlotItemHandler(validatorBE.getInventory(), 0, 80, 35));
        addPlayerInventory(playerInventory);
        addDataSlots(data);
    }

    public boolean isValidatorActive() {
        return data.get(0) != 0;
    }

    public String getTeamName() {
        return validatorBE.getTeamName();
    }
}
