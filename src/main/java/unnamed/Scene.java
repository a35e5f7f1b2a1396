/*
 * Moves the player's marker one grid cell per frame within the screen. After a move it may start a
 * wild battle against a random species at the lead pet's level. Select switches to screen 0.
 * Rendering draws the ground, the marker and the name of the location whose mapId matches.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The map. Its art is missing, so it is a plain ground with the location's name and the
 * player's marker on a grid of Display.scale pixels. Each step may start a wild battle.
 */
public final class Scene implements Screen {
    private Game game;
    public int mapId;
    public int cellX;
    public int cellY;

    public Scene(Game game) {
        this.game = game;
    }

    public String locationName() {
        for (int i = 0; i < Locations.entries.length; ++i) {
            if (Locations.entries[i].mapId == this.mapId) {
                return Locations.entries[i].name;
            }
        }
        // If no entry matches, the name is empty.
        return "";
    }

    public void update() {
        int x = this.cellX;
        int y = this.cellY;
        // Only one key acts per frame, checked in the order up, down, left, right, select.
        if (GameData.isUp()) {
            --y;
        } else if (GameData.isDown()) {
            ++y;
        } else if (GameData.isLeft()) {
            --x;
        } else if (GameData.isRight()) {
            ++x;
        } else if (GameData.isSelect()) {
            this.game.showScreen(0);
            return;
        }
        // With no key or a blocked step the cell stays the same and nothing is rolled. The grid is
        // screenWidth / scale cells wide and screenHeight / scale cells high.
        if ((x != this.cellX || y != this.cellY) && x >= 0 && y >= 0 && x < GameData.screenWidth / Display.scale && y < GameData.screenHeight / Display.scale) {
            this.cellX = x;
            this.cellY = y;
            // The chance is 10 in 100. The harness scripts rolls(0, species), so the first draw
            // starts a battle and the second picks the species index.
            if (ResourceUtil.roll(10, 100)) {
                Pet lead = (Pet) PetRoster.pets.elementAt(PetRoster.leadIndex);
                this.game.battle.startGuardianBattle(ResourceUtil.random(SpeciesTable.species.length), lead.level, this.mapId, this.mapId);
                // Because it is set after the battle starts, this is the value the wild battle
                // runs with.
                this.game.battle.canEscape = true;
                this.game.showScreen(1);
            }
        }
    }

    public void render(Graphics g) {
        g.setColor(0x4a7a3a);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0xffcc00);
        g.fillRect(this.cellX * Display.scale + 4, this.cellY * Display.scale + 4, Display.scale - 8, Display.scale - 8);
        g.setColor(0xffffff);
        g.drawString(this.locationName(), 4, 4, Graphics.TOP | Graphics.LEFT);
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void handleEvent(InputEvent event) {
    }

    public void readState(DataInputStream stream) {
    }
}
