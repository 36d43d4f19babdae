// Stand-in for Minecraft's dedicated server: a run folder, the overworld, nether and end, the
// player list, the data packs under world/datapacks, the command dispatcher, the tick loop and
// the stop that saves the levels' saved data.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private ResourceManager resourceManager;

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
        reloadResources();
    }

    /** Reads the data packs again, as /reload does; the resource manager is a new instance. */
    public void reloadResources() {
        Path datapacks = getWorldPath(LevelResource.ROOT).resolve("datapacks");
        try (Stream<Path> packs = Files.isDirectory(datapacks) ? Files.list(datapacks) : Stream.empty()) {
            resourceManager = new MultiPackResourceManager(packs.sorted().toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path getFile(String name) {
        return serverDirectory.resolve(name);
    }

    public Path getWorldPath(LevelResource resource) {
        return serverDirectory.resolve("world").resolve(resource.getId()).normalize();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? 4 : 0;
    }

    /** The console's command source: permission level 4, output printed to standard output. */
    public CommandSourceStack createCommandSourceStack() {
        CommandSource console = message -> System.out.println(message.getString());
        return new CommandSourceStack(console, 4, "Server", this, null);
    }

    /** One server tick: each level ticks and posts its level tick, then the server tick is posted. */
    public void tickServer() {
        for (ServerLevel level : levels.values()) {
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Stops the server: each level's saved data is written to its data folder. */
    public void stopServer() throws IOException {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
    }
}
