// Stand-in for Simulated's SimMathUtils: the yaw closest to an orientation.
package dev.simulated_team.simulated.util;

import org.joml.Quaterniondc;
import org.joml.Vector3d;

public final class SimMathUtils {
    private SimMathUtils() {
    }

    /**
     * The turn about the vertical axis nearest to the orientation, in radians, measured as Minecraft
     * measures yaw: positive turns +Z towards -X (clockwise seen from above), the opposite sense of
     * a right-handed turn about +Y. Read from where the orientation sends +X (or +Z if +X goes
     * nearly straight up or down).
     */
    public static double getClosestYaw(Quaterniondc orientation) {
        Vector3d x = orientation.transform(new Vector3d(1, 0, 0));
        if (x.x * x.x + x.z * x.z > 1.0E-6) {
            return Math.atan2(x.z, x.x);
        }
        Vector3d z = orientation.transform(new Vector3d(0, 0, 1));
        return -Math.atan2(z.x, z.z);
    }
}
