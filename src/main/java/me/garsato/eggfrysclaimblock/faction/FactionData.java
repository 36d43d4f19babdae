/*
 * Keeps the server's factions as saved world data in the overworld's data storage, so they persist
 * across restarts and every dimension shares one list. Callers get the single instance through
 * get, look factions up by case-insensitive name or by member, and change them through the methods
 * below, which mark the data dirty when they change it so the game later writes it through save.
 * load rebuilds the list from the layout save writes: one compound per faction holding its name, a
 * UUID-to-role compound and a UUID-to-player-name compound.
 */
package me.garsato.eggfrysclaimblock.faction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class FactionData extends SavedData {
    private static final String DATA_NAME = "eggfrysclaimblock_factions";
    private static final String FACTIONS_TAG = "Factions";

    /**
     * Kept in insertion order; lookups scan it linearly, and getFactions hands out a sorted
     * unmodifiable copy rather than this list.
     */
    private final List<Faction> factions = new ArrayList<>();

    /**
     * computeIfAbsent uses load when saved data exists and the no-argument constructor otherwise,
     * and returns the same stored instance on later calls. It throws if the overworld is not
     * loaded yet, so it must not be called before the server has created its levels.
     */
    public static FactionData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            throw new IllegalStateException("Overworld is not loaded");
        }

        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(FactionData::new, FactionData::load),
                DATA_NAME
        );
    }

    /**
     * A missing Factions tag reads as an empty compound and yields no factions. The outer keys are
     * only iterated; each faction's name comes from its Name field, and entries with a blank name
     * are dropped.
     */
    public static FactionData load(CompoundTag tag, HolderLookup.Provider registries) {
        FactionData data = new FactionData();
        CompoundTag factionsTag = tag.getCompound(FACTIONS_TAG);

        for (String key : factionsTag.getAllKeys()) {
            CompoundTag factionTag = factionsTag.getCompound(key);
            String name = factionTag.getString("Name");
            if (name.isBlank()) {
                continue;
            }

            Faction faction = new Faction(name);
            CompoundTag membersTag = factionTag.getCompound("Members");
            CompoundTag memberNamesTag = factionTag.getCompound("MemberNames");

            for (String playerId : membersTag.getAllKeys()) {
                // A bad member entry is skipped on its own: a key that is not a UUID, or a role
                // string that is empty or not a FactionRole constant, throws
                // IllegalArgumentException here.
                try {
                    UUID uuid = UUID.fromString(playerId);
                    FactionRole role = FactionRole.valueOf(membersTag.getString(playerId));
                    String savedPlayerName = memberNamesTag.getString(playerId);
                    // With no saved name the UUID string becomes the display name, so an entry
                    // with only a role still loads.
                    faction.setMember(uuid, savedPlayerName.isBlank() ? playerId : savedPlayerName, role);
                } catch (IllegalArgumentException ignored) {
                    // Skip invalid member entries instead of failing the whole load.
                }
            }

            data.factions.add(faction);
        }

        return data;
    }

    /**
     * Sorted case-insensitively, so "alpha" comes before "Beta" even though uppercase sorts first
     * in plain String order.
     */
    public List<Faction> getFactions() {
        return factions.stream()
                .sorted(Comparator.comparing(Faction::getName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Both sides go through normalize, so "RedTeam" finds a faction named "redteam"; if several
     * match, the earliest added wins.
     */
    public Optional<Faction> getFaction(String name) {
        String key = normalize(name);
        return factions.stream()
                .filter(faction -> normalize(faction.getName()).equals(key))
                .findFirst();
    }

    /**
     * A player listed in more than one faction resolves to whichever faction was added first.
     */
    public Optional<Faction> getFactionForPlayer(UUID playerId) {
        return factions.stream()
                .filter(faction -> faction.hasMember(playerId))
                .findFirst();
    }

    public boolean hasFaction(String name) {
        return getFaction(name).isPresent();
    }

    /**
     * Adds unconditionally with the given player as sole member in the LEADER role; checking the
     * name and the player's current faction is up to the caller.
     */
    public Faction createFaction(String name, UUID leaderId, String leaderName) {
        Faction faction = new Faction(name);
        faction.setMember(leaderId, leaderName, FactionRole.LEADER);
        factions.add(faction);
        setDirty();
        return faction;
    }

    /**
     * Starts with no members and stays listed until disbanded; only removeMember drops factions
     * that become empty.
     */
    public Faction createEmptyFaction(String name) {
        Faction faction = new Faction(name);
        factions.add(faction);
        setDirty();
        return faction;
    }

    /**
     * Marks dirty only when the faction was actually in the list, matched by the faction's equals.
     */
    public void disband(Faction faction) {
        if (factions.remove(faction)) {
            setDirty();
        }
    }

    /**
     * Renames the object in place; because save keys each faction by its current normalized name,
     * the next save stores it under the new key.
     */
    public void rename(Faction faction, String newName) {
        faction.setName(newName);
        setDirty();
    }

    public void setMember(Faction faction, UUID playerId, String playerName, FactionRole role) {
        faction.setMember(playerId, playerName, role);
        setDirty();
    }

    public void removeMember(Faction faction, UUID playerId) {
        faction.removeMember(playerId);
        // Removing the last member also removes the faction itself, so a faction emptied this way
        // disappears.
        if (faction.getRoles().isEmpty()) {
            factions.remove(faction);
        }
        setDirty();
    }

    /**
     * Locale.ROOT keeps case-folding independent of the server's default locale; null becomes an
     * empty string so callers passing null get no exception.
     */
    public static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag factionsTag = new CompoundTag();
        for (Faction faction : factions) {
            CompoundTag factionTag = new CompoundTag();
            factionTag.putString("Name", faction.getName());

            CompoundTag membersTag = new CompoundTag();
            CompoundTag memberNamesTag = new CompoundTag();
            // Roles and names go into separate compounds keyed by the same UUID string, which is
            // how load pairs them back up.
            faction.getRoles().forEach((uuid, role) -> membersTag.putString(uuid.toString(), role.name()));
            faction.getPlayerNames().forEach((uuid, name) -> memberNamesTag.putString(uuid.toString(), name));
            factionTag.put("Members", membersTag);
            factionTag.put("MemberNames", memberNamesTag);

            // The key is lower-cased, but load reads the Name field, so the original
            // capitalization is restored.
            factionsTag.put(normalize(faction.getName()), factionTag);
        }
        tag.put(FACTIONS_TAG, factionsTag);
        return tag;
    }
}
