/*
 * Tracks whether this block sits in a chunk held by an active claim anchor and, if so, which team
 * it is, and stamps that team name onto the item in its single slot. On the server, `tick`
 * re-checks the claim periodically. When the status changes, it updates the fields, re-stamps the
 * item, marks the block dirty and pushes the new data to clients. Clients receive the saved tag
 * through the update packet. The menu reads the active flag through `dataAccess`, which answers
 * from live state on the server and from the synced `activeData` on the client.
 */
package me.garsato.eggfrysclaimblock.blockentity;

import me.garsato.eggfrysclaimblock.Config;
import me.garsato.eggfrysclaimblock.protection.ClaimProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class ValidatorBlockEntity extends BlockEntity {
    /**
     * Custom-data key on the held stack whose value is the team name this block validated it for.
     */
    public static final String VALIDATED_TEAM_TAG = "eggfrysclaimblock:validator_team";

    /**
     * One slot; items are accepted only while the validator is active and the configured item
     * check passes.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return isValidatorActive() && Config.isValidatorItemAllowed(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Stamping happens before `setChanged` and the sync, so the saved and sent slot
            // already carries the team tag.
            validateStoredItem();
            setChanged();
            syncToClient();
        }
    };

    private boolean active;
    private String teamName = "";
    /**
     * Countdown between claim scans; it starts at zero, so the first server tick scans at once.
     */
    private int scanTicks;
    /**
     * Client-side mirror of the active flag, written by `dataAccess.set` and by `loadAdditional`.
     */
    private int activeData;

    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // The client has no claim lookup, so it returns the synced value, while the server
                // derives 1 or 0 from `isValidatorActive`.
                case 0 -> level != null && level.isClientSide ? activeData : isValidatorActive() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) {
                activeData = value;
            }
        }

        @Override
        public int getCount() {
            return 1;
        }
    };

    public ValidatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VALIDATOR_BE.get(), pos, state);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide) {
            return;
        }
        // Reset to 20, then 20 ticks decrement it to zero, so a scan runs on every 21st server
        // tick.
        if (scanTicks > 0) {
            scanTicks--;
            return;
        }
        scanTicks = 20;
        updateClaimStatus();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.putBoolean("Active", active);
        tag.putString("TeamName", teamName);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without this guard, a tag lacking the key would deserialize an empty compound into the
        // handler.
        if (tag.contains("Inventory")) {
            inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        }
        active = tag.getBoolean("Active");
        teamName = tag.getString("TeamName");
        // Loading runs on the client too when an update tag arrives, so this keeps the mirrored
        // flag in step with `active`.
        activeData = active ? 1 : 0;
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    public boolean isValidatorActive() {
        // A team name is required as well, so an anchor whose book gives a blank name still counts
        // as inactive.
        return active && !teamName.isBlank();
    }

    public String getTeamName() {
        return teamName;
    }

    private void updateClaimStatus() {
        if (level == null || level.isClientSide) {
            return;
        }

        ClaimAnchorBlockEntity anchorBE = ClaimProtection.getActiveProtectorAt(level, worldPosition);
        boolean newActive = anchorBE != null;
        String newTeamName = anchorBE != null ? anchorBE.getBookTeamName() : "";

        // Work is done only on a real change, so an unchanged scan costs no save or network
        // update.
        if (active != newActive || !teamName.equals(newTeamName)) {
            active = newActive;
            teamName = newTeamName;
            activeData = active ? 1 : 0;
            // On loss of the claim, the early return in `validateStoredItem` leaves any existing
            // stamp on the item unchanged.
            validateStoredItem();
            setChanged();
            syncToClient();
        }
    }

    private void validateStoredItem() {
        if (!isValidatorActive()) {
            return;
        }

        ItemStack stack = inventory.getStackInSlot(0);
        if (stack.isEmpty() || !Config.isValidatorItemAllowed(stack)) {
            return;
        }

        // The existing custom data is copied, so other keys on the stack survive and only the team
        // entry is overwritten.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(VALIDATED_TEAM_TAG, teamName);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            // Old and new state are the same because only block entity data changed, and
            // `UPDATE_CLIENTS` makes tracking clients request `getUpdatePacket`.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full save data (inventory, active flag, team name), which
        // `loadAdditional` reads on the client.
        return saveWithoutMetadata(registries);
    }
}
