// Stand-in for Jade's IWailaPlugin: a plugin registers its server data providers (common) and its
// tooltip providers (client).
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
