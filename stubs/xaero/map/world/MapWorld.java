// Stand-in for Xaero's MapWorld: the map data of one world. Clearing the cached highlight hashes
// makes the map recompute every region's highlights; here the clears are counted.
package xaero.map.world;

public class MapWorld {
    private int highlightHashClears;

    public void clearAllCachedHighlightHashes() {
        highlightHashClears++;
    }

    /** How many times the cached highlight hashes were cleared. */
    public int getHighlightHashClears() {
        return highlightHashClears;
    }
}
