/*
 * Persists a map from Sable structure UUIDs to assembler player UUIDs as saved world data. Static
 * getAssembler and setAssembler reach the single instance through get, which creates the data if
 * needed. On the client, or without a server, they return null or do nothing. save writes each
 * pair as a compound in an "Entries" list, and load reads the list back.
 */
package me.garsato.eggfrysclaimblock.protection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class AssembledStructureOwnerData extends SavedData {
    private static final String DATA_NAME = "eggfrysclaimblock_assembled_structure_owners";

    private final Map<UUID, UUID> assemblers = new HashMap<>();

    public static AssembledStructureOwnerData get(Level level) {
        if (level == null || level.isClientSide || level.getServer() == null) {
            return null;
        }

        // Always stored in the overworld's data storage, whatever level is passed, so every
        // dimension shares one map.
        ServerLevel storageLevel = level.getServer().overworld();
        return storageLevel.getDataStorage().computeIfAbsent(
                new Factory<>(AssembledStructureOwnerData::new, AssembledStructureOwnerData::load),
                DATA_NAME);
    }

    public static UUID getAssembler(Level level, UUID structureId) {
        AssembledStructureOwnerData data = get(level);
        return data == null || structureId == null ? null : data.assemblers.get(structureId);
    }

    public static void setAssembler(Level level, UUID structureId, UUID assemblerId) {
        AssembledStructureOwnerData data = get(level);
        if (data != null) {
            data.set(structureId, assemblerId);
        }
    }

    /**
     * Used by the Factory in get when saved data for DATA_NAME already exists; a fresh instance is
     * built otherwise.
     */
    public static AssembledStructureOwnerData load(CompoundTag tag, HolderLookup.Provider registries) {
        AssembledStructureOwnerData data = new AssembledStructureOwnerData();
        // Entries missing either UUID are dropped on load.
        ListTag entries = tag.getList("Entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            if (entry.hasUUID("Structure") && entry.hasUUID("Assembler")) {
                data.assemblers.put(entry.getUUID("Structure"), entry.getUUID("Assembler"));
            }
        }
        return data;
    }

    /**
     * A null structure id is ignored. A null assembler removes the mapping and marks the data
     * dirty only if an entry existed. Storing a value always marks it dirty, even when the value
     * is unchanged.
     */
    private void set(UUID structureId, UUID assemblerId) {
        if (structureId == null) {
            return;
        }

        if (assemblerId == null) {
            if (this.assemblers.remove(structureId) != null) {
                this.setDirty();
            }
            return;
        }

        this.assemblers.put(structureId, assemblerId);
        this.setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        // No value is null here, because set removes the entry instead of storing a null.
        this.assemblers.forEach((structureId, assemblerId) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Structure", structureId);
            entry.putUUID("Assembler", assemblerId);
            entries.add(entry);
        });

        tag.put("Entries", entries);
        return tag;
    }
}
