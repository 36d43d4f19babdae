// Stand-in for Create's SchematicannonBlockEntity: the block entity of Create's schematicannon block (create:schematicannon); here it
// holds nothing beyond what every block entity holds.
package com.simibubi.create.content.schematics.cannon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SchematicannonBlockEntity extends BlockEntity {
    public SchematicannonBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
