/*
 * Gives Create contraption entities a field for the UUID of their assembler, exposed through the
 * AssembledStructureOwner interface so other code can cast the entity and read or set it. The id
 * is appended after Create writes the entity's own data and read back after Create reads it, so it
 * survives saving and reloading the entity.
 */
package me.garsato.eggfrysclaimblock.mixin;

import java.util.UUID;

import me.garsato.eggfrysclaimblock.protection.AssembledStructureOwner;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.simibubi.create.content.contraptions.AbstractContraptionEntity", remap = false)
public abstract class CreateContraptionOwnerMixin implements AssembledStructureOwner {
    @Unique
    private UUID eggfrysclaimblock$assemblerId;

    @Override
    public UUID eggfrysclaimblock$getAssemblerId() {
        return eggfrysclaimblock$assemblerId;
    }

    @Override
    public void eggfrysclaimblock$setAssemblerId(UUID assemblerId) {
        eggfrysclaimblock$assemblerId = assemblerId;
    }

    @Inject(method = "writeAdditional", at = @At("TAIL"))
    private void eggfrysclaimblock$saveAssemblerId(
            CompoundTag tag,
            HolderLookup.Provider registries,
            boolean spawnPacket,
            CallbackInfo ci
    ) {
        // Nothing is written when no assembler is set, which reading turns back into null.
        if (eggfrysclaimblock$assemblerId != null) {
            tag.putUUID("eggfrysclaimblock_assembler", eggfrysclaimblock$assemblerId);
        }
    }

    @Inject(method = "readAdditional", at = @At("TAIL"))
    private void eggfrysclaimblock$loadAssemblerId(
            CompoundTag tag,
            boolean spawnData,
            CallbackInfo ci
    ) {
        // Always overwrites the field, so data without the key clears any previous value to null.
        eggfrysclaimblock$assemblerId = tag.hasUUID("eggfrysclaimblock_assembler")
                ? tag.getUUID("eggfrysclaimblock_assembler")
                : null;
    }
}
