// Stand-in for Xaero's World Map mod class: holds the highlighter registry other mods add to.
package xaero.map;

import xaero.map.highlight.HighlighterRegistry;

public class WorldMap {
    public static HighlighterRegistry highlighterRegistry = new HighlighterRegistry();
}
