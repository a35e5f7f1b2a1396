package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. Game calls update and render once a frame on the current screen, and
 * onExit and onEnter when it switches screens.
 */
public interface Screen {
    void update();

    void render(Graphics graphics);

    void onEnter();

    void onExit();

    void handleEvent(InputEvent event);

    void readState(DataInputStream stream);
}
