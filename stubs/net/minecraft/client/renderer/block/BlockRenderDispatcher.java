// Stand-in for Minecraft's BlockRenderDispatcher: draws block models. There is no GPU here, so
// renderSingleBlock records each call (state, render type, light, overlay) in renderedBlocks(),
// which is what a test reads to see what would have been drawn.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private final List<RenderedBlock> renderedBlocks = new ArrayList<>();

    /** NeoForge's form: draws the state's model with the given model data into one render type. */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, ModelData modelData, RenderType renderType) {
        renderedBlocks.add(new RenderedBlock(state, renderType, packedLight, packedOverlay));
    }

    public List<RenderedBlock> renderedBlocks() {
        return Collections.unmodifiableList(renderedBlocks);
    }

    public record RenderedBlock(BlockState state, RenderType renderType, int packedLight, int packedOverlay) {
    }
}
