/*
 * Holds a faction's name and its members, keyed by player UUID in two maps: one for the role and
 * one for the player name. setMember and removeMember update both maps together. The getters
 * return the live maps, so callers editing them directly must keep the two in step; hasMember and
 * getRole consult only the roles map.
 */
package me.garsato.eggfrysclaimblock.faction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Faction {
    private String name;
    private final Map<UUID, FactionRole> roles = new HashMap<>();
    private final Map<UUID, String> playerNames = new HashMap<>();

    public Faction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<UUID, FactionRole> getRoles() {
        return roles;
    }

    public Map<UUID, String> getPlayerNames() {
        return playerNames;
    }

    public FactionRole getRole(UUID playerId) {
        return roles.get(playerId);
    }

    public boolean hasMember(UUID playerId) {
        return roles.containsKey(playerId);
    }

    /**
     * Calling this again for an existing member replaces both the role and the stored name.
     */
    public void setMember(UUID playerId, String playerName, FactionRole role) {
        roles.put(playerId, role);
        playerNames.put(playerId, playerName);
    }

    public void removeMember(UUID playerId) {
        roles.remove(playerId);
        playerNames.remove(playerId);
    }
}
