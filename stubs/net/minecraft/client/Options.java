// Stand-in for Minecraft's client Options: only the render distance (the player's setting and the
// limit the server sends).
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private int serverRenderDistance;

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    /** The player's render distance, capped by the server's view distance once one was sent. */
    public int getEffectiveRenderDistance() {
        return serverRenderDistance > 0 ? Math.min(renderDistance.get(), serverRenderDistance) : renderDistance.get();
    }
}
