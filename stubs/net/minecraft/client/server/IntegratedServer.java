// Stand-in for Minecraft's IntegratedServer: the server a singleplayer world runs in, with the
// world's saved data (its name).
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer extends MinecraftServer {
    private final WorldData worldData;

    public IntegratedServer(Path serverDirectory, WorldData worldData) {
        super(serverDirectory);
        this.worldData = worldData;
    }

    public WorldData getWorldData() {
        return worldData;
    }
}
