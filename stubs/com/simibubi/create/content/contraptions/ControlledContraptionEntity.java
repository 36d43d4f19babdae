// Stand-in for Create's ControlledContraptionEntity: a contraption entity driven by a block such as
// a mechanical bearing. It declares the mod's AssembledStructureOwner, whose methods
// AbstractContraptionEntity carries (see there why the interface is declared here).
package com.simibubi.create.content.contraptions;

import com.simibubi.create.AllEntityTypes;

import me.garsato.eggfrysclaimblock.protection.AssembledStructureOwner;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ControlledContraptionEntity extends AbstractContraptionEntity implements AssembledStructureOwner {
    public ControlledContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static ControlledContraptionEntity create(Level level, Contraption contraption) {
        ControlledContraptionEntity entity = new ControlledContraptionEntity(AllEntityTypes.CONTROLLED_CONTRAPTION, level);
        entity.setContraption(contraption);
        return entity;
    }
}
