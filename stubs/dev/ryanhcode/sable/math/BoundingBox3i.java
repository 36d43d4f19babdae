// Stand-in for Sable's integer bounding box: inclusive min and max corners.
package dev.ryanhcode.sable.math;

public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public static final BoundingBox3i EMPTY = new BoundingBox3i(0, 0, 0, -1, -1, -1);
}
