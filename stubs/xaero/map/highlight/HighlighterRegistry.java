// Stand-in for Xaero's World Map HighlighterRegistry: the highlighters the map draws, in order.
package xaero.map.highlight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HighlighterRegistry {
    private final List<AbstractHighlighter> highlighters = new ArrayList<>();

    public void register(AbstractHighlighter highlighter) {
        highlighters.add(highlighter);
    }

    public List<AbstractHighlighter> getHighlighters() {
        return Collections.unmodifiableList(highlighters);
    }
}
