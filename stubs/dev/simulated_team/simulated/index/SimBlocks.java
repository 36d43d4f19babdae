// Stand-in for Simulated's block registration: the physics assembler block, its item and its block
// entity type, registered under simulated:physics_assembler when this class loads (register()
// makes it load).
package dev.simulated_team.simulated.index;

import java.util.Set;

import dev.simulated_team.simulated.content.blocks.physics_assembler.PhysicsAssemblerBlock;
import dev.simulated_team.simulated.content.blocks.physics_assembler.PhysicsAssemblerBlockEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class SimBlocks {
    private static final ResourceLocation PHYSICS_ASSEMBLER_ID = ResourceLocation.fromNamespaceAndPath("simulated", "physics_assembler");

    public static final Block PHYSICS_ASSEMBLER = Registry.register(BuiltInRegistries.BLOCK, PHYSICS_ASSEMBLER_ID,
            new PhysicsAssemblerBlock(Block.Properties.of().strength(1.5f)));
    public static final Item PHYSICS_ASSEMBLER_ITEM = Registry.register(BuiltInRegistries.ITEM, PHYSICS_ASSEMBLER_ID,
            new BlockItem(PHYSICS_ASSEMBLER, new Item.Properties()));
    public static final BlockEntityType<PhysicsAssemblerBlockEntity> PHYSICS_ASSEMBLER_BLOCK_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, PHYSICS_ASSEMBLER_ID, new BlockEntityType<>(
                    (pos, state) -> new PhysicsAssemblerBlockEntity(SimBlocks.PHYSICS_ASSEMBLER_BLOCK_ENTITY, pos, state),
                    Set.of(PHYSICS_ASSEMBLER)));

    private SimBlocks() {
    }

    /** Loads this class, which registers the block, its item and its block entity type once. */
    public static void register() {
    }
}
