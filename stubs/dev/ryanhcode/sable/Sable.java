// Stand-in for Sable's main class: only its HELPER, which the mod reaches by reflection to find the
// sub-level (physics object) containing a block.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.SubLevelHelper;

public final class Sable {
    public static final SubLevelHelper HELPER = new SubLevelHelper();

    private Sable() {
    }
}
