// Stand-in for Create's SuperGlueEntity: an entity whose box marks the blocks glued together.
package com.simibubi.create.content.contraptions.glue;

import com.simibubi.create.AllEntityTypes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class SuperGlueEntity extends Entity {
    private AABB box;

    public SuperGlueEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public SuperGlueEntity(Level level, AABB box) {
        this(AllEntityTypes.SUPER_GLUE, level);
        setBox(box);
    }

    public void setBox(AABB box) {
        this.box = box;
        setPos((box.minX + box.maxX) / 2.0, box.minY, (box.minZ + box.maxZ) / 2.0);
    }

    @Override
    public AABB getBoundingBox() {
        return box != null ? box : super.getBoundingBox();
    }
}
