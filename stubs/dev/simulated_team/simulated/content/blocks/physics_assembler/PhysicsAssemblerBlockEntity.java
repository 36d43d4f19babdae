// Stand-in for Simulated's PhysicsAssemblerBlockEntity: the block entity of the physics assembler.
// Here it only keeps the last assembly failure reported to it (getLastFailure, for tests).
package dev.simulated_team.simulated.content.blocks.physics_assembler;

import com.simibubi.create.content.contraptions.AssemblyException;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PhysicsAssemblerBlockEntity extends BlockEntity {
    private AssemblyException lastFailure;

    public PhysicsAssemblerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    private void assemblyFailed(AssemblyException exception) {
        lastFailure = exception;
        setChanged();
    }

    public AssemblyException getLastFailure() {
        return lastFailure;
    }
}
