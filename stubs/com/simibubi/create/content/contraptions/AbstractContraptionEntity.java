// Stand-in for Create's AbstractContraptionEntity: the entity that carries a moving contraption.
// In the game the mod's mixin CreateContraptionOwnerMixin makes this class implement the mod's
// AssembledStructureOwner (an assembler UUID field) and saves/loads that UUID at the end of
// writeAdditional/readAdditional; mixins are not applied here, so this stand-in carries the field,
// the accessor methods and that saving itself, as the applied mixin would. The interface itself is
// declared by the concrete subclasses (ControlledContraptionEntity): the mod tests
// `entity instanceof AssembledStructureOwner` on this type, which Java 17 rejects when the
// static type already implements it (the mixin adds it only at run time).
package com.simibubi.create.content.contraptions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractContraptionEntity extends Entity {
    private static final String ASSEMBLER_KEY = "eggfrysclaimblock_assembler";

    protected Contraption contraption;
    private UUID eggfrysclaimblock$assemblerId;

    protected AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setContraption(Contraption contraption) {
        this.contraption = contraption;
        if (contraption != null) {
            contraption.entity = this;
        }
    }

    /**
     * A player clicking a block of the contraption (localPos is in contraption space). No block of
     * this stand-in reacts to clicks, so nothing is handled.
     */
    public boolean handlePlayerInteraction(Player player, BlockPos localPos, Direction side, InteractionHand interactionHand) {
        return false;
    }

    public void writeAdditional(CompoundTag tag, HolderLookup.Provider registries, boolean spawnPacket) {
        if (eggfrysclaimblock$assemblerId != null) {
            tag.putUUID(ASSEMBLER_KEY, eggfrysclaimblock$assemblerId);
        }
    }

    public void readAdditional(CompoundTag tag, boolean spawnData) {
        eggfrysclaimblock$assemblerId = tag.hasUUID(ASSEMBLER_KEY) ? tag.getUUID(ASSEMBLER_KEY) : null;
    }

    public UUID eggfrysclaimblock$getAssemblerId() {
        return eggfrysclaimblock$assemblerId;
    }

    public void eggfrysclaimblock$setAssemblerId(UUID assemblerId) {
        eggfrysclaimblock$assemblerId = assemblerId;
    }
}
