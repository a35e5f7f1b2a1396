/*
 * Full-screen canvas that owns every screen and runs the game loop. start launches a thread that
 * calls step about every 66 ms. step holds the canvas lock while it expires or honours the first
 * queued message, updates the current screen unless that message blocks, and clears the latched
 * key; it then repaints and waits for painting to finish. keyPressed takes the same lock and
 * either dismisses the message or latches the key for the next update. paint draws the current
 * screen and puts the first message in a centred box over it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas and its loop: about 15 frames a second it updates the current screen
 * (unless a blocking message shows), repaints it and clears the latched key.
 */
public class Game extends Canvas implements Runnable {
    /**
     * Static so that refresh and advanceFrame can reach the canvas without a reference.
     */
    static Game instance;
    public Archive archive;
    public MainMenu mainMenu;
    public Scene scene;
    public Session session = new Session();
    public PetScreen petScreen;
    public BattleScreen battle;
    Screen current;
    MIDlet midlet;
    boolean running;
    Thread thread;
    private int musicId;
    private int musicLoops;
    private Player music;

    public Game(MIDlet midlet) {
        instance = this;
        this.midlet = midlet;
        // Full-screen mode is set before the size is read so the stored width and height are those
        // of the full screen.
        this.setFullScreenMode(true);
        GameData.screenWidth = this.getWidth();
        GameData.screenHeight = this.getHeight();
        GameData.font = Font.getDefaultFont();
        this.scene = new Scene(this);
        this.mainMenu = new MainMenu(this);
        this.petScreen = new PetScreen(this);
        this.petScreen.background = new SpriteSheet("/U01");
        this.petScreen.foreground = new SpriteSheet("/U02");
        this.battle = new BattleScreen(this);
        // Archive comes last and fills the slot labels before the main menu first shows.
        this.archive = new Archive(this);
        this.openMenu(1, 0);
    }

    public void start() {
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            this.step();
            // Sleeps for what is left of 66 ms: a 20 ms step sleeps 46 ms; a 70 ms step still
            // sleeps 1 ms so other threads get a turn.
            long wait = 66 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame. A timed message goes once its time has passed.
     */
    void step() {
        synchronized (this) {
            boolean blocked = false;
            if (GameData.messages.size() > 0) {
                Message message = (Message) GameData.messages.elementAt(0);
                long now = System.currentTimeMillis();
                // Stamped the first time the message is at the head of the queue, so its time
                // counts from when it shows, not from when it was queued.
                if (message.shownAt == 0) {
                    message.shownAt = now;
                }
                // Time -1 never expires here; a 1500 ms message goes on the first step at least
                // 1500 ms after it showed, and that step is not blocked.
                if (message.time != -1 && now - message.shownAt >= message.time) {
                    GameData.messages.removeElementAt(0);
                } else {
                    blocked = message.blocking;
                }
            }
            if (!blocked) {
                this.current.update();
            }
            // Cleared after the update so a latched key acts in one update only.
            GameData.key = 0;
            GameData.action = 0;
        }
        // Outside the lock; serviceRepaints returns only after paint has run, so the frame is
        // drawn before the sleep.
        this.repaint();
        this.serviceRepaints();
    }

    protected void paint(Graphics g) {
        g.setFont(GameData.font);
        g.setColor(0xffffff);
        this.current.render(g);
        if (GameData.messages.size() > 0) {
            Message message = (Message) GameData.messages.elementAt(0);
            int lineHeight = GameData.font.getHeight();
            // Lines wrap at the screen width less 40, which leaves room inside a box set 10 px in
            // from each side.
            String[] lines = ResourceUtil.wrapText(GameData.font, message.text, GameData.screenWidth - 40);
            // 6 px of padding above and below the text; two lines of a 16 px font, for example,
            // make a 44 px box.
            int height = lines.length * lineHeight + 12;
            int y = (GameData.screenHeight - height) / 2;
            g.setColor(0x000000);
            g.fillRect(10, y, GameData.screenWidth - 20, height);
            g.setColor(0xffffff);
            // The width and height are one less because drawRect covers one pixel more than its
            // arguments.
            g.drawRect(10, y, GameData.screenWidth - 21, height - 1);
            for (int i = 0; i < lines.length; ++i) {
                g.drawString(lines[i], GameData.screenWidth / 2, y + 6 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * A key dismisses the message that shows; a tutorial hint (time -1) dismissed before step 6
     * moves the tutorial on. Otherwise the key is latched for the next update.
     */
    protected void keyPressed(int keyCode) {
        synchronized (this) {
            GameData.lastInputTime = System.currentTimeMillis();
            if (GameData.messages.size() > 0) {
                Message message = (Message) GameData.messages.elementAt(0);
                GameData.messages.removeElementAt(0);
                // Dismissing a hint with no time advances the tutorial only while the tutorial is
                // active and the battle step is below 6.
                if (message.time == -1 && Tutorial.active && BattleScreen.battleStep < 6) {
                    ++BattleScreen.battleStep;
                }
            } else {
                // A key is latched only when no message shows, so the key that dismisses a message
                // does not act on the screen too.
                GameData.key = keyCode;
                GameData.action = this.getGameAction(keyCode);
                this.current.handleEvent(new InputEvent(keyCode));
            }
        }
    }

    /**
     * -1 the map, 0 the system menu, 1 the battle.
     */
    public void showScreen(int id) {
        // Any id other than -1 or 0 shows the battle.
        this.setCurrent(id == -1 ? this.scene : id == 0 ? this.petScreen : this.battle);
    }

    /**
     * Opens the main menu; a tab other than -1 becomes its cursor.
     */
    public void openMenu(int menu, int tab) {
        // Tab -1 leaves the cursor where it was.
        if (tab != -1) {
            this.mainMenu.selectedTab = tab;
        }
        this.setCurrent(this.mainMenu);
    }

    private void setCurrent(Screen screen) {
        // The old screen's onExit runs before the new screen's onEnter.
        if (this.current != null) {
            this.current.onExit();
        }
        this.current = screen;
        screen.onEnter();
    }

    public static void refresh() {
        instance.repaint();
    }

    /**
     * Once the battle track's mode is not 0 the battle is over: back to the map.
     */
    public static void advanceFrame() {
        // Only acts while the battle screen is current, so calls from other screens do nothing.
        if (instance.current == instance.battle && Director.trackFor(Tracks.ids[1]).mode != 0) {
            instance.showScreen(-1);
        }
    }

    public void playMusic(int id, int loops) {
        // The id and loops are kept even while music is off, so startMusic can play them later.
        this.musicId = id;
        this.musicLoops = loops;
        if (GameData.musicOn) {
            this.stopMusic();
            this.music = play(id, loops);
        }
    }

    public void startMusic() {
        this.playMusic(this.musicId, this.musicLoops);
    }

    public void stopMusic() {
        close(this.music);
        this.music = null;
    }

    /**
     * Plays /id.mid; a device that can't play stays silent.
     */
    static Player play(int id, int loops) {
        try {
            // The id becomes the resource name: id 2 loads "/2.mid".
            Player player = Manager.createPlayer(Game.class.getResourceAsStream("/" + id + ".mid"), "audio/midi");
            player.setLoopCount(loops);
            player.start();
            return player;
        } catch (MediaException e) {
        } catch (IOException e) {
        }
        // Returns null on failure, and close accepts null.
        return null;
    }

    static void close(Player player) {
        if (player != null) {
            player.close();
        }
    }
}
