// Stand-in for Sable's pose: where a sub-level's plot sits in the world. A plot point p goes to
// position + orientation * (p - rotationPoint).
package dev.ryanhcode.sable.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import net.minecraft.world.phys.Vec3;

public class Pose3d {
    private final Vector3d position;
    private final Quaterniond orientation;
    private final Vector3d rotationPoint;

    /** position: world point the rotation point lands on; rotationPoint: a point in the plot. */
    public Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
        this.position = new Vector3d(position);
        this.orientation = new Quaterniond(orientation);
        this.rotationPoint = new Vector3d(rotationPoint);
    }

    public Quaterniond orientation() {
        return new Quaterniond(orientation);
    }

    public Vec3 transformPosition(Vec3 plotPos) {
        Vector3d point = new Vector3d(plotPos.x, plotPos.y, plotPos.z).sub(rotationPoint);
        orientation.transform(point).add(position);
        return new Vec3(point.x, point.y, point.z);
    }
}
