// Stand-in for Minecraft's client singleton: the client's level, player, options, game folder,
// font, and the server it is connected to (a remote server's data, or the integrated server of a
// singleplayer world). The fields are plain so an example or a test can play the client joining a
// world: set level, player, gameDirectory, and call setCurrentServer / setSingleplayerServer.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    /** The run folder (config/, saves/ ...); the working directory unless set. */
    public File gameDirectory;
    public final Font font = new Font();
    private ServerData currentServer;
    private IntegratedServer singleplayerServer;

    private Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft(new File("."));
        }
        return instance;
    }

    /** The remote server this client is connected to, or null (singleplayer, or not in a world). */
    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** In the game the connection carries this; here the host sets it on joining a server. */
    public void setCurrentServer(ServerData currentServer) {
        this.currentServer = currentServer;
    }

    /** The server of the open singleplayer world, or null. */
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** In the game this is set when a singleplayer world starts; here the host sets it. */
    public void setSingleplayerServer(IntegratedServer singleplayerServer) {
        this.singleplayerServer = singleplayerServer;
    }
}
