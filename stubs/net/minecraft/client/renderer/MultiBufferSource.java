// Stand-in for Minecraft's MultiBufferSource: where renderers get vertex buffers per render type.
// Nothing is drawn here (no GPU), so it carries no buffers.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
