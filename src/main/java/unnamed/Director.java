package unnamed;

import java.util.Hashtable;

import javax.microedition.media.Player;

/**
 * Moves the player between maps and keeps the story tracks.
 */
public final class Director {
    private static Hashtable tracks = new Hashtable();
    private static Player effect;

    /**
     * Puts the scene on map mapId at cell (x, y), shows it and plays the map music.
     */
    public static void enterMap(Game game, int mapId, int x, int y) {
        game.scene.mapId = mapId;
        game.scene.cellX = x;
        game.scene.cellY = y;
        game.showScreen(-1);
        game.playMusic(2, -1);
    }

    /**
     * The track of that id, made on first use.
     */
    public static Track trackFor(int id) {
        Integer key = new Integer(id);
        Track track = (Track) tracks.get(key);
        if (track == null) {
            track = new Track();
            tracks.put(key, track);
        }
        return track;
    }

    public static void playEffect(int id, int loops) {
        Game.close(effect);
        effect = Game.play(id, loops);
    }
}
