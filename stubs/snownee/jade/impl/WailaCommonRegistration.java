// Stand-in for Jade's WailaCommonRegistration: the server data providers per block entity class.
// Jade asks the server for data only about a block that has a block entity; the server answers by
// running every provider whose class matches that block entity (subclasses included) into one tag.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaCommonRegistration;

public class WailaCommonRegistration implements IWailaCommonRegistration {
    private final List<Binding> blockDataProviders = new ArrayList<>();

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<? extends BlockEntity> blockEntityClass) {
        blockDataProviders.add(new Binding(blockEntityClass, dataProvider));
    }

    /** The providers bound to the block entity's class (or a superclass), in order; none without one. */
    public List<IServerDataProvider<BlockAccessor>> getBlockNBTProviders(BlockEntity blockEntity) {
        List<IServerDataProvider<BlockAccessor>> providers = new ArrayList<>();
        for (Binding binding : blockDataProviders) {
            if (binding.target.isInstance(blockEntity) && !providers.contains(binding.provider)) {
                providers.add(binding.provider);
            }
        }
        return providers;
    }

    private record Binding(Class<?> target, IServerDataProvider<BlockAccessor> provider) {
    }
}
