/*
 * Defines the Claim Anchor block, which has a boolean ACTIVE state and creates a
 * ClaimAnchorBlockEntity at each placed position, handing every tick of that entity type to the
 * entity's tick method. On the server, a right-click checks canPlayerOpen and then either opens a
 * ClaimAnchorMenu bound to the block position or shows a refusal on the action bar. Comparators
 * read a fuel signal from the block entity. When the block is replaced by a different block, the
 * entity's inventory is dropped before super.onRemove runs.
 */
package me.garsato.eggfrysclaimblock.block;

import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;
import me.garsato.eggfrysclaimblock.blockentity.ModBlockEntities;
import me.garsato.eggfrysclaimblock.menu.ClaimAnchorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The Claim Anchor. ACTIVE mirrors "burning with a valid book" and is kept in step by the block
 * entity.
 */
public class ClaimAnchorBlock extends Block implements EntityBlock {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public ClaimAnchorBlock(Properties properties) {
        super(properties);
        // The Block constructor has already built stateDefinition through
        // createBlockStateDefinition, so ACTIVE exists here, and every new anchor starts inactive.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ClaimAnchorBlockEntity(pos, state);
    }

    /**
     * Ticks on both sides: the client side only counts the attack glow down.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is chosen only by comparing the type with the registered anchor type, and any
        // other type gets null, meaning no ticking. There is no side test, and the cast relies on
        // the type check.
        return type == ModBlockEntities.CLAIM_ANCHOR_BE.get()
                ? (tickLevel, pos, tickState, blockEntity) -> ((ClaimAnchorBlockEntity) blockEntity).tick(tickLevel, pos, tickState)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // On the client, or when no anchor entity is at pos, it returns sidedSuccess without
        // opening anything, so the server alone checks permission and opens the menu.
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof ClaimAnchorBlockEntity anchorBE)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!anchorBE.canPlayerOpen(player)) {
            // Passing true to displayClientMessage shows the text on the action bar instead of in
            // chat.
            player.displayClientMessage(Component.literal(
                    "Only owners and officers of " + anchorBE.getBookTeamName() + " can open this active Claim Anchor."
            ), true);
            return InteractionResult.FAIL;
        }
        // openMenu with pos also sends the position to the client, which builds the same
        // ClaimAnchorMenu from it.
        player.openMenu(new SimpleMenuProvider((windowId, inventory, opener) -> new ClaimAnchorMenu(windowId, inventory, pos), getName()), pos);
        return InteractionResult.CONSUME;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // If no anchor entity is found at pos, the comparator reads 0.
        return level.getBlockEntity(pos) instanceof ClaimAnchorBlockEntity anchorBE ? anchorBE.getFuelInventoryComparatorSignal() : 0;
    }

    /**
     * The book and fuel drop when the anchor is replaced by another block; the anchor itself drops
     * through its loot table.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // state.is(newState.getBlock()) is true when only a property such as ACTIVE changes, so
        // toggling ACTIVE does not spill the book and fuel.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ClaimAnchorBlockEntity anchorBE) {
            dropContents(level, pos, anchorBE.getInventory());
        }
        // The drops happen first, because super.onRemove removes the block entity when the block
        // changes and the inventory is lost after that.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * This is package-private so ValidatorBlock can reuse it. Each slot's stack drops at the
     * block's corner coordinates, and an empty slot spawns nothing.
     */
    static void dropContents(Level level, BlockPos pos, IItemHandler inventory) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), inventory.getStackInSlot(slot));
        }
    }
}
