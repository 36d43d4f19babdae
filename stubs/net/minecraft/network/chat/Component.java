// Stand-in for Minecraft's chat Component: text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /**
     * The key is stored as plain text, so getString and toJson give the key itself; Minecraft
     * resolves it through the loaded language.
     */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** The text of this part alone, without its siblings. */
    String text();

    Style getStyle();

    List<Component> getSiblings();

    /** Writes a component as chat JSON: its text, colour and siblings. */
    final class Serializer {
        private Serializer() {
        }

        public static String toJson(Component component, net.minecraft.core.HolderLookup.Provider registries) {
            return toJsonTree(component).toString();
        }

        private static com.google.gson.JsonObject toJsonTree(Component component) {
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("text", component.text());
            if (component.getStyle().getColor() != null) {
                json.addProperty("color", String.format("#%06X", component.getStyle().getColor().getValue()));
            }
            if (!component.getSiblings().isEmpty()) {
                com.google.gson.JsonArray extra = new com.google.gson.JsonArray();
                component.getSiblings().forEach(sibling -> extra.add(toJsonTree(sibling)));
                json.add("extra", extra);
            }
            return json;
        }
    }

    default String getString() {
        StringBuilder builder = new StringBuilder(text());
        getSiblings().forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }
}
