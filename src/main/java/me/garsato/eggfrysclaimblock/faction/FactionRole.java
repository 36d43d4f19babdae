/*
 * Ranks faction members; isOfficerOrBetter groups OFFICER with LEADER.
 */
package me.garsato.eggfrysclaimblock.faction;

public enum FactionRole {
    MEMBER,
    OFFICER,
    LEADER;

    public boolean isOfficerOrBetter() {
        return this == OFFICER || this == LEADER;
    }
}
