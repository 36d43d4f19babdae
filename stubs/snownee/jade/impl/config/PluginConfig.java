// Stand-in for Jade's PluginConfig: the on/off value of every known option id; unknown ids are off.
package snownee.jade.impl.config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.config.IPluginConfig;

public class PluginConfig implements IPluginConfig {
    private final Map<ResourceLocation, Boolean> values = new LinkedHashMap<>();

    /** Makes the id known with its default value (kept if it is already known). */
    public void addConfig(ResourceLocation key, boolean defaultValue) {
        values.putIfAbsent(key, defaultValue);
    }

    /** Sets a known option, as the player does in Jade's settings; false for an unknown id. */
    public boolean set(ResourceLocation key, boolean value) {
        if (!values.containsKey(key)) {
            return false;
        }
        values.put(key, value);
        return true;
    }

    @Override
    public boolean get(ResourceLocation key) {
        return values.getOrDefault(key, false);
    }
}
