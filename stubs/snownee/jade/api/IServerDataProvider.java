// Stand-in for Jade's IServerDataProvider: on the server, writes what the client tooltip needs into
// the data sent back to the client.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
