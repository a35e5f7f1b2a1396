/*
 * Title screen driven by the game loop. update reads the key Game latched for this frame, moves
 * the cursor with wraparound through four labels, and on select starts a new game, quits, or loads
 * the matching save slot. newGame resets the bags, tasks, money and pets and places the player at
 * the first location. It then starts the tutorial battle and shows it. The event, enter and exit
 * hooks are empty, so all input arrives through update.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The title menu: new game, load slot one, load slot two, quit. selectedTab is the cursor.
 */
public final class MainMenu implements Screen {
    private Game game;
    public int selectedTab;
    private String[] labels = {"新游戏", "读取存档一", "读取存档二", "退出游戏"};

    public MainMenu(Game game) {
        this.game = game;
    }

    public void update() {
        if (GameData.isUp()) {
            // Adding length minus one wraps upward: from 0 it gives (0 + 3) % 4 = 3, the last
            // label.
            this.selectedTab = (this.selectedTab + this.labels.length - 1) % this.labels.length;
        } else if (GameData.isDown()) {
            this.selectedTab = (this.selectedTab + 1) % this.labels.length;
        } else if (GameData.isSelect()) {
            if (this.selectedTab == 0) {
                this.newGame();
            } else if (this.selectedTab == 3) {
                // Clearing running ends the run loop once the current step returns.
                this.game.running = false;
                this.game.midlet.notifyDestroyed();
            } else if (GameData.archiveFilled[this.selectedTab - 1]) {
                this.game.archive.load(this.selectedTab - 1);
            } else {
                GameData.messages.addElement(new Message("存档为空！", true));
            }
        }
    }

    /**
     * The starting state, then the tutorial battle; the map shows when it ends.
     */
    private void newGame() {
        for (int i = 0; i < GameData.inventory.length; ++i) {
            GameData.inventory[i].count = 0;
        }
        GameData.materials[0].count = 0;
        GameData.rares[0].count = 0;
        for (int i = 0; i < GameData.tasks.length; ++i) {
            GameData.tasks[i].state = 0;
            GameData.tasks[i].flag = 0;
        }
        GameData.tasks[0].flag = 1;
        GameData.money = 100;
        PetRoster.pets.removeAllElements();
        PetRoster.pets.addElement(new Pet(SpeciesTable.species[0], 3));
        PetRoster.pets.addElement(new Pet(SpeciesTable.species[2], 3));
        PetRoster.leadIndex = 0;
        // A new array, so every species starts locked.
        PetRoster.unlockedSpecies = new boolean[SpeciesTable.species.length];
        PetRoster.box.removeAllElements();
        Location start = Locations.entries[0];
        this.game.session.save.location = start.name;
        Tutorial.active = true;
        BattleScreen.battleStep = 0;
        // Pixel coordinates become cells: 120 / 24 = 5 and 168 / 24 = 7.
        Director.enterMap(this.game, start.mapId, start.x / Display.scale, start.y / Display.scale);
        this.game.battle.startTeamBattle(new int[]{4, 5}, new int[]{4, 4}, 0, 2, start.mapId, start.mapId);
        // The map is entered first, so when the battle ends and advanceFrame shows the map, the
        // player is already there.
        this.game.showScreen(1);
        // The bags are handed out once the battle has listed its items, so the tutorial's item
        // step takes the lent slot 0.
        GameData.inventory[2].count = 5;
        GameData.inventory[3].count = 1;
    }

    public void render(Graphics g) {
        g.setColor(0x102030);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        for (int i = 0; i < this.labels.length; ++i) {
            // Rows are 34 px apart, starting 60 px above the middle: on a 320 px screen, for
            // example, at 100, 134, 168 and 202.
            int y = GameData.screenHeight / 2 - 60 + i * 34;
            g.setColor(i == this.selectedTab ? 0xffff00 : 0xffffff);
            if (i == this.selectedTab) {
                // The selected label gets a 120 px box that extends 4 px above and below the font
                // height.
                g.drawRect(GameData.screenWidth / 2 - 60, y - 4, 120, g.getFont().getHeight() + 8);
            }
            g.drawString(this.labels[i], GameData.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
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
