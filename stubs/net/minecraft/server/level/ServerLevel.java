// Stand-in for Minecraft's ServerLevel: a server-side level with its saved data.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    /** The overworld keeps its saved data in world/data, the nether in world/DIM-1/data, the end in world/DIM1/data. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        Path world = server.getWorldPath(LevelResource.ROOT);
        Path folder = dimension == Level.OVERWORLD ? world : world.resolve(dimension == Level.NETHER ? "DIM-1" : "DIM1");
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** One level tick: the clock advances, then every block entity ticks. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
    }
}
