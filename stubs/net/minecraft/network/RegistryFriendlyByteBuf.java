// Stand-in for Minecraft's RegistryFriendlyByteBuf: the extra data sent with an opened menu,
// read back in the order it was written.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;

public class RegistryFriendlyByteBuf {
    private final Deque<Long> longs = new ArrayDeque<>();

    public BlockPos readBlockPos() {
        return BlockPos.of(longs.removeFirst());
    }
}
