// Stand-in for Minecraft's RenderType: a named way of drawing. Only the outline type is made: one
// instance per texture (memoised, as in the game), which knows it is an outline type.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<ResourceLocation, RenderType> OUTLINES = new ConcurrentHashMap<>();

    private final String name;
    private final ResourceLocation texture;
    private final boolean outline;

    private RenderType(String name, ResourceLocation texture, boolean outline) {
        this.name = name;
        this.texture = texture;
        this.outline = outline;
    }

    /** The outline (entity glow) render type of a texture. */
    public static RenderType outline(ResourceLocation texture) {
        return OUTLINES.computeIfAbsent(texture, key -> new RenderType("outline", key, true));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && texture.equals(other.texture) && outline == other.outline;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture, outline);
    }

    @Override
    public String toString() {
        return name + "(" + texture + ")";
    }
}
