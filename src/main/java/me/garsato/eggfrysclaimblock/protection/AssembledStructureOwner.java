/*
 * Lets a contraption entity carry the UUID of the player who assembled it.
 */
package me.garsato.eggfrysclaimblock.protection;

import java.util.UUID;

public interface AssembledStructureOwner {
    UUID eggfrysclaimblock$getAssemblerId();

    void eggfrysclaimblock$setAssemblerId(UUID assemblerId);
}
