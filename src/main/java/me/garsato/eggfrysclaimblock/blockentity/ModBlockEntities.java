/*
 * Registers the block entity types for the claim anchor and validator blocks in the mod's
 * namespace through a deferred register. Each type is created later from its supplier and bound to
 * its single block. register must be called with the mod event bus before the suppliers are read,
 * as the anchor's constructor reads CLAIM_ANCHOR_BE.
 */
package me.garsato.eggfrysclaimblock.blockentity;

import java.util.function.Supplier;

import me.garsato.eggfrysclaimblock.block.ModBlocks;
import me.garsato.eggfrysclaimblock.eggfrysClaimBlock;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, eggfrysClaimBlock.MODID);

    /**
     * The type exists only after registration runs, so get() must not be called before then.
     */
    public static final Supplier<BlockEntityType<ClaimAnchorBlockEntity>> CLAIM_ANCHOR_BE =
            BLOCK_ENTITIES.register("claim_anchor_be",
                    () -> BlockEntityType.Builder.of(
                            ClaimAnchorBlockEntity::new,
                            ModBlocks.CLAIM_ANCHOR.get()
                    ).build(null));

    public static final Supplier<BlockEntityType<ValidatorBlockEntity>> VALIDATOR_BE =
            BLOCK_ENTITIES.register("validator_be",
                    () -> BlockEntityType.Builder.of(
                            ValidatorBlockEntity::new,
                            ModBlocks.VALIDATOR.get()
                    ).build(null));

    /**
     * Hooks the deferred register onto the mod bus so the types are created during registry setup.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
