// Stand-in for Sable's ServerSubLevel: a physics object on the server. Its blocks live in a plot
// (chunks of the same level set aside for it); its logical pose places the plot in the world.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel {
    private final ServerLevel level;
    private final UUID uniqueId;
    private final LevelPlot plot;
    private Pose3d logicalPose;

    public ServerSubLevel(ServerLevel level, UUID uniqueId, LevelPlot plot, Pose3d logicalPose) {
        this.level = level;
        this.uniqueId = uniqueId;
        this.plot = plot;
        this.logicalPose = logicalPose;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    public Pose3d logicalPose() {
        return logicalPose;
    }

    public void setLogicalPose(Pose3d logicalPose) {
        this.logicalPose = logicalPose;
    }
}
