/*
 * Decides who may act for a claim owner name, which may be either a faction name or a player name.
 * Each check looks the name up in FactionData first. A faction match decides by membership, plus
 * officer rank for opening an anchor. Otherwise the name is resolved to a player profile, first
 * from online players and then from usercache.json entries backed by a saved player data file.
 * Every check returns false when the server, name or player is missing.
 */
package me.garsato.eggfrysclaimblock.faction;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class FactionClaimAccess {
    private FactionClaimAccess() {
    }

    /**
     * True when the name matches a faction or a known player; null, blank, or no running server
     * gives false.
     */
    public static boolean isValidOwnerName(String ownerName) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || ownerName == null || ownerName.isBlank()) {
            return false;
        }

        return FactionData.get(server).hasFaction(ownerName)
                || getKnownPlayer(server, ownerName).isPresent();
    }

    public static boolean canOpenAnchor(String ownerName, Player player) {
        return canAccess(ownerName, player, true);
    }

    public static boolean canModifyProtectedChunks(String ownerName, Player player) {
        return canAccess(ownerName, player, false);
    }

    /**
     * Same rule as the Player overload with no officer requirement, but it takes the server from
     * ServerLifecycleHooks and needs only a UUID, not an online player object.
     */
    public static boolean canModifyProtectedChunks(String ownerName, UUID playerId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || ownerName == null || ownerName.isBlank() || playerId == null) {
            return false;
        }

        Optional<Faction> faction = FactionData.get(server).getFaction(ownerName);
        if (faction.isPresent()) {
            return faction.get().hasMember(playerId);
        }

        return getKnownPlayer(server, ownerName)
                .map(GameProfile::getId)
                .filter(playerId::equals)
                .isPresent();
    }

    /**
     * A faction counts as offline only when none of its members is online; a faction with no
     * members gives true, since noneMatch on an empty stream is true. An unresolvable player name
     * gives false.
     */
    public static boolean isOwnerOffline(String ownerName) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || ownerName == null || ownerName.isBlank()) {
            return false;
        }

        Optional<Faction> faction = FactionData.get(server).getFaction(ownerName);
        if (faction.isPresent()) {
            return faction.get().getRoles().keySet().stream()
                    .noneMatch(playerId -> server.getPlayerList().getPlayer(playerId) != null);
        }

        return getKnownPlayer(server, ownerName)
                .map(GameProfile::getId)
                .map(playerId -> server.getPlayerList().getPlayer(playerId) == null)
                .orElse(false);
    }

    /**
     * With officerRequired, faction members need isOfficerOrBetter. A player-name owner passes
     * only when the profile's UUID equals the player's, with no rank involved. Anything other than
     * a ServerPlayer is refused.
     */
    private static boolean canAccess(String ownerName, Player player, boolean officerRequired) {
        if (!(player instanceof ServerPlayer serverPlayer) || ownerName == null || ownerName.isBlank()) {
            return false;
        }

        MinecraftServer server = serverPlayer.getServer();
        Optional<Faction> faction = FactionData.get(server).getFaction(ownerName);
        if (faction.isPresent()) {
            FactionRole role = faction.get().getRole(player.getUUID());
            return role != null && (!officerRequired || role.isOfficerOrBetter());
        }

        return getKnownPlayer(server, ownerName)
                .map(GameProfile::getId)
                .filter(player.getUUID()::equals)
                .isPresent();
    }

    public static Optional<GameProfile> getKnownPlayer(MinecraftServer server, String playerName) {
        ServerPlayer onlinePlayer = server.getPlayerList().getPlayerByName(playerName);
        if (onlinePlayer != null) {
            return Optional.of(onlinePlayer.getGameProfile());
        }

        return getCachedPlayerWhoHasJoined(server, playerName);
    }

    /**
     * Reads and parses the whole cache file on each call. Names match case-insensitively, and the
     * first matching entry with saved player data wins. The returned profile keeps the cached
     * name's casing.
     */
    private static Optional<GameProfile> getCachedPlayerWhoHasJoined(MinecraftServer server, String playerName) {
        Path userCache = server.getFile("usercache.json");
        if (!Files.isRegularFile(userCache)) {
            return Optional.empty();
        }

        try (Reader reader = Files.newBufferedReader(userCache, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonArray()) {
                return Optional.empty();
            }

            JsonArray entries = root.getAsJsonArray();
            for (JsonElement entry : entries) {
                if (!entry.isJsonObject()) {
                    continue;
                }

                JsonObject object = entry.getAsJsonObject();
                if (!object.has("name") || !object.has("uuid")) {
                    continue;
                }

                String cachedName = object.get("name").getAsString();
                if (!cachedName.equalsIgnoreCase(playerName)) {
                    continue;
                }

                UUID playerId = UUID.fromString(object.get("uuid").getAsString());
                // Only count a cached name as a joined player when their saved player data exists.
                if (hasPlayerData(server, playerId)) {
                    return Optional.of(new GameProfile(playerId, cachedName));
                }
            }
        } catch (IllegalArgumentException | IOException ignored) {
            // A malformed uuid string makes UUID.fromString throw IllegalArgumentException, which
            // ends the whole search with empty rather than skipping that entry.
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * The file checked is the UUID followed by .dat inside the world's player data directory; only
     * its existence as a regular file matters.
     */
    private static boolean hasPlayerData(MinecraftServer server, UUID playerId) {
        Path playerDataFile = server.getWorldPath(LevelResource.PLAYER_DATA_DIR)
                .resolve(playerId + ".dat");
        return Files.isRegularFile(playerDataFile);
    }
}
