package me.garsato.eggfrysclaimblock.block;

import java.util.function.Supplier;

import me.garsato.eggfrysclaimblock.eggfrysClaimBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Blocks of the mod, each with its block item. These registers are separate from
 * eggfrysClaimBlock.BLOCKS and ITEMS, which the main class attaches to the bus itself.
 */
public class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(eggfrysClaimBlock.MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(eggfrysClaimBlock.MODID);

    public static final DeferredBlock<ClaimAnchorBlock> CLAIM_ANCHOR = registerWithItem("claim_anchor",
            () -> new ClaimAnchorBlock(BlockBehaviour.Properties.of().strength(5.0f, 6.0f)));
    public static final DeferredBlock<ValidatorBlock> VALIDATOR = registerWithItem("validator",
            () -> new ValidatorBlock(BlockBehaviour.Properties.of().strength(3.5f)));

    private static <T extends Block> DeferredBlock<T> registerWithItem(String name, Supplier<T> block) {
        DeferredBlock<T> registered = BLOCKS.register(name, block);
        ITEMS.register(name, () -> new BlockItem(registered.get(), new Item.Properties()));
        return registered;
    }

    /**
     * Must be called with the mod event bus before registration runs, or both blocks stay empty.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
    }
}
