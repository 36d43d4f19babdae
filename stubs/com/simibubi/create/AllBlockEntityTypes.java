// Stand-in for Create's AllBlockEntityTypes: the block entity types of the Create blocks in
// AllBlocks, registered under Create's ids when this class loads (register() makes it load).
package com.simibubi.create;

import com.simibubi.create.content.contraptions.piston.MechanicalPistonBlockEntity;
import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;
import com.simibubi.create.content.kinetics.drill.DrillBlockEntity;
import com.simibubi.create.content.schematics.cannon.SchematicannonBlockEntity;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * This stub holds only four block entity types and puts each one straight into the vanilla
 * registry as the class loads, while Create's own class builds many more types through its
 * registration helper.
 */
public final class AllBlockEntityTypes {
    public static final BlockEntityType<DeployerBlockEntity> DEPLOYER = register("deployer",
            (pos, state) -> new DeployerBlockEntity(AllBlockEntityTypes.DEPLOYER, pos, state), AllBlocks.DEPLOYER);
    public static final BlockEntityType<DrillBlockEntity> DRILL = register("mechanical_drill",
            (pos, state) -> new DrillBlockEntity(AllBlockEntityTypes.DRILL, pos, state), AllBlocks.MECHANICAL_DRILL);
    public static final BlockEntityType<SchematicannonBlockEntity> SCHEMATICANNON = register("schematicannon",
            (pos, state) -> new SchematicannonBlockEntity(AllBlockEntityTypes.SCHEMATICANNON, pos, state), AllBlocks.SCHEMATICANNON);
    public static final BlockEntityType<MechanicalPistonBlockEntity> MECHANICAL_PISTON = register("mechanical_piston",
            (pos, state) -> new MechanicalPistonBlockEntity(AllBlockEntityTypes.MECHANICAL_PISTON, pos, state), AllBlocks.MECHANICAL_PISTON);

    private AllBlockEntityTypes() {
    }

    /** Loads this class (and AllBlocks), which registers the types once. */
    public static void register() {
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name,
            BlockEntityType.BlockEntitySupplier<T> factory, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", name),
                new BlockEntityType<>(factory, Set.of(block)));
    }
}
