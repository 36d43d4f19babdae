// Stand-in for Create's DrillBlockEntity: the block entity of Create's mechanical_drill block (create:mechanical_drill); here it
// holds nothing beyond what every block entity holds.
package com.simibubi.create.content.kinetics.drill;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class DrillBlockEntity extends BlockEntity {
    public DrillBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
