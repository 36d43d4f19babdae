// Stand-in for Create's BlockEntityConfigurationPacket: a client packet that changes the settings of
// the block entity at pos; on the server handle(player) applies them to that block entity.
package com.simibubi.create.foundation.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class BlockEntityConfigurationPacket {
    protected BlockPos pos;

    protected BlockEntityConfigurationPacket(BlockPos pos) {
        this.pos = pos;
    }

    public void handle(ServerPlayer player) {
        if (player == null || pos == null) {
            return;
        }
        BlockEntity blockEntity = player.level().getBlockEntity(pos);
        if (blockEntity != null) {
            applySettings(player, blockEntity);
            blockEntity.setChanged();
        }
    }

    protected abstract void applySettings(ServerPlayer player, BlockEntity blockEntity);
}
