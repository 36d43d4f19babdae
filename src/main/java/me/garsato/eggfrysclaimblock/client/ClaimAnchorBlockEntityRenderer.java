package me.garsato.eggfrysclaimblock.client;

import com.mojang.blaze3d.vertex.PoseStack;

import me.garsato.eggfrysclaimblock.blockentity.ClaimAnchorBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * {@code BlockEntityRenderer} for the Claim Anchor Block.
 *
 * While the block entity's attack glow is active, the block is drawn again with
 * {@code RenderType.outline()}, giving it a visible outline in the world.
 */
public class ClaimAnchorBlockEntityRenderer implements BlockEntityRenderer<ClaimAnchorBlockEntity> {

    private final BlockRenderDispatcher blockRenderer;

    /**
     * The dispatcher is fetched once per renderer instance and reused for every block entity it
     * renders.
     */
    public ClaimAnchorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(ClaimAnchorBlockEntity blockEntity,
                       float partialTick,
                       PoseStack poseStack,
                       MultiBufferSource buffer,
                       int combinedLight,
                       int combinedOverlay) {
        // Highlight render only while the attack glow is active.
        if (blockEntity.getAttackGlowTicks() > 0) {
            BlockState state = blockEntity.getBlockState();

            // Draws the block's model a second time into the outline buffer, which produces the
            // glow outline. When the glow tick count is zero or below, nothing extra is drawn.
            blockRenderer.renderSingleBlock(
                    state,
                    poseStack,
                    buffer,
                    combinedLight,
                    combinedOverlay,
                    ModelData.EMPTY,
                    RenderType.outline(InventoryMenu.BLOCK_ATLAS)
            );
        }
    }

    /**
     * Lets the outline render even when the block's bounds fall outside the view. Once the glow
     * reaches zero, this returns false and normal culling applies again.
     */
    @Override
    public boolean shouldRenderOffScreen(ClaimAnchorBlockEntity blockEntity) {
        // Render off-screen while the attack glow is active.
        return blockEntity.getAttackGlowTicks() > 0;
    }
}
