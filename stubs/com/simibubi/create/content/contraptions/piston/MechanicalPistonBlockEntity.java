// Stand-in for Create's MechanicalPistonBlockEntity: the block entity of Create's mechanical_piston block (create:mechanical_piston); here it
// holds nothing beyond what every block entity holds.
package com.simibubi.create.content.contraptions.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MechanicalPistonBlockEntity extends BlockEntity {
    public MechanicalPistonBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
