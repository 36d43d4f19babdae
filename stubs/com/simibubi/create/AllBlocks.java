// Stand-in for Create's AllBlocks: the Create blocks the mod and its tests meet, registered with
// their block items under Create's ids when this class loads (register() loads it and
// AllBlockEntityTypes).
package com.simibubi.create;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class AllBlocks {
    public static final Block DEPLOYER = register("deployer", () -> AllBlockEntityTypes.DEPLOYER);
    public static final Block MECHANICAL_DRILL = register("mechanical_drill", () -> AllBlockEntityTypes.DRILL);
    public static final Block SCHEMATICANNON = register("schematicannon", () -> AllBlockEntityTypes.SCHEMATICANNON);
    public static final Block MECHANICAL_PISTON = register("mechanical_piston", () -> AllBlockEntityTypes.MECHANICAL_PISTON);

    private AllBlocks() {
    }

    /** Loads this class and AllBlockEntityTypes, which registers the blocks, their items and block entity types once. */
    public static void register() {
        AllBlockEntityTypes.register();
    }

    private static Block register(String name, Supplier<BlockEntityType<?>> blockEntityType) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", name);
        Block block = Registry.register(BuiltInRegistries.BLOCK, id,
                new MachineBlock(Block.Properties.of().strength(1.5f), blockEntityType));
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        return block;
    }

    /** A Create machine block: it makes its block entity of the given type. */
    public static class MachineBlock extends Block implements EntityBlock {
        private final Supplier<BlockEntityType<?>> blockEntityType;

        public MachineBlock(Properties properties, Supplier<BlockEntityType<?>> blockEntityType) {
            super(properties);
            this.blockEntityType = blockEntityType;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return blockEntityType.get().create(pos, state);
        }
    }
}
