// Stand-in for Jade's WailaCommonRegistration: the server data providers per block or block entity
// class. Jade's server answers a client's request by running every provider whose class matches
// the looked-at block or its block entity (subclasses included) into one tag.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaCommonRegistration;

public class WailaCommonRegistration implements IWailaCommonRegistration {
    private final List<Binding> blockDataProviders = new ArrayList<>();

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<?> blockOrBlockEntityClass) {
        blockDataProviders.add(new Binding(blockOrBlockEntityClass, dataProvider));
    }

    /** The providers bound to the block's or the block entity's class (or a superclass), in order. */
    public List<IServerDataProvider<BlockAccessor>> getBlockNBTProviders(Block block, BlockEntity blockEntity) {
        List<IServerDataProvider<BlockAccessor>> providers = new ArrayList<>();
        for (Binding binding : blockDataProviders) {
            if ((binding.target.isInstance(block) || binding.target.isInstance(blockEntity)) && !providers.contains(binding.provider)) {
                providers.add(binding.provider);
            }
        }
        return providers;
    }

    private record Binding(Class<?> target, IServerDataProvider<BlockAccessor> provider) {
    }
}
