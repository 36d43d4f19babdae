/*
 * Defines the Validator block. Each placed block gets a ValidatorBlockEntity, and only the server
 * ticks it. On the server, a right-click opens a ValidatorMenu tied to the block position.
 * Replacing the block with a different one drops the entity's inventory through
 * ClaimAnchorBlock.dropContents.
 */
package me.garsato.eggfrysclaimblock.block;

import me.garsato.eggfrysclaimblock.blockentity.ModBlockEntities;
import me.garsato.eggfrysclaimblock.blockentity.ValidatorBlockEntity;
import me.garsato.eggfrysclaimblock.menu.ValidatorMenu;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Validator: one slot that stamps allowed items with the team of the claim it stands in.
 */
public class ValidatorBlock extends Block implements EntityBlock {
    public ValidatorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ValidatorBlockEntity(pos, state);
    }

    /**
     * Only the server ticks; the client copy follows through update tags and menu data.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The isClientSide test comes first, so client levels get a null ticker whatever the type;
        // the cast relies on the type check that follows.
        return !level.isClientSide && type == ModBlockEntities.VALIDATOR_BE.get()
                ? (tickLevel, pos, tickState, blockEntity) -> ((ValidatorBlockEntity) blockEntity).tick(tickLevel, pos, tickState)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Unlike the anchor there is no permission check, so any player on the server can open the
        // menu.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ValidatorBlockEntity) {
            player.openMenu(new SimpleMenuProvider((windowId, inventory, opener) -> new ValidatorMenu(windowId, inventory, pos), getName()), pos);
        }
        // It returns sidedSuccess on both sides, even when no validator entity was found at pos.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // As with the anchor, a change that keeps the block, such as a state update, drops
        // nothing.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ValidatorBlockEntity validatorBE) {
            ClaimAnchorBlock.dropContents(level, pos, validatorBE.getInventory());
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
