// Stand-in for Jade's WailaClientRegistration: the tooltip providers per block class. Each provider
// also gets a config toggle under its id, on by default, as in Jade.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;

import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.impl.config.PluginConfig;

public class WailaClientRegistration implements IWailaClientRegistration {
    private final PluginConfig config;
    private final List<Binding> blockComponentProviders = new ArrayList<>();

    public WailaClientRegistration(PluginConfig config) {
        this.config = config;
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockComponentProviders.add(new Binding(blockClass, provider));
        config.addConfig(provider.getUid(), true);
    }

    /** The providers bound to the block's class or a superclass, in registration order. */
    public List<IBlockComponentProvider> getBlockProviders(Block block) {
        List<IBlockComponentProvider> providers = new ArrayList<>();
        for (Binding binding : blockComponentProviders) {
            if (binding.blockClass.isInstance(block) && !providers.contains(binding.provider)) {
                providers.add(binding.provider);
            }
        }
        return providers;
    }

    private record Binding(Class<? extends Block> blockClass, IBlockComponentProvider provider) {
    }
}
