/*
 * Builds the Game canvas on the first startApp only, shows it and starts its loop, so resuming
 * does not make a second game.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Starts the game.
 */
public final class GameMidlet extends MIDlet {
    private Game game;

    protected void startApp() {
        if (this.game == null) {
            this.game = new Game(this);
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(this.game);
            this.game.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
