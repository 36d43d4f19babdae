// Stand-in for Simulated's PhysicsAssemblerBlock: the physics assembler block, which makes its
// block entity.
package dev.simulated_team.simulated.content.blocks.physics_assembler;

import dev.simulated_team.simulated.index.SimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PhysicsAssemblerBlock extends Block implements EntityBlock {
    public PhysicsAssemblerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return SimBlocks.PHYSICS_ASSEMBLER_BLOCK_ENTITY.create(pos, state);
    }
}
