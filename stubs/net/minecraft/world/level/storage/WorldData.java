// Stand-in for Minecraft's WorldData: the saved world's settings; only its name here.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
