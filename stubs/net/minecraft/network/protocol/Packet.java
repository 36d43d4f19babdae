// Stand-in for Minecraft's Packet: something sent over the network to a listener type.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
