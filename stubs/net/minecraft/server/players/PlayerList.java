// Stand-in for Minecraft's PlayerList: the online players and the operators. A joining player is
// put in usercache.json; a leaving player's file is written under world/playerdata.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private static final DateTimeFormatter EXPIRES_ON = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z");

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: their profile goes first in the user cache for a month, and they are placed in their level and listed. */
    public void placeNewPlayer(ServerPlayer player) {
        // Unlike Minecraft, no PlayerLoggedInEvent is posted when a player joins here.
        GameProfile profile = player.getGameProfile();
        Path userCache = server.getFile("usercache.json");
        JsonObject entry = new JsonObject();
        entry.addProperty("name", profile.getName());
        entry.addProperty("uuid", profile.getId().toString());
        entry.addProperty("expiresOn", EXPIRES_ON.format(ZonedDateTime.now().plusMonths(1)));
        JsonArray entries = new JsonArray();
        entries.add(entry);
        try {
            if (Files.isRegularFile(userCache)) {
                for (JsonElement cached : JsonParser.parseString(Files.readString(userCache)).getAsJsonArray()) {
                    JsonObject old = cached.getAsJsonObject();
                    if (!old.get("uuid").getAsString().equals(profile.getId().toString()) && !old.get("name").getAsString().equalsIgnoreCase(profile.getName())) {
                        entries.add(old);
                    }
                }
            }
            Files.writeString(userCache, entries.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        players.add(player);
        player.level().addFreshEntity(player);
    }

    /** A player leaves: the logout event is posted as the game does, then their file is written. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // Only the UUID goes into the player file here; Minecraft saves the player's full entity
        // data there.
        CompoundTag file = new CompoundTag();
        file.putUUID("UUID", player.getUUID());
        try {
            NbtIo.write(file, server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        players.remove(player);
        // Only marks the player removed; Minecraft also takes the player out of their level.
        player.discard();
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public void op(GameProfile profile) {
        // Kept in memory only, while Minecraft also writes ops.json and sends the player their new
        // permission level.
        ops.add(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }
}
