/*
 * Persists a map from block position to team name for each server level, saved with the world. The
 * static helpers reach it through the ServerLevel data storage; on client levels they return null
 * or do nothing. updateStationaryValidatorBlockTeam stores the team of the protector covering an
 * allowed validator block and clears the entry when none is active. Null or blank names remove
 * entries, and save and load turn the packed positions into decimal strings and back.
 */
package me.garsato.eggfrysclaimblock.protection;

import java.util.HashMap;
import java.util.Map;

import me.garsato.eggfrysclaimblock.Config;
import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public class ValidatorBlockTeamData extends SavedData {
    private static final String DATA_NAME = "eggfrysclaimblock_validator_block_teams";
    private static final String POSITIONS_TAG = "Positions";

    /**
     * The keys are BlockPos.asLong values. The values are never blank, because both set and load
     * filter blank names out.
     */
    private final Map<Long, String> teams = new HashMap<>();

    public static ValidatorBlockTeamData get(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            // computeIfAbsent builds an empty instance when nothing is stored and otherwise calls
            // load, then returns the same cached instance on later calls.
            return serverLevel.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(ValidatorBlockTeamData::new, ValidatorBlockTeamData::load),
                    DATA_NAME);
        }
        return null;
    }

    public static String getTeam(Level level, BlockPos pos) {
        ValidatorBlockTeamData data = get(level);
        return data == null ? null : data.get(pos);
    }

    public static void setTeam(Level level, BlockPos pos, String teamName) {
        ValidatorBlockTeamData data = get(level);
        if (data != null) {
            data.set(pos, teamName);
        }
    }

    public static void clearTeam(Level level, BlockPos pos) {
        setTeam(level, pos, null);
    }

    /**
     * Client calls, null arguments or a block that Config does not allow leave any stored entry
     * untouched.
     */
    public static void updateStationaryValidatorBlockTeam(Level level, BlockPos pos, BlockState state) {
        if (level == null || level.isClientSide || pos == null || state == null) {
            return;
        }

        if (!Config.isValidatorBlockAllowed(state.getBlock())) {
            return;
        }

        ClaimAnchorBlockEntity protector = ClaimProtection.getActiveProtectorAt(level, pos);
        setTeam(level, pos, protector == null ? null : protector.getBookTeamName());
    }

    public static ValidatorBlockTeamData load(CompoundTag tag, HolderLookup.Provider registries) {
        ValidatorBlockTeamData data = new ValidatorBlockTeamData();
        // getCompound gives an empty tag when the key is absent, so a save without positions loads
        // as an empty map.
        CompoundTag positions = tag.getCompound(POSITIONS_TAG);
        for (String key : positions.getAllKeys()) {
            try {
                // Keys that do not parse as a long are skipped silently instead of failing the
                // whole load.
                long pos = Long.parseLong(key);
                String team = positions.getString(key);
                if (!team.isBlank()) {
                    data.teams.put(pos, team);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return data;
    }

    public String get(BlockPos pos) {
        return pos == null ? null : teams.get(pos.asLong());
    }

    public void set(BlockPos pos, String teamName) {
        if (pos == null) {
            return;
        }

        if (teamName == null || teamName.isBlank()) {
            // The data is marked dirty only when an entry was really removed. A put below always
            // marks it dirty, even when the same name is stored again.
            if (teams.remove(pos.asLong()) != null) {
                setDirty();
            }
            return;
        }

        teams.put(pos.asLong(), teamName);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag positions = new CompoundTag();
        // Long.toString keeps the minus sign of negative packed positions, so Long.parseLong in
        // load restores the exact key.
        teams.forEach((pos, team) -> positions.putString(Long.toString(pos), team));
        tag.put(POSITIONS_TAG, positions);
        return tag;
    }
}
