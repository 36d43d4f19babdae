// Stand-in for Create's MovementContext: what a moving actor (drill, deployer, ...) of a contraption
// knows about itself while the contraption moves.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MovementContext {
    public Level world;
    public Contraption contraption;
    /** The actor's position inside the contraption. */
    public BlockPos localPos;
    /** The actor's position in the world, set while the contraption moves; null before that. */
    public Vec3 position;
    /** Set by an actor to hold the contraption in place. */
    public boolean stall;

    public MovementContext(Level world, BlockPos localPos, Contraption contraption) {
        this.world = world;
        this.localPos = localPos;
        this.contraption = contraption;
    }
}
