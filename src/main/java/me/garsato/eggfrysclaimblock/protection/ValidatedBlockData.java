/*
 * Keeps a per-level, saved map from block positions to team names, stored in the server level's
 * data storage under DATA_NAME. Positions are packed with BlockPos.asLong and written to NBT as
 * decimal string keys under the "Positions" compound. Changes call setDirty so the storage writes
 * them on its next save.
 */
package me.garsato.eggfrysclaimblock.protection;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class ValidatedBlockData extends SavedData {
    private static final String DATA_NAME = "eggfrysclaimblock_validated_blocks";
    private static final String POSITIONS_TAG = "Positions";

    /**
     * Keys are packed BlockPos.asLong values. Blank team names are never stored, since both
     * setTeam and load drop them.
     */
    private final Map<Long, String> validatedTeams = new HashMap<>();

    /**
     * Returns null for any level that is not a ServerLevel. Otherwise computeIfAbsent loads the
     * stored data from disk or creates an empty map, and returns the existing instance on later
     * calls.
     */
    public static ValidatedBlockData get(Level level) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }

        return serverLevel.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(ValidatedBlockData::new, ValidatedBlockData::load),
            DATA_NAME
        );
    }

    /**
     * Keys that do not parse as a long are skipped, and entries with blank names are dropped, so a
     * damaged entry loses only itself.
     */
    public static ValidatedBlockData load(CompoundTag tag, HolderLookup.Provider registries) {
        ValidatedBlockData data = new ValidatedBlockData();
        CompoundTag positions = tag.getCompound(POSITIONS_TAG);

        for (String key : positions.getAllKeys()) {
            try {
                long posKey = Long.parseLong(key);
                String teamName = positions.getString(key);
                if (!teamName.isBlank()) {
                    data.validatedTeams.put(posKey, teamName);
                }
            } catch (NumberFormatException ignored) {
            }
        }

        return data;
    }

    public void setTeam(BlockPos pos, String teamName) {
        if (pos == null || teamName == null || teamName.isBlank()) {
            return;
        }

        validatedTeams.put(pos.asLong(), teamName);
        setDirty();
    }

    /**
     * Marks the data dirty only when an entry was actually removed, so removing an unknown
     * position triggers no write.
     */
    public void remove(BlockPos pos) {
        if (pos != null && validatedTeams.remove(pos.asLong()) != null) {
            setDirty();
        }
    }

    /**
     * Returns "" rather than null for a missing or null position, so callers can compare with
     * teamName.equals without a null check.
     */
    public String getTeam(BlockPos pos) {
        return pos == null ? "" : validatedTeams.getOrDefault(pos.asLong(), "");
    }

    /**
     * Each key is written back as the decimal string of the packed position, which load parses
     * again with Long.parseLong.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag positions = new CompoundTag();
        validatedTeams.forEach((pos, teamName) -> positions.putString(Long.toString(pos), teamName));
        tag.put(POSITIONS_TAG, positions);
        return tag;
    }
}
