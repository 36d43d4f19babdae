// Stand-in for Jade's IWailaCommonRegistration. Jade 15 takes a block entity class here; the mod
// also binds a provider to Block.class (any block), so the stand-in takes any class and matches it
// against the looked-at block and its block entity.
package snownee.jade.api;

public interface IWailaCommonRegistration {
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<?> blockOrBlockEntityClass);
}
