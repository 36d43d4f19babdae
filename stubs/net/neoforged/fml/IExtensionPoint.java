// Stand-in for FML's IExtensionPoint: a marker for what a mod hands to the loader.
package net.neoforged.fml;

public interface IExtensionPoint {
}
