// Stand-in for Xaero's WorldMapSession: the map's state while the client is in a world. The map
// opens one on joining a world; here the host (example or test) does so with setCurrentSession.
package xaero.map;

public class WorldMapSession {
    private static WorldMapSession currentSession;

    private final MapProcessor mapProcessor = new MapProcessor();

    public static WorldMapSession getCurrentSession() {
        return currentSession;
    }

    public static void setCurrentSession(WorldMapSession session) {
        currentSession = session;
    }

    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }
}
