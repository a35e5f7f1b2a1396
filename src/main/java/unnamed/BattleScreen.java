/*
 * Runs one turn-based fight between the player's active pet and a single enemy pet, from setup to
 * the hand-off that ends it. One of the two start methods builds the player's side and calls
 * setupBattle, onEnter loads the layout sheet and the item list, and then update() and render()
 * are called every frame. The two share a horizontal camera, scrollX, which update() moves by one
 * animOffsets entry per call; most steps of a turn begin by loading a new offset array, and the
 * next step waits until that array is used up. Each full turn returns to the main menu with
 * scrollX back at 0. A finished battle sets a mode on the track returned by
 * Director.trackFor(Tracks.ids[1]).
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen run as a state machine. update() handles input and turn choices. render() draws and
 * also advances the animation-driven states 8–17 and 23, so both methods change state. State
 * numbers follow the inline labels.
 */
public final class BattleScreen implements Screen {
    /**
     * Written by both update() and render(). A value set while drawing is acted on by the next
     * update() call, so most render cases change it only once an animation or an offset run has
     * finished.
     */
    private int state;
    private Game owner;
    /**
     * Active pet on the player side. It is always taken from the guardians array, and the Back
     * handler of the guardian menu depends on that when it searches for its index.
     */
    private Pet guardian;
    /**
     * Built fresh by setupBattle and disposed in onExit. A capture builds a new Pet from its
     * species and does not keep this object, so disposing it cannot affect the captured pet.
     */
    private Pet enemy;
    private SpriteSheet sprites;
    /**
     * Full depletion width in pixels for both HP bars, read from frame 15 of the layout sheet in
     * onEnter. render() scales the missing HP to this width.
     */
    private int hpBarWidth;
    /**
     * Damage and dodge labels that are still rising. While any remain, update() does nothing at
     * all, so every turn waits until the last label has expired.
     */
    private Vector floatingTexts = new Vector();
    /**
     * Both start methods set this to false. The Escape button rolls only if other code sets it to
     * true after the battle has started.
     */
    public boolean canEscape;
    private boolean isStoryBattle;
    private int timer;
    /**
     * Read by checkBattleEnd in SHOW_RESULT. 0 means the outcome is decided by hit points, 1 means
     * a capture and 2 means an escape.
     */
    private int result;
    /**
     * Cursor of the heal-target picker. It is kept apart from guardianIndex so that choosing a
     * target does not lose track of the active guardian.
     */
    private int focusIndex;
    /**
     * Normally the index of guardian in guardians. While the guardian menu is open it works as a
     * free cursor, and Back points it at the active guardian again.
     */
    private int guardianIndex;
    private Pet[] guardians;
    /**
     * Main-menu cursor over a 2 by 2 grid of buttons numbered 0 to 3.
     */
    private int menuIndex = 0;
    /**
     * Side that owns currentSkill. It chooses the animation numbers (0 and 1 for the player, 2 and
     * 3 for the enemy), which pet takes the damage, which pet is hidden during a kind-1 flash, and
     * whether PAUSE waits before the enemy turn.
     */
    private boolean playerAttacking;
    private Skill currentSkill;
    private String skillName;
    /**
     * Absolute index of the highlighted entry in captureItems.
     */
    private int itemCursor;
    /**
     * Row of the cursor inside the visible window, from 0 to visibleItems - 1. The first visible
     * entry is itemCursor - itemScroll.
     */
    private int itemScroll;
    private int visibleItems = 3;
    /**
     * Every non-empty item from the first 8 inventory slots, built by onEnter, so it holds healing
     * and revive items as well as bags. An entry is removed once its count reaches zero.
     */
    private Vector captureItems;
    private Item selectedItem;
    /**
     * Sheet for the status effect shown in state 16 or 17. It is loaded lazily and set back to
     * null after each effect, so the next effect loads its own sheet.
     */
    private SpriteSheet effectSprite;
    /**
     * Indexed by StatusEffect type. Entries 0 and 1 are empty because render() skips the sprite for
     * those types.
     */
    private static final String[] effectIds = {"", "", "M_05", "M_08", "M_13"};
    private SpriteSheet skillAnim;
    private SpriteSheet tipFrame;
    private SpriteSheet tipBackground;
    /**
     * Frames of overlay flashing since the last hit. It is reset to 0 at each hit, and flashing
     * stops once it reaches flashLimit.
     */
    private int hitCounter;
    private int flashLimit = 6;
    /**
     * Set by any hit that deals damage. render() then plays the two tip sheets until tipFrame
     * finishes.
     */
    private boolean showTip;
    /**
     * Render frames waited in PAUSE after the player's attack, once the scroll has settled. With
     * pauseLimit at 20, the counter climbs from 0 to 20 over 20 frames, and the enemy turn starts
     * on the 21st frame.
     */
    private int pauseCounter;
    private int pauseLimit = 20;
    /**
     * Snapshot of one side's effects for the per-turn effect walk. Non-null means a walk is in
     * progress and effectIndex points at the entry being shown. It is null between walks, which is
     * how chooseEnemySkill and chooseGuardianSkill tell a first call from a follow-up call.
     */
    private StatusEffect[] statusEffects;
    private int effectIndex;
    /**
     * Slot of the enemy's chosen skill. It is needed again at the hit frame to compute the damage.
     */
    private int randomSkillSlot;
    /**
     * Tutorial hints, indexed by battleStep. The last entry is shown when the tutorial opens the
     * skill menu at step 6.
     */
    public String[] battleMessages = {"这里是敌方生命", "这里是敌方属性", "这里是敌方等级", "这里是己方生命",
        "这里是己方属性", "这里是己方等级", "“战斗”按键是用于宠物技能选择",
        "“守护兽”按钮说明：如果拥有多个“守护兽”可以通过此选项在战斗中进行守护兽之间的替换，以便调整战术。 但需要占用一个行动回合。",
        "“道具”按钮说明：可以通过“道具”选项，选择使用道具进行辅助，不同的道具有不同的作用，但需要占用一个行动回合。",
        "“逃跑”按钮说明：有一定几率强制退出战斗，但不会得到胜利经验和奖励，在某些特定战斗中也无法使用。",
        "进入“战斗”按钮后，有四个技能按钮选项，按钮中有技能名称，技能名称后面的数字代表此技能可以使用的次数，但数字为0时该技能就无法使用了。"};
    /**
     * Tutorial progress. It is static, so it lasts across BattleScreen instances. This class moves
     * it from 6 to 7, 7 to 8, 8 to 9, 9 to 10 and 10 to 11; the steps below 6 are only read here.
     */
    public static int battleStep = 0;
    /**
     * Horizontal camera offset shared by the backdrops, the pets and the floating labels. With w
     * as the screen width, it is 0 whenever the main menu is up and swings between about -w/2 and
     * +w/2 during a turn.
     */
    private int scrollX;
    /**
     * Per-frame increments for scrollX. update() applies one entry per call and does nothing else
     * until all entries are used, and render() states wait for animIndex == animOffsets.length.
     * Zero entries are pure delay frames.
     */
    private int[] animOffsets;
    private int animIndex;
    /**
     * Shown depletion widths in pixels, eased toward their targets by render().
     */
    private int guardianHpShown;
    private int enemyHpShown;
    /**
     * Screen rectangles placed from layout-sheet hotspots in onEnter. For hpBars and levelLabels,
     * index 0 belongs to the enemy and index 1 to the guardian.
     */
    private Hotspot[] nameLabels;
    private Hotspot[] hpBars;
    private Hotspot[] levelLabels;
    /**
     * True from the start of a kind-1 skill animation until its attack phase ends. While it is
     * set, render() draws only the pet on the receiving side.
     */
    private boolean flashActive;
    private SpriteSheet enemyBackdrop;
    private SpriteSheet playerBackdrop;
    private Hotspot[] menuButtons;
    private String[] menuLabels;
    private SpriteSheet captureAnim;
    /**
     * Player skill slot, 0 to 3, on the same 2 by 2 grid as menuIndex. It is read again at the hit
     * frame to look up the skill for damage.
     */
    private int targetSlot;
    private Hotspot infoBox;
    private Hotspot messageBox;
    /**
     * Marquee offset for the description line. The line is drawn at centre minus textScroll, so
     * -w/2 starts the text half a screen right of centre, and each frame moves it 2 px left.
     */
    private int textScroll;
    private Hotspot[] itemSlots;
    private Hotspot scrollBar;
    private SpriteSheet itemEffect;
    private String itemEffectName = "M_17";
    private String reviveEffectName = "M_18";
    /**
     * Animation number played on itemEffect: 1 for ordinary items, 0 for revive items.
     */
    private int itemEffectAnim;
    private Hotspot[] guardianSlots;
    /**
     * Overlay for the current attack. It is loaded at most once per attack phase and set to null
     * when the skill animation finishes.
     */
    private Image alphaImage;
    private boolean flashToggle;

    /**
     * Only the tip sheets are loaded here and onExit never disposes them, so they last for the
     * life of the screen; every other sheet is loaded per battle.
     */
    public BattleScreen(Game game) {
        this.owner = game;
        this.tipFrame = new SpriteSheet("/M_21");
        this.tipBackground = new SpriteSheet("/M_20");
    }

    /**
     * Story battle with temporary pets. indexes and levels are read in parallel and must be
     * non-empty. These pets are owned here and disposed in onExit.
     */
    public final void startTeamBattle(int[] indexes, int[] levels, int enemyDef, int enemyLevel, int bg, int enemyBg) {
        isStoryBattle = true;
        canEscape = false;
        guardians = new Pet[indexes.length];
        for (int i = 0; i < indexes.length; ++i) {
            // The second constructor argument is 0 for player-side pets here and for captured
            // pets, and 1 for the enemy built in setupBattle.
            Pet pet = new Pet(SpeciesTable.species[indexes[i]], 0);
            pet.setLevel(levels[i]);
            guardians[i] = pet;
        }
        guardian = guardians[0];
        guardianIndex = 0;
        setupBattle(enemyDef, enemyLevel, bg, enemyBg);
    }

    /**
     * Party battle. The Vector copy holds the same Pet objects as PetRoster.pets, so hp, pp and
     * exp changes persist after the battle. Status effects are cleared first.
     */
    public final void startGuardianBattle(int enemyDef, int enemyLevel, int bg, int enemyBg) {
        isStoryBattle = false;
        canEscape = false;
        guardians = new Pet[PetRoster.pets.size()];
        PetRoster.pets.copyInto(guardians);
        // These are the roster's own objects, so effects left from an earlier battle would
        // otherwise keep ticking in this one.
        for (int j = 0; j < guardians.length; j++) {
            guardians[j].statusEffects.removeAllElements();
        }
        guardianIndex = PetRoster.leadIndex;
        guardian = guardians[guardianIndex];
        // The search has no break, so when the lead pet is down the last living pet in roster
        // order becomes active. For example, hp values {0, 5, 8} select index 2.
        if (guardian.hp <= 0) {
            for (int k = 0; k < guardians.length; k++) {
                if (guardians[k].hp > 0) {
                    guardianIndex = k;
                    guardian = guardians[guardianIndex];
                }
            }
        }
        // setupBattle runs before the all-dead check, so with every pet down the speed comparison
        // uses a guardian at 0 hp or less.
        setupBattle(enemyDef, enemyLevel, bg, enemyBg);
        boolean allDead = true;
        for (int k = 0; k < guardians.length; k++) {
            if (guardians[k].hp > 0) {
                allDead = false;
                break;
            }
        }
        // When every pet is down, each pet at exactly 0 hp is raised to 1 so the fight can go on.
        // Negative values are left as they are.
        if (allDead) {
            for (int k = 0; k < guardians.length; k++) {
                if (guardians[k].hp == 0) {
                    guardians[k].hp = 1;
                }
            }
            GameData.messages.addElement(new Message("全部阵亡！", true));
        }
    }

    /**
     * Resets the cursors, the scroll and an effect walk the last battle left unfinished, marks the
     * species as seen and builds the enemy. The comparison is strict, so on equal speed the enemy
     * moves first.
     */
    private void setupBattle(int enemyDef, int enemyLevel, int bg, int enemyBg) {
        menuIndex = 0;
        itemCursor = 0;
        focusIndex = 0;
        statusEffects = null;
        itemScroll = 0;
        scrollX = 0;
        // On the faster-guardian path, this single zero entry is the whole intro: one idle frame,
        // then the main menu with scrollX at 0.
        animOffsets = new int[]{0};
        guardianHpShown = 0;
        enemyHpShown = 0;
        PetRoster.unlockedSpecies[enemyDef] = true;
        enemy = new Pet(SpeciesTable.species[enemyDef], 1);
        enemy.setLevel(enemyLevel);
        // When the enemy moves first, the default offsets shift the camera by +w/2, which is the
        // position every enemy turn in this class starts from.
        if (guardian.speed() > enemy.speed()) {
            state = 2;
        } else {
            setDefaultAnimOffsets();
            state = 18; // CHOOSE_ENEMY_SKILL
        }
        // Both backdrops are chosen by number from the same "/U_B" prefix. onExit disposes both of
        // them.
        playerBackdrop = new SpriteSheet("/U_B" + bg);
        enemyBackdrop = new SpriteSheet("/U_B" + enemyBg);
        // Mode 0 while fighting. endBattleWon and endBattleNotWon set the same track to 1 or 2.
        Director.trackFor(Tracks.ids[1]).setMode(0);
    }

    /**
     * One logic step per frame. Nothing runs while labels float; an offset frame moves only the
     * camera; otherwise the current state reads polled input or drives turn choices.
     * Game.advanceFrame() is called only on frames where a state step ran.
     */
    public final void update() {
        if (this.floatingTexts.size() == 0) {
            // Returning here keeps every state from acting until the camera has stopped, and
            // render() uses the same test to start its animations.
            if (animIndex < animOffsets.length) {
                scrollX += animOffsets[animIndex];
                animIndex++;
                return;
            }
            switch (state) {
                // Wrapping cursor over guardians. Select passes control to the guardian's turn
                // start in state 19.
                case 0: { // CHOOSE_GUARDIAN
                    if (GameData.isLeft()) {
                        // Adding the length before % keeps the index from going negative: index 0
                        // of 3 moves to 2.
                        guardianIndex = (guardianIndex - 1 + guardians.length) % guardians.length;
                    } else if (GameData.isRight()) {
                        guardianIndex = (guardianIndex + 1) % guardians.length;
                    } else if (GameData.isUp() || GameData.isDown()) {
                    } else if (GameData.isSelect()) {
                        state = 19; // GUARDIAN_TURN
                    }
                    break;
                }
                case 2: { // MAIN_MENU
                    // checkDefeat runs before any input, so a knocked-out guardian or enemy is
                    // caught first and state moves to 22 or 7 instead of the menu.
                    if (!checkDefeat()) {
                        if (Tutorial.active) {
                            // Steps 0 to 5 queue the matching hint. Steps 7 and 9 advance one step
                            // and queue the hint for their new step. Steps 10 and 11 open the
                            // skill menu on a random slot.
                            if (battleStep < 7) {
                                switch (battleStep) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5: {
                                        GameData.messages.addElement(new Message(battleMessages[battleStep], -1, true));
                                        break;
                                    }
                                }
                            } else {
                                switch (battleStep) {
                                    case 7:
                                    case 9: {
                                        battleStep++;
                                        GameData.messages.addElement(new Message(battleMessages[battleStep], -1, true));
                                        break;
                                    }
                                    case 10:
                                    case 11: {
                                        GameData.lastInputTime = System.currentTimeMillis();
                                        // Math.abs(...) % 2 + 2 yields slot 2 or 3. For example,
                                        // nextInt -7 gives 7 % 2 + 2 = 3.
                                        targetSlot = Math.abs(new Random().nextInt()) % 2 + 2;
                                        state = 5; // SKILL_MENU
                                        if (battleStep < 11) {
                                            battleStep++;
                                        }
                                        break;
                                    }
                                }
                            }
                            // Step 6 opens the skill menu on slot 2 or 3 and shows the last hint.
                            // The skill branch then casts at once because the step is below 10.
                            if (battleStep == 6) {
                                textScroll = -GameData.screenWidth >> 1;
                                GameData.messages.addElement(new Message(battleMessages[battleMessages.length - 1], -1, true));
                                targetSlot = Math.abs(new Random().nextInt()) % 2 + 2;
                                state = 5; // SKILL_MENU
                            }
                            // Step 8 tops up the first two inventory slots by 99 each and appends
                            // them to captureItems, so the item menu has entries even if onEnter
                            // found none.
                            if (battleStep == 8 && GameData.isSelect()) {
                                GameData.inventory[0].add(99);
                                GameData.inventory[1].add(99);
                                captureItems.addElement(GameData.inventory[0]);
                                captureItems.addElement(GameData.inventory[1]);
                                GameData.lastInputTime = System.currentTimeMillis();
                                state = 6; // ITEM_MENU
                            }
                        } else if (GameData.isLeft()) {
                            // +3 and +5 modulo 4 step one cell back or forward with wrap, and +2
                            // and +6 both jump between rows. Examples: 0 left gives 3, 3 right
                            // gives 0, 1 up gives 3.
                            menuIndex = (menuIndex + 3) % 4;
                        } else if (GameData.isRight()) {
                            menuIndex = (menuIndex + 5) % 4;
                        } else if (GameData.isUp()) {
                            if (menuIndex != 4) {
                                menuIndex = (menuIndex + 2) % 4;
                            }
                        } else if (GameData.isDown()) {
                            if (menuIndex != 4) {
                                menuIndex = (menuIndex + 6) % 4;
                            }
                        } else {
                            if (GameData.isSelect()) {
                                switch (menuIndex) {
                                    case 0: {
                                        textScroll = -GameData.screenWidth >> 1;
                                        state = 5; // SKILL_MENU
                                        break;
                                    }
                                    case 1: {
                                        guardianIndex = 0;
                                        state = 7; // GUARDIAN_MENU
                                        break;
                                    }
                                    case 2: {
                                        itemCursor = 0;
                                        itemScroll = 0;
                                        textScroll = -GameData.screenWidth >> 1;
                                        state = 6; // ITEM_MENU
                                        break;
                                    }
                                    case 3: {
                                        if (canEscape) {
                                            // A successful roll ends the battle through
                                            // SHOW_RESULT with result 2. A failed roll still uses
                                            // the turn: the camera moves +w/2 and the enemy acts.
                                            boolean escaped = ResourceUtil.roll(40, 100);
                                            if (escaped) {
                                                GameData.messages.addElement(new Message("逃跑成功！", true));
                                                result = 2;
                                                state = 22; // SHOW_RESULT
                                            } else {
                                                GameData.messages.addElement(new Message("逃跑失败！", true));
                                                setDefaultAnimOffsets();
                                                state = 18; // CHOOSE_ENEMY_SKILL
                                            }
                                        } else {
                                            GameData.messages.addElement(new Message("不能逃跑！", true));
                                        }
                                        break;
                                    }
                                }
                            } else if (GameData.isBack()) {
                            }
                        }
                    }
                    break;
                }
                // Slot navigation uses the same 2 by 2 arithmetic as the main menu, and every move
                // restarts the description marquee.
                case 5: { // SKILL_MENU
                    if (!Tutorial.active) {
                        if (GameData.isLeft()) {
                            textScroll = -GameData.screenWidth >> 1;
                            targetSlot = (targetSlot + 3) % 4;
                        } else if (GameData.isRight()) {
                            textScroll = -GameData.screenWidth >> 1;
                            targetSlot = (targetSlot + 5) % 4;
                        } else if (GameData.isUp()) {
                            textScroll = -GameData.screenWidth >> 1;
                            targetSlot = (targetSlot + 2) % 4;
                        } else if (GameData.isDown()) {
                            textScroll = -GameData.screenWidth >> 1;
                            targetSlot = (targetSlot + 6) % 4;
                        } else if (GameData.isSelect()) {
                            int skillId = guardian.species.skillIds[targetSlot];
                            // An empty slot (-1) or a slot with no pp left shows a message and
                            // keeps the menu open, so no turn is spent.
                            if (skillId == -1 || guardian.pp[targetSlot] <= 0) {
                                GameData.messages.addElement(new Message("无法出手！", true));
                            } else {
                                // pp is spent before the animation starts. The retreat offsets
                                // move the camera -w/2 from 0, and state 13 waits for them before
                                // playing the cast.
                                guardian.pp[targetSlot]--;
                                playerAttacking = true;
                                currentSkill = AttributeNames.skills[guardian.species.skillIds[targetSlot]];
                                // The previous skillAnim is passed to the new SpriteSheet along
                                // with the path of the chosen skill's animation.
                                skillAnim = new SpriteSheet(skillAnim, "/" + currentSkill.animName);
                                skillName = AttributeNames.skills[guardian.species.skillIds[targetSlot]].label;
                                setRetreatAnimOffsets();
                                state = 13; // PLAY_SKILL_ANIM
                            }
                        } else if (GameData.isBack()) {
                            state = 2; // MAIN_MENU
                        }
                    } else {
                        // The tutorial casts for the player without input: at once below step 10,
                        // and at step 11 after 2 s without input.
                        int skillId = guardian.species.skillIds[targetSlot];
                        if (battleStep < 10 && skillId != -1 && guardian.pp[targetSlot] > 0) {
                            guardian.pp[targetSlot]--;
                            playerAttacking = true;
                            currentSkill = AttributeNames.skills[guardian.species.skillIds[targetSlot]];
                            skillAnim = new SpriteSheet(skillAnim, "/" + currentSkill.animName);
                            if (battleStep < 10) {
                                skillName = AttributeNames.skills[guardian.species.skillIds[targetSlot]].label;
                                setRetreatAnimOffsets();
                                state = 13; // PLAY_SKILL_ANIM
                            }
                        }
                        if (battleStep == 11 && System.currentTimeMillis() - GameData.lastInputTime > 2000L && battleStep == 11) {
                            guardian.pp[targetSlot]--;
                            playerAttacking = true;
                            currentSkill = AttributeNames.skills[guardian.species.skillIds[targetSlot]];
                            skillAnim = new SpriteSheet(skillAnim, "/" + currentSkill.animName);
                            skillName = AttributeNames.skills[guardian.species.skillIds[targetSlot]].label;
                            setRetreatAnimOffsets();
                            state = 13; // PLAY_SKILL_ANIM
                        }
                    }
                    break;
                }
                // Left and Right move the cursor and scroll together; Up and Down are ignored.
                // Using an item costs the turn unless it has no effect group.
                case 6: { // ITEM_MENU
                    if (!Tutorial.active) {
                        if (GameData.isLeft()) {
                            textScroll = -GameData.screenWidth >> 1;
                            // The window scrolls only when the cursor is already at its top row.
                            // Example with 5 items: moving right 0→3 gives itemScroll 0,1,2,2, so
                            // the window starts at entry 1; moving left from 3 gives cursor 2 and
                            // scroll 1.
                            if (itemCursor > 0) {
                                itemCursor--;
                                if (itemScroll > 0) {
                                    itemScroll--;
                                }
                            }
                        } else if (GameData.isRight()) {
                            textScroll = -GameData.screenWidth >> 1;
                            if (itemCursor < captureItems.size() - 1) {
                                itemCursor++;
                                if (itemScroll < visibleItems - 1) {
                                    itemScroll++;
                                }
                            }
                        } else if (GameData.isUp()) {
                        } else if (GameData.isDown()) {
                        } else if (GameData.isSelect()) {
                            // This guard also covers an empty list: with no items, itemCursor 0 is
                            // not less than size 0 and Select does nothing.
                            if (itemCursor >= captureItems.size()) {
                            } else {
                                selectedItem = (Item) captureItems.elementAt(itemCursor);
                                // Bags are found by their two names and consumed before the roll
                                // in render(), so a failed capture still uses one. The cursor goes
                                // back to 0 when an emptied entry is removed, which keeps it in
                                // range.
                                if (selectedItem.name.equals("捕兽袋") || selectedItem.name.equals("高级捕兽袋")) {
                                    selectedItem.consume(1);
                                    if (selectedItem.count == 0) {
                                        captureItems.removeElement(selectedItem);
                                        itemCursor = 0;
                                    }
                                    setDefaultAnimOffsets();
                                    state = 11; // SHOW_CAPTURE
                                } else if (selectedItem.hpRestore > 0 || selectedItem.skillRestore > 0) {
                                    guardians[guardianIndex].use(selectedItem);
                                    if (selectedItem.count == 0) {
                                        captureItems.removeElement(selectedItem);
                                        itemCursor = 0;
                                    }
                                    setRetreatAnimOffsets();
                                    state = 8; // USE_ITEM
                                } else if (selectedItem.reviveHp > 0 || selectedItem.revivePp > 0) {
                                    state = 21; // SELECT_HEAL_TARGET
                                }
                            }
                        } else if (GameData.isBack()) {
                            state = 2; // MAIN_MENU
                        }
                    } else if (GameData.isSelect() || System.currentTimeMillis() - GameData.lastInputTime > 2000L) {
                        if (itemCursor >= captureItems.size()) {
                        } else {
                            selectedItem = (Item) captureItems.elementAt(itemCursor);
                            if (selectedItem.name.equals("捕兽袋") || selectedItem.name.equals("高级捕兽袋")) {
                                selectedItem.consume(1);
                                if (selectedItem.count == 0) {
                                    captureItems.removeElement(selectedItem);
                                    itemCursor = 0;
                                }
                                setDefaultAnimOffsets();
                                state = 11;
                            } else if (selectedItem.hpRestore > 0 || selectedItem.skillRestore > 0) {
                                guardians[guardianIndex].use(selectedItem);
                                if (selectedItem.count == 0) {
                                    captureItems.removeElement(selectedItem);
                                    itemCursor = 0;
                                }
                                setRetreatAnimOffsets();
                                state = 8;
                            } else if (selectedItem.reviveHp > 0 || selectedItem.revivePp > 0) {
                                state = 21; // SELECT_HEAL_TARGET
                            }
                        }
                    }
                    break;
                }
                // The cursor stops at both ends instead of wrapping. A valid switch spends the
                // turn, and the enemy acts after the camera moves +w/2.
                case 7: { // GUARDIAN_MENU
                    if (GameData.isLeft()) {
                        if (guardianIndex > 0) {
                            guardianIndex--;
                        }
                    } else if (GameData.isRight()) {
                        if (guardianIndex < guardians.length - 1) {
                            guardianIndex++;
                        }
                    } else if (GameData.isUp()) {
                    } else if (GameData.isDown()) {
                    } else if (GameData.isSelect()) {
                        if (guardians[guardianIndex].hp > 0) {
                            if (guardian.equals(guardians[guardianIndex])) {
                                GameData.messages.addElement(new Message("此守护兽已经参战！", true));
                            } else {
                                guardian = guardians[guardianIndex];
                                setDefaultAnimOffsets();
                                state = 18; // CHOOSE_ENEMY_SKILL
                            }
                        } else {
                            GameData.messages.addElement(new Message("该守护兽已经阵亡！", true));
                        }
                    } else if (GameData.isBack()) {
                        // Leaving without a switch points guardianIndex at the active guardian again.
                        guardianIndex = 0;
                        // This search depends on guardian being an element of guardians; otherwise
                        // the index would run past the end.
                        while (guardians[guardianIndex] != guardian) {
                            guardianIndex++;
                        }
                        state = 2; // MAIN_MENU
                    }
                    break;
                }
                case 18: { // CHOOSE_ENEMY_SKILL
                    chooseEnemySkill();
                    break;
                }
                case 19: { // GUARDIAN_TURN
                    chooseGuardianSkill();
                    break;
                }
                // The cursor wraps like the guardian picker at state 0.
                case 21: { // SELECT_HEAL_TARGET
                    if (GameData.isLeft()) {
                        focusIndex = (focusIndex - 1 + guardians.length) % guardians.length;
                    } else if (GameData.isRight()) {
                        focusIndex = (focusIndex + 1) % guardians.length;
                    } else if (GameData.isUp() || GameData.isDown()) {
                    } else if (GameData.isSelect()) {
                        // Using the item on the active guardian plays the item effect through
                        // states 8 to 10. Using it on another living pet skips the animation and
                        // goes straight to the enemy turn. A dead non-active pet is refused even
                        // though this branch holds revive items. The cursor is not reset here when
                        // an entry is removed.
                        if (focusIndex == guardianIndex) {
                            guardians[focusIndex].use(selectedItem);
                            if (selectedItem.count == 0) {
                                captureItems.removeElement(selectedItem);
                            }
                            setRetreatAnimOffsets();
                            state = 8; // USE_ITEM
                        } else if (guardians[focusIndex].hp > 0) {
                            guardians[focusIndex].use(selectedItem);
                            if (selectedItem.count == 0) {
                                captureItems.removeElement(selectedItem);
                            }
                            setDefaultAnimOffsets();
                            state = 18; // CHOOSE_ENEMY_SKILL
                        } else {
                            GameData.messages.addElement(new Message("阵亡守护兽不可使用药品！", true));
                        }
                    } else if (GameData.isBack()) {
                        state = 6; // ITEM_MENU
                    }
                    break;
                }
                // Waits 30 frames with timer climbing 0 to 30, then checks the outcome on the 31st
                // frame. The reset to 0 readies the timer for the next wait.
                case 22: { // SHOW_RESULT
                    if (timer < 30) {
                        timer++;
                    } else {
                        timer = 0;
                        checkBattleEnd();
                    }
                    break;
                }
            }
            // Reached only after a state step; offset frames and frames with floating labels
            // return earlier.
            Game.advanceFrame();
        }
    }

    /**
     * Settles a battle that reached SHOW_RESULT. With result 0 it re-checks hit points: a dead
     * guardian leads to a defeat or the switch menu, and a dead enemy leads to rewards and a win.
     * Results 1 and 2 end at once as a win or a non-win.
     */
    private void checkBattleEnd() {
        if (result == 0) {
            if (guardians[guardianIndex].hp <= 0) {
                boolean allDead = true;
                for (int i = 0; i < guardians.length; i++) {
                    if (guardians[i].hp > 0) {
                        allDead = false;
                        break;
                    }
                }
                if (allDead) {
                    GameData.messages.addElement(new Message("全部阵亡！", true));
                    endBattleNotWon();
                    // After a full defeat the player is moved to the map of the Location whose
                    // name matches the saved location, with its coordinates divided by
                    // Display.scale. If no entry matches, only the track mode changes.
                    for (int i = 0; i < Locations.entries.length; i++) {
                        Location loc = Locations.entries[i];
                        if (loc.name.equals(this.owner.session.save.location)) {
                            Director.enterMap(this.owner, loc.mapId, loc.x / Display.scale, loc.y / Display.scale);
                            return;
                        }
                    }
                    return;
                }
                GameData.messages.addElement(new Message("守护兽阵亡，请更换守护兽！", true));
                state = 7; // GUARDIAN_MENU
                return;
            }
            if (enemy.hp <= 0) {
                if (!isStoryBattle) {
                    int count = 0;
                    int expGained = 0;
                    // Reward table index is level - 1, so a level-1 enemy reads entry 0. The
                    // multiplier is 1 + (n - 1) / 2 in integer division, giving 1, 1, 2, 2, 3 for
                    // n = 1 to 5 pets. Example: reward 100 with 3 pets gives 200, or 66 per pet,
                    // and only living pets receive it.
                    int totalExp = Tables.rewards[enemy.level - 1];
                    int bonusExp = totalExp * (1 + (guardians.length - 1) / 2);
                    int perPetExp = bonusExp / guardians.length;
                    for (int i = 0; i < guardians.length; i++) {
                        if (guardians[i].hp > 0) {
                            guardians[i].gainExp(perPetExp);
                        }
                    }
                    // Money is the enemy level times 4 (shift by 2); a level-7 enemy gives 28.
                    // Story battles skip experience, money and materials.
                    GameData.money += enemy.level << 2;
                    GameData.messages.addElement(new Message("获得贝币Y" + (enemy.level << 2), 1000, true));
                    if (enemy.species.name.equals("灌灌")) {
                        GameData.materials[0].add(2);
                        GameData.messages.addElement(new Message("得到灌灌羽毛Gx2", 1000, true));
                    }
                }
                // Music 2 is requested for every ending except a full defeat.
                owner.playMusic(2, -1);
                endBattleWon();
                return;
            }
        } else {
            if (result == 1) {
                owner.playMusic(2, -1);
                endBattleWon();
                return;
            }
            if (result == 2) {
                owner.playMusic(2, -1);
                endBattleNotWon();
            }
            return;
        }
    }

    /**
     * Draws one frame in back-to-front order: backdrops, pets, HP bars and labels, then the
     * state's menu or animation, then the tip and the floating labels. Several cases also change
     * state here, so render() must keep being called for a turn to progress.
     */
    public final void render(Graphics g) {
        // The fixed 360 by 360 fill covers the largest screen width handled by the offset tables.
        g.setColor(0);
        g.fillRect(0, 0, 360, 360);
        enemyBackdrop.frame(0).draw(g, scrollX, GameData.screenHeight >> 1);
        playerBackdrop.frame(0).draw(g, scrollX + GameData.screenWidth, GameData.screenHeight >> 1);
        g.setColor(0);
        // The three lines form a 3-pixel seam centred at scrollX + w/2, between the two backdrops.
        g.drawLine(scrollX + (GameData.screenWidth >> 1) - 1, 0, scrollX + (GameData.screenWidth >> 1) - 1, GameData.screenHeight);
        g.drawLine(scrollX + (GameData.screenWidth >> 1), 0, scrollX + (GameData.screenWidth >> 1), GameData.screenHeight);
        g.drawLine(scrollX + (GameData.screenWidth >> 1) + 1, 0, scrollX + (GameData.screenWidth >> 1) + 1, GameData.screenHeight);
        // With the flash active, only the receiving pet is drawn: the enemy when the player
        // attacks, the guardian when the enemy attacks.
        if (flashActive) {
            if (playerAttacking) {
                if (scrollX < 0) {
                    if (enemy.hp > 0) {
                        // Each pet follows the camera at full speed on one side of 0 and at half
                        // speed on the other. With w 240 and scrollX -100, the enemy is at 60 -
                        // 100 = -40 and the guardian at 180 - 50 = 130; with scrollX +100, the
                        // enemy is at 60 + 50 = 110 and the guardian at 280.
                        enemy.draw(g, scrollX + (GameData.screenWidth >> 2), GameData.screenHeight >> 1);
                    }
                } else if (enemy.hp > 0) {
                    enemy.draw(g, scrollX + ((GameData.screenWidth >> 2) - scrollX / 2), GameData.screenHeight >> 1);
                }
            } else {
                if (scrollX < 0) {
                    if (guardian.hp > 0) {
                        guardian.draw(g, scrollX - ((GameData.screenWidth >> 2) + scrollX / 2) + GameData.screenWidth, GameData.screenHeight >> 1);
                    }
                } else if (guardian.hp > 0) {
                    guardian.draw(g, scrollX - (GameData.screenWidth >> 2) + GameData.screenWidth, GameData.screenHeight >> 1);
                }
            }
        } else if (scrollX < 0) {
            if (enemy.hp > 0) {
                enemy.draw(g, scrollX + (GameData.screenWidth >> 2), GameData.screenHeight >> 1);
            }
            if (guardian.hp > 0) {
                guardian.draw(g, scrollX - ((GameData.screenWidth >> 2) + scrollX / 2) + GameData.screenWidth, GameData.screenHeight >> 1);
            }
        } else {
            if (enemy.hp > 0) {
                enemy.draw(g, scrollX + ((GameData.screenWidth >> 2) - scrollX / 2), GameData.screenHeight >> 1);
            }
            if (guardian.hp > 0) {
                guardian.draw(g, scrollX - (GameData.screenWidth >> 2) + GameData.screenWidth, GameData.screenHeight >> 1);
            }
        }
        // Targets are the depleted widths, not the remaining ones. Example: width 100, max 80, hp
        // 60 gives 100 * 20 / 80 = 25.
        int targetGuardianBar = hpBarWidth * (guardian.maxHp() - guardian.hp) / guardian.maxHp();
        int targetEnemyBar = hpBarWidth * (enemy.maxHp() - enemy.hp) / enemy.maxHp();
        // Each shown width moves at most 2 px per frame toward its target, one step per if pair,
        // so a jump of 25 takes 13 frames.
        if (guardianHpShown < targetGuardianBar) guardianHpShown++;
        else if (guardianHpShown > targetGuardianBar) guardianHpShown--;
        if (guardianHpShown < targetGuardianBar) guardianHpShown++;
        else if (guardianHpShown > targetGuardianBar) guardianHpShown--;
        if (enemyHpShown < targetEnemyBar) enemyHpShown++;
        else if (enemyHpShown > targetEnemyBar) enemyHpShown--;
        if (enemyHpShown < targetEnemyBar) enemyHpShown++;
        else if (enemyHpShown > targetEnemyBar) enemyHpShown--;
        // The guardian bar grows left from the centre inside the right-half clip, and the enemy
        // bar grows right inside the left-half clip.
        g.setClip(GameData.screenWidth >> 1, 0, GameData.screenWidth, GameData.screenHeight);
        // Frame 17 is always drawn at the smaller of the two widths and frame 15 on top at the
        // larger, whether the shown width is behind or ahead of the target. The enemy side does
        // the same with frames 18 and 16.
        if (guardianHpShown < targetGuardianBar) {
            sprites.frame(17).draw(g, (GameData.screenWidth >> 1) - guardianHpShown, GameData.screenHeight >> 1);
            sprites.frame(15).draw(g, (GameData.screenWidth >> 1) - targetGuardianBar, GameData.screenHeight >> 1);
        } else {
            sprites.frame(17).draw(g, (GameData.screenWidth >> 1) - targetGuardianBar, GameData.screenHeight >> 1);
            sprites.frame(15).draw(g, (GameData.screenWidth >> 1) - guardianHpShown, GameData.screenHeight >> 1);
        }
        g.setClip(0, 0, GameData.screenWidth >> 1, GameData.screenHeight);
        if (enemyHpShown < targetEnemyBar) {
            sprites.frame(18).draw(g, (GameData.screenWidth >> 1) + enemyHpShown, GameData.screenHeight >> 1);
            sprites.frame(16).draw(g, (GameData.screenWidth >> 1) + targetEnemyBar, GameData.screenHeight >> 1);
        } else {
            sprites.frame(18).draw(g, (GameData.screenWidth >> 1) + targetEnemyBar, GameData.screenHeight >> 1);
            sprites.frame(16).draw(g, (GameData.screenWidth >> 1) + enemyHpShown, GameData.screenHeight >> 1);
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        TextRenderer.drawAligned(g, enemy.hp + "/" + enemy.maxHp(), hpBars[0].x + hpBars[0].width / 2, hpBars[0].y + hpBars[0].height / 2, Graphics.HCENTER, Graphics.VCENTER);
        TextRenderer.drawAligned(g, guardian.hp + "/" + guardian.maxHp(), hpBars[1].x + hpBars[1].width / 2, hpBars[1].y + hpBars[1].height / 2, Graphics.HCENTER, Graphics.VCENTER);
        sprites.frame(0).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        // Four labels in nameLabels order: two fixed captions, then the enemy species name and the
        // guardian species name.
        String[] names = {"生命", "生命", enemy.species.name, guardian.species.name};
        for (int i = 0; i < names.length; i++) {
            TextRenderer.drawLabel(g, names[i], nameLabels[i].x + (nameLabels[i].width >> 1), nameLabels[i].y, Graphics.HCENTER, Graphics.TOP);
        }
        // The enemy type icon is frame typeIndex + 5 and the guardian's is typeIndex + 10, both
        // drawn at the screen centre.
        int typeIndex = SpeciesTable.typeIndex(enemy.species.type);
        sprites.frame(typeIndex + 5).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        int guardianTypeIndex = SpeciesTable.typeIndex(guardian.species.type);
        sprites.frame(guardianTypeIndex + 10).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        TextRenderer.drawNumber(g, enemy.level + "", levelLabels[0].x + levelLabels[0].width / 2, levelLabels[0].y + levelLabels[0].height / 2, Graphics.HCENTER, Graphics.VCENTER);
        TextRenderer.drawNumber(g, guardian.level + "", levelLabels[1].x + levelLabels[1].width / 2, levelLabels[1].y + levelLabels[1].height / 2, Graphics.HCENTER, Graphics.VCENTER);
        switch (state) {
            case 2: {
                drawMainMenu(g);
                break;
            }
            case 5: {
                drawSkillMenu(g);
                break;
            }
            case 6: {
                drawItemMenu(g);
                break;
            }
            case 7: {
                drawGuardianMenu(g);
                break;
            }
            // Waits for the retreat offsets started by the item use, then hands over to the effect
            // animation.
            case 8: { // USE_ITEM
                if (animOffsets.length == animIndex) {
                    state = 9;
                }
                break;
            }
            case 9: { // ITEM_EFFECT
                // Revive items use the reviveEffectName sheet at frame 0, all others itemEffectName
                // at frame 1. The sheet is disposed and nulled so the next item reloads it.
                if (itemEffect == null) {
                    if (selectedItem.reviveHp == 0 && selectedItem.revivePp == 0) {
                        itemEffect = new SpriteSheet("/" + itemEffectName);
                        itemEffectAnim = 1;
                    } else {
                        itemEffect = new SpriteSheet("/" + reviveEffectName);
                        itemEffectAnim = 0;
                    }
                }
                itemEffect.play(itemEffectAnim, 1);
                itemEffect.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                if (itemEffect.isFinished()) {
                    itemEffect.dispose();
                    itemEffect = null;
                    state = 10; // ITEM_DONE
                    setPlayerAnimOffsets();
                }
                break;
            }
            case 10: { // ITEM_DONE
                if (animOffsets.length == animIndex) {
                    setDefaultAnimOffsets();
                    state = 18; // CHOOSE_ENEMY_SKILL
                }
                break;
            }
            // Waits for the +w/2 camera move set when the bag was used, then plays the capture
            // sheet once. The roll happens only when the sheet finishes.
            case 11: { // SHOW_CAPTURE
                if (animOffsets.length == animIndex) {
                    if (captureAnim == null) {
                        captureAnim = new SpriteSheet("/M_16");
                    }
                    captureAnim.play(0, 1);
                    captureAnim.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                    if (captureAnim.isFinished()) {
                        captureAnim.dispose();
                        captureAnim = null;
                        // The chance is the base minus the remaining HP percentage: 90 for the
                        // ordinary bag, 110 for the advanced one. A normal bag at 30/60 hp gives
                        // 90 - 50 = 40; an advanced bag at full hp gives 110 - 100 = 10.
                        int chance = (selectedItem.name.equals("高级捕兽袋") ? 110 : 90) - enemy.hp * 100 / enemy.maxHp();
                        boolean captureSuccess = ResourceUtil.roll(chance, 100);
                        // A box of 10 fails the capture after the roll, whatever its result, and
                        // before the species check below. State 18 then needs no new offsets
                        // because the camera is already at +w/2.
                        if (PetRoster.box.size() == 10) {
                            GameData.messages.addElement(new Message("仓库满，抓捕不成功！", true));
                            state = 18; // CHOOSE_ENEMY_SKILL
                            break;
                        }
                        if (enemy.species.name.equals("朱雀")) {
                            captureSuccess = true;
                        }
                        if (captureSuccess) {
                            GameData.messages.addElement(new Message("抓捕成功！", true));
                            // The captured pet is a new Pet of the enemy's species; setLevel is
                            // not called on it, and the enemy object is left to onExit.
                            Pet captured = new Pet(enemy.species, 0);
                            PetRoster.box.addElement(captured);
                            enemy.hp = 0;
                            result = 1;
                            state = 22; // SHOW_RESULT
                        } else {
                            GameData.messages.addElement(new Message("抓捕不成功！", true));
                            state = 18; // CHOOSE_ENEMY_SKILL
                        }
                    }
                }
                break;
            }
            // Waits for the camera, then plays the cast: animation 0 for the player, 2 for the
            // enemy. A kind-2 skill applies its effect to the caster with "无" as the source type
            // and skips the attack phase. Any other kind moves on to the attack phase.
            case 13: { // PLAY_SKILL_ANIM
                if (animOffsets.length == animIndex) {
                    if (currentSkill.kind == 1) {
                        flashActive = true;
                    }
                    if (playerAttacking) {
                        skillAnim.play(0, 1);
                    } else {
                        skillAnim.play(2, 1);
                    }
                    skillAnim.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                    if (skillAnim.isFinished()) {
                        if (currentSkill.kind == 2) {
                            if (playerAttacking) {
                                guardian.applyEffect(currentSkill.effectType, currentSkill.effectTurns, currentSkill.effectChance, "无");
                            } else {
                                enemy.applyEffect(currentSkill.effectType, currentSkill.effectTurns, currentSkill.effectChance, "无");
                            }
                            state = 15; // PAUSE
                            if (playerAttacking) {
                                // Kind-2 offsets restore the usual positions: the player's cast
                                // moves from -w/2 back to 0 before PAUSE adds another +w/2, and
                                // the enemy's moves from +w/2 to -w/2.
                                setDefaultAnimOffsets();
                            } else {
                                setEnemyAnimOffsets();
                            }
                        } else {
                            state = 14; // PLAY_ATTACK
                            if (playerAttacking) {
                                animIndex = 0;
                                if (GameData.screenWidth == 360) {
                                    // The player's attack moves the camera by +w with a closing
                                    // shake. For 240 the entries sum to 240, so scrollX goes from
                                    // -120 to 120. Screen widths not listed keep the previous
                                    // array.
                                    animOffsets = new int[]{30, 30, 30, 30, 28, 28, 27, 27, 23, 23, 17, 17, 15, 15, 10, 5, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                                } else if (GameData.screenWidth == 240) {
                                    animOffsets = new int[]{25, 25, 20, 20, 18, 18, 17, 17, 13, 13, 12, 12, 10, 10, 5, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                                } else if (GameData.screenWidth == 320) {
                                    animOffsets = new int[]{33, 33, 28, 28, 26, 26, 25, 25, 21, 21, 12, 12, 10, 10, 5, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                                } else if (GameData.screenWidth == 208) {
                                    animOffsets = new int[]{25, 25, 16, 16, 14, 14, 13, 13, 13, 13, 10, 10, 8, 8, 5, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                                } else if (GameData.screenWidth == 176) {
                                    animOffsets = new int[]{21, 21, 16, 16, 14, 14, 13, 13, 9, 9, 8, 8, 6, 6, 1, 1, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                                } else if (GameData.screenWidth == 128) {
                                    animOffsets = new int[]{17, 17, 12, 12, 10, 10, 9, 9, 5, 5, 5, 5, 4, 4, 2, 2, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                                }
                            } else {
                                setEnemyAnimOffsets();
                            }
                        }
                    }
                }
                break;
            }
            case 14: { // PLAY_ATTACK
                drawAttackPhase(g);
                break;
            }
            // After the player's turn, the enemy acts once the camera has settled and pauseLimit
            // frames have passed. After the enemy's turn, the guardian's turn begins at once, and
            // chooseGuardianSkill moves the camera back by +w/2.
            case 15: { // PAUSE
                if (animOffsets.length == animIndex) {
                    if (playerAttacking) {
                        if (pauseCounter < pauseLimit) {
                            pauseCounter++;
                            break;
                        }
                        pauseCounter = 0;
                        skillAnim.dispose();
                        skillAnim = null;
                        setDefaultAnimOffsets();
                        state = 18; // CHOOSE_ENEMY_SKILL
                    } else {
                        skillAnim.dispose();
                        skillAnim = null;
                        state = 19; // GUARDIAN_TURN
                    }
                }
                break;
            }
            // Types 0 and 1 have no animation or damage and return to state 18 at once, which
            // advances the walk. The other types play animation 5 of their sheet and then act on
            // the enemy.
            case 16: { // APPLY_ENEMY_EFFECT
                if (statusEffects[effectIndex].type != 1 && statusEffects[effectIndex].type != 0) {
                    if (effectSprite == null) {
                        effectSprite = new SpriteSheet("/" + effectIds[statusEffects[effectIndex].type]);
                    }
                    effectSprite.play(5, 1);
                    effectSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                    if (effectSprite.isFinished()) {
                        effectSprite.dispose();
                        effectSprite = null;
                        if (statusEffects[effectIndex].type == 2) {
                            // Damage uses integer percent of max HP: 73 max HP gives 73 * 15 / 100
                            // = 10 for type 2, and 10% for types 3 and 4. Type 3 heals the
                            // guardian by the amount drained.
                            int dmg = enemy.maxHp() * 15 / 100;
                            enemy.changeHp(-dmg);
                            addDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, dmg);
                        } else if (statusEffects[effectIndex].type == 3) {
                            int drain = enemy.maxHp() * 10 / 100;
                            enemy.changeHp(-drain);
                            guardian.changeHp(drain);
                            addDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, drain);
                        } else if (statusEffects[effectIndex].type == 4) {
                            int dmg = enemy.maxHp() * 10 / 100;
                            enemy.changeHp(-dmg);
                            addDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, dmg);
                        }
                        // state is set before checkDefeat so that a knockout caused by the effect
                        // overrides it with 22 or 7.
                        state = 18; // CHOOSE_ENEMY_SKILL
                        checkDefeat();
                    }
                } else {
                    state = 18; // CHOOSE_ENEMY_SKILL
                }
                break;
            }
            // Same walk for the guardian using animation 4, with the roles of the two pets
            // swapped. No checkDefeat runs here; a knockout is caught when the main menu's update
            // step runs checkDefeat.
            case 17: { // APPLY_GUARDIAN_EFFECT
                if (statusEffects != null) {
                    if (statusEffects[effectIndex].type != 1 && statusEffects[effectIndex].type != 0) {
                        if (effectSprite == null) {
                            effectSprite = new SpriteSheet("/" + effectIds[statusEffects[effectIndex].type]);
                        }
                        effectSprite.play(4, 1);
                        effectSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                        if (effectSprite.isFinished()) {
                            effectSprite.dispose();
                            effectSprite = null;
                            state = 19; // GUARDIAN_TURN
                            if (statusEffects[effectIndex].type == 2) {
                                int dmg = guardian.maxHp() * 15 / 100;
                                guardian.changeHp(-dmg);
                                addDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, dmg);
                            } else if (statusEffects[effectIndex].type == 3) {
                                int drain = guardian.maxHp() * 10 / 100;
                                guardian.changeHp(-drain);
                                enemy.changeHp(drain);
                                addDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, drain);
                            } else if (statusEffects[effectIndex].type == 4) {
                                int dmg = guardian.maxHp() * 10 / 100;
                                guardian.changeHp(-dmg);
                                addDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, dmg);
                            }
                        }
                    } else {
                        state = 19;
                    }
                }
                break;
            }
            case 21: { // SELECT_HEAL_TARGET
                drawItemTargets(g);
                break;
            }
            case 23: {
                drawTutorialHint(g);
                break;
            }
        }
        // play(0, 2) is called on both tip sheets every frame while showTip holds, and only the
        // finish of tipFrame clears the flag.
        if (showTip) {
            this.tipBackground.play(0, 2);
            this.tipFrame.play(0, 2);
            this.tipBackground.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.tipFrame.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            if (this.tipFrame.isFinished()) {
                this.showTip = false;
            }
        }
        // Labels rise 2 px per frame and are removed when life reaches 0. The index is stepped
        // back after a removal so the next label, which shifts into this slot, is not skipped. The
        // drawn x is the creation x plus the change in scrollX since creation.
        int i = 0;
        while (i < this.floatingTexts.size()) {
            FloatingText t = (FloatingText) this.floatingTexts.elementAt(i);
            if (t.critical) {
                TextRenderer.drawCritical(g, t.text, t.x - scrollX, t.y, Graphics.HCENTER, Graphics.VCENTER);
            } else {
                TextRenderer.draw(g, t.text, t.x - scrollX, t.y, Graphics.HCENTER, Graphics.VCENTER);
            }
            t.y -= 2;
            t.life--;
            if (t.life == 0) {
                this.floatingTexts.removeElementAt(i);
                i--;
            }
            i++;
        }
    }

    /**
     * Same layout as the guardian menu, but the highlight frame follows focusIndex, and names
     * carry no dead marker.
     */
    private void drawItemTargets(Graphics g) {
        sprites.frame(24).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        sprites.frame(25 + focusIndex).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        for (int i = 0; i < guardians.length; i++) {
            TextRenderer.drawLabel(g, guardians[i].species.name, guardianSlots[i].x + (guardianSlots[i].width >> 1), guardianSlots[i].y + (guardianSlots[i].height >> 1), Graphics.HCENTER, Graphics.VCENTER);
        }
    }

    /**
     * Returns true when a knockout changed state. If the active guardian is down, this is
     * SHOW_RESULT when all pets are down or the switch menu otherwise. If the enemy is down, it is
     * SHOW_RESULT, and the tutorial is ended and its two item slots emptied. Both results use 0 so
     * that checkBattleEnd re-reads hit points.
     */
    private boolean checkDefeat() {
        if (guardians[guardianIndex].hp <= 0) {
            boolean allDead = true;
            for (int i = 0; i < guardians.length; i++) {
                if (guardians[i].hp > 0) {
                    allDead = false;
                    break;
                }
            }
            if (allDead) {
                result = 0;
                state = 22; // SHOW_RESULT
                return true;
            }
            GameData.messages.addElement(new Message("守护兽阵亡，请更换守护兽！", true));
            state = 7; // GUARDIAN_MENU
            return true;
        }
        if (enemy.hp <= 0) {
            result = 0;
            state = 22; // SHOW_RESULT
            if (Tutorial.active) {
                Tutorial.active = false;
                GameData.inventory[0].count = 0;
                GameData.inventory[1].count = 0;
                captureItems.removeAllElements();
            }
            return true;
        }
        return false;
    }

    /**
     * A win sets track mode 1, the same mode a story battle gets for any other ending.
     */
    private static void endBattleWon() {
        Director.trackFor(Tracks.ids[1]).setMode(1);
    }

    private void endBattleNotWon() {
        if (isStoryBattle) {
            Director.trackFor(Tracks.ids[1]).setMode(1);
        } else {
            Director.trackFor(Tracks.ids[1]).setMode(2);
        }
    }

    /**
     * Attack phase of a skill: shows the skill name, plays the hit animation, applies damage on
     * hit frames, flashes the overlay, and on finish starts PAUSE with the return move.
     */
    private void drawAttackPhase(Graphics g) {
        sprites.frame(49).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        if (skillName != null) {
            g.setColor(16776960);
            g.drawString(skillName, messageBox.x + messageBox.width / 2, messageBox.y + messageBox.height / 2 - g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        }
        // The name panel is drawn every frame, but the hit animation waits until the attack
        // offsets have finished.
        if (animOffsets.length != animIndex) {
            return;
        }
        if (playerAttacking) {
            skillAnim.play(1, 1);
        } else {
            skillAnim.play(3, 1);
        }
        skillAnim.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        // Each hotspot with id 1 on the hit frame deals one hit, so a frame with two such hotspots
        // strikes twice. Damage starts from calcDamage for the chosen skill, is doubled when
        // isEffective holds for the skill element against the target type, then scaled by 7/10
        // when the target has resistance: 37 becomes 74, then 74 * 7 / 10 = 51. The critical flag
        // is read from the attacker after calcDamage.
        if (skillAnim.atHitFrame()) {
            Hotspot[] hotspots = skillAnim.currentFrame().slots();
            for (int i = 0; i < hotspots.length; i++) {
                if (hotspots[i].id == 1) {
                    this.hitCounter = 0;
                    int damage = 0;
                    boolean critical = false;
                    if (playerAttacking) {
                        damage = guardian.calcDamage(AttributeNames.skills[guardian.species.skillIds[targetSlot]]);
                        if (SpeciesTable.isEffective(AttributeNames.skills[guardian.species.skillIds[targetSlot]].element, enemy.species.type)) {
                            damage <<= 1;
                        }
                        if (enemy.hasResistance()) {
                            damage = damage * 7 / 10;
                        }
                        critical = guardian.crit;
                        // ResourceUtil.roll(5, 100) can zero the damage after all scaling.
                        // addDamageText then shows the dodge label without the critical flag, and
                        // no tip is shown.
                        if (ResourceUtil.roll(5, 100)) {
                            damage = 0;
                        }
                        enemy.changeHp(-damage);
                    } else {
                        damage = enemy.calcDamage(AttributeNames.skills[enemy.species.skillIds[randomSkillSlot]]);
                        if (SpeciesTable.isEffective(AttributeNames.skills[enemy.species.skillIds[randomSkillSlot]].element, guardian.species.type)) {
                            damage <<= 1;
                        }
                        if (guardian.hasResistance()) {
                            damage = damage * 7 / 10;
                        }
                        critical = enemy.crit;
                        if (ResourceUtil.roll(5, 100)) {
                            damage = 0;
                        }
                        guardian.changeHp(-damage);
                    }
                    Director.playEffect(10, 1);
                    if (damage > 0) {
                        this.showTip = true;
                    }
                    // Precedence makes this x + ((width + screenWidth) >> 1): hotspot x -20, width
                    // 40 and screen 240 give -20 + 140 = 120. y is built the same way from the
                    // height.
                    addDamageText(hotspots[i].x + (hotspots[i].width + GameData.screenWidth >> 1), hotspots[i].y + (hotspots[i].height + GameData.screenHeight >> 1), critical, damage);
                }
            }
        }
        // The overlay is drawn on every other frame for up to flashLimit frames after each hit.
        // The image loads once per attack and is dropped when the animation finishes. The loops
        // tile the image across the screen.
        if (currentSkill.alphaId != -1 && hitCounter < flashLimit) {
            hitCounter++;
            if (alphaImage == null) {
                alphaImage = ResourceUtil.loadImage("/alpha_" + currentSkill.alphaId + ".png");
            }
            flashToggle = !flashToggle;
            if (!flashToggle) {
                int w = alphaImage.getWidth();
                int h = alphaImage.getHeight();
                // Column and row counts round up so partial tiles cover the edges: screen 240 with
                // a 64-px image gives 3 + 1 = 4 columns.
                for (int ix = 0; ix < (GameData.screenWidth / w) + ((GameData.screenWidth % w == 0) ? 0 : 1); ix++) {
                    for (int iy = 0; iy < (GameData.screenHeight / h) + ((GameData.screenHeight % h == 0) ? 0 : 1); iy++) {
                        g.drawImage(alphaImage, ix * w, iy * h, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        // Only the player's attack adds the -w/2 return and calls checkDefeat here, which can
        // replace PAUSE with 22 or 7. A kind-3 status is applied to the target after that, with
        // the attacker's type as the source.
        if (skillAnim.isFinished()) {
            alphaImage = null;
            flashActive = false;
            state = 15; // PAUSE
            if (playerAttacking) {
                animIndex = 0;
                if (GameData.screenWidth == 360) {
                    animOffsets = new int[]{-33, -30, -30, -27, -23, -17, -15, -5, 0, 0, 0, 0, 0, 0};
                } else if (GameData.screenWidth == 240) {
                    animOffsets = new int[]{-25, -20, -18, -17, -13, -12, -10, -5, 0, 0, 0, 0, 0, 0};
                } else if (GameData.screenWidth == 320) {
                    animOffsets = new int[]{-35, -30, -28, -22, -18, -12, -10, -5, 0, 0, 0, 0, 0, 0};
                } else if (GameData.screenWidth == 208) {
                    animOffsets = new int[]{-20, -20, -13, -13, -11, -12, -10, -5, 0, 0, 0, 0, 0, 0};
                } else if (GameData.screenWidth == 176) {
                    animOffsets = new int[]{-20, -15, -13, -12, -8, -8, -7, -5, 0, 0, 0, 0, 0, 0};
                } else if (GameData.screenWidth == 128) {
                    animOffsets = new int[]{-17, -12, -10, -9, -5, -5, -4, -2, 0, 0, 0, 0, 0, 0};
                }
                checkDefeat();
            }
            if (currentSkill.kind == 3) {
                if (playerAttacking) {
                    enemy.applyEffect(currentSkill.effectType, currentSkill.effectTurns, currentSkill.effectChance, guardian.species.type);
                } else {
                    guardian.applyEffect(currentSkill.effectType, currentSkill.effectTurns, currentSkill.effectChance, enemy.species.type);
                }
            }
        }
    }

    /**
     * Start of the enemy turn, called repeatedly from state 18. The first call snapshots the
     * enemy's effects and shows the first one; each later call advances to the next. Once the walk
     * ends, a skill is picked and state 13 plays it. Enemy pp is neither checked nor spent.
     */
    private void chooseEnemySkill() {
        if (animOffsets.length == animIndex) {
            if (enemy.statusEffects.size() > 0 && statusEffects == null) {
                statusEffects = new StatusEffect[enemy.statusEffects.size()];
                enemy.statusEffects.copyInto(statusEffects);
                effectIndex = 0;
                state = 16; // APPLY_ENEMY_EFFECT
                // Turns are counted down on the shared effect objects when the walk starts. An
                // effect reaching 0 is removed from the pet but stays in the snapshot, so it still
                // acts this turn.
                for (int i = 0; i < statusEffects.length; i++) {
                    statusEffects[i].turns--;
                    if (statusEffects[i].turns == 0) {
                        enemy.statusEffects.removeElement(statusEffects[i]);
                    }
                }
                return;
            }
            if (statusEffects != null) {
                if (effectIndex < statusEffects.length - 1) {
                    effectIndex++;
                    state = 16; // APPLY_ENEMY_EFFECT
                    return;
                }
                statusEffects = null;
                effectIndex = 0;
            }
            // Starting from a random slot, the search steps forward with wrap to the first slot
            // whose id is not -1. The species must have at least one skill, or this loop never
            // ends.
            randomSkillSlot = ResourceUtil.random(4);
            while (enemy.species.skillIds[randomSkillSlot] == -1) {
                randomSkillSlot = (randomSkillSlot + 1) % 4;
            }
            currentSkill = AttributeNames.skills[enemy.species.skillIds[randomSkillSlot]];
            skillAnim = new SpriteSheet("/" + currentSkill.animName);
            skillName = AttributeNames.skills[enemy.species.skillIds[randomSkillSlot]].label;
            playerAttacking = false;
            state = 13; // PLAY_SKILL_ANIM
        }
    }

    /**
     * Start of the player's turn, with the same effect walk as chooseEnemySkill. Once no effects
     * remain, the camera moves +w/2 back to 0 and the main menu opens. With no effects at all,
     * tutorial steps 6 and 8 advance and show their next hint.
     */
    private void chooseGuardianSkill() {
        if (animOffsets.length != animIndex) {
            return;
        }
        if (guardian.statusEffects.size() > 0 && statusEffects == null) {
            statusEffects = new StatusEffect[guardian.statusEffects.size()];
            guardian.statusEffects.copyInto(statusEffects);
            effectIndex = 0;
            state = 17; // APPLY_GUARDIAN_EFFECT
            for (int i = 0; i < statusEffects.length; i++) {
                statusEffects[i].turns--;
                if (statusEffects[i].turns == 0) {
                    guardian.statusEffects.removeElement(statusEffects[i]);
                }
            }
            return;
        }
        if (statusEffects != null) {
            if (effectIndex < statusEffects.length - 1) {
                effectIndex++;
                state = 17; // APPLY_GUARDIAN_EFFECT
                return;
            }
            statusEffects = null;
            effectIndex = 0;
            setPlayerAnimOffsets();
        } else {
            setPlayerAnimOffsets();
            if (battleStep == 6 || battleStep == 8) {
                battleStep++;
                GameData.messages.addElement(new Message(battleMessages[battleStep], 50000, true));
            }
        }
        state = 2; // MAIN_MENU
    }

    /**
     * Steps 10 and above reuse the animation for step 6. The sheet is centred on the design size,
     * not the screen size.
     */
    private void drawTutorialHint(Graphics g) {
        this.sprites.play(battleStep < 10 ? battleStep : 6, -1);
        this.sprites.draw(g, GameData.designWidth >> 1, GameData.designHeight >> 1);
    }

    /**
     * Stores x plus the current scrollX so that render() can subtract the later scrollX. A zero
     * hit shows the dodge label with no critical style.
     */
    private void addDamageText(int x, int y, boolean critical, int damage) {
        floatingTexts.addElement(new FloatingText(x + scrollX, y, damage == 0 ? false : critical, damage == 0 ? "闪避" : damage + ""));
    }

    /**
     * The background frame is menuIndex + 1, so frames 1 to 4 show the highlighted button.
     * menuLabels needs as many entries as menuButtons has.
     */
    private void drawMainMenu(Graphics g) {
        sprites.frame(menuIndex + 1).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        g.setColor(16776960);
        for (int i = 0; i < menuButtons.length; i++) {
            Hotspot h = menuButtons[i];
            TextRenderer.drawHeading(g, menuLabels[i], h.x + (h.width >> 1), h.y, Graphics.HCENTER, Graphics.TOP);
        }
        if (Tutorial.active) {
            drawTutorialHint(g);
        }
    }

    /**
     * The frame is chosen by targetSlot the same way the main menu uses menuIndex. Empty slots get
     * no label. The description marquee restarts at -w after the text has scrolled past its own
     * width.
     */
    private void drawSkillMenu(Graphics g) {
        sprites.frame(targetSlot + 1).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        g.setColor(16776960);
        for (int i = 0; i < menuButtons.length; i++) {
            if (guardian.species.skillIds[i] != -1) {
                Hotspot h = menuButtons[i];
                TextRenderer.drawHeading(g, AttributeNames.skills[guardian.species.skillIds[i]].label, h.x + (h.width >> 1), h.y, Graphics.HCENTER, Graphics.TOP);
                int pp = guardians[guardianIndex].pp[i];
                if (Tutorial.active) {
                    pp = 99;
                }
                // The tutorial always shows 99. Values over 99 show the fixed text "*ab" instead
                // of the number.
                if (pp > 99) {
                    TextRenderer.drawAligned(g, "*ab", h.x + h.width, h.y + h.height, Graphics.RIGHT, Graphics.BOTTOM);
                } else {
                    TextRenderer.drawAligned(g, "*" + pp, h.x + h.width, h.y + h.height, Graphics.RIGHT, Graphics.BOTTOM);
                }
            }
        }
        if (guardian.species.skillIds[targetSlot] != -1) {
            sprites.frame(28).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            String desc = AttributeNames.skills[guardian.species.skillIds[targetSlot]].description;
            if (textScroll < g.getFont().stringWidth(desc)) {
                textScroll += 2;
            } else {
                textScroll = -GameData.screenWidth;
            }
            g.setColor(16763955);
            g.drawString(desc, infoBox.x + infoBox.width / 2 - textScroll, infoBox.y + infoBox.height / 2 - g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Draws up to visibleItems rows starting at itemCursor - itemScroll, with the highlight frame
     * chosen by itemScroll.
     */
    private void drawItemMenu(Graphics g) {
        sprites.frame(19).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        sprites.frame(21 + itemScroll).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        int visibleBase = itemCursor - itemScroll;
        g.setColor(16776960);
        for (int i = visibleBase; i < captureItems.size() && i < visibleBase + visibleItems; i++) {
            Hotspot h = itemSlots[i - visibleBase];
            int xLeft = h.x + 5;
            int y = h.y + ((h.height - g.getFont().getHeight()) >> 1);
            g.drawString(((BagItem) captureItems.elementAt(i)).name, xLeft, y, Graphics.TOP | Graphics.LEFT);
            g.drawString("x" + ((BagItem) captureItems.elementAt(i)).count, xLeft + h.width - 10, y, Graphics.TOP | Graphics.RIGHT);
        }
        // The thumb moves in proportion to the cursor over size - 1 steps, with a divisor of at
        // least 1: height 60, 5 items, cursor 2 gives 60 * 2 / 4 = 30.
        int scrollY = (scrollBar.height * itemCursor) / (captureItems.size() - 1 > 0 ? captureItems.size() - 1 : 1);
        sprites.frame(20).draw(g, scrollBar.x + (scrollBar.width >> 1), scrollBar.y + scrollY);
        if (captureItems.size() > itemCursor) {
            sprites.frame(28).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            String desc = ((BagItem) captureItems.elementAt(itemCursor)).description;
            if (textScroll < g.getFont().stringWidth(desc)) {
                textScroll += 2;
            } else {
                textScroll = -GameData.screenWidth;
            }
            g.setColor(16763955);
            g.drawString(desc, infoBox.x + infoBox.width / 2 - textScroll, infoBox.y + infoBox.height / 2 - g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Dead pets get a marker appended to their name. The highlight follows guardianIndex, which
     * works as the cursor here.
     */
    private void drawGuardianMenu(Graphics g) {
        sprites.frame(24).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        sprites.frame(25 + guardianIndex).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        for (int i = 0; i < guardians.length; i++) {
            TextRenderer.drawLabel(g, guardians[i].species.name + (guardians[i].hp <= 0 ? "叉" : ""), guardianSlots[i].x + (guardianSlots[i].width >> 1), guardianSlots[i].y + (guardianSlots[i].height >> 1), Graphics.HCENTER, Graphics.VCENTER);
        }
    }

    /**
     * Rebuilds the item list from the first 8 inventory slots, keeping only non-empty ones. Layout
     * hotspot ranges here fix the button, bar and label counts used in render().
     */
    public final void onEnter() {
        // Loads the per-battle layout sheet and places every hotspot group around the screen
        // centre. Resetting animIndex makes the first update() frames play animOffsets from the
        // start.
        animIndex = 0;
        sprites = new SpriteSheet("/U00");
        menuButtons = LayoutUtil.placeAll(sprites.frame(0).slots(6, 9), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        menuLabels = new String[]{"战斗", "守护兽", "道具", "逃跑"};
        hpBarWidth = sprites.frame(15).info().barWidth;
        itemSlots = LayoutUtil.placeAll(sprites.frame(19).slots(0, 2), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        scrollBar = LayoutUtil.placeOne(sprites.frame(19).slot(3), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        captureItems = new Vector();
        // capture bags are listed first, then the other items
        for (int i = 0; i < 8; i++) {
            if (GameData.inventory[i].name.equals("捕兽袋") && GameData.inventory[i].count > 0) {
                captureItems.addElement(GameData.inventory[i]);
            }
        }
        // The advanced bag is not the exact name matched above, so it falls into this second group
        // with the other items.
        for (int i = 0; i < 8; i++) {
            if (!GameData.inventory[i].name.equals("捕兽袋") && GameData.inventory[i].count > 0) {
                captureItems.addElement(GameData.inventory[i]);
            }
        }
        nameLabels = LayoutUtil.placeAll(sprites.frame(0).slots(0, 3), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        hpBars = LayoutUtil.placeAll(sprites.frame(0).slots(10, 11), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        levelLabels = LayoutUtil.placeAll(sprites.frame(0).slots(12, 13), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        guardianSlots = LayoutUtil.placeAll(sprites.frame(24).slots(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        infoBox = LayoutUtil.placeOne(sprites.frame(28).slot(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        messageBox = LayoutUtil.placeOne(sprites.frame(49).slot(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    }

    /**
     * Frees everything loaded per battle. In a party battle the guardians are the roster's own
     * pets and are kept; in a story battle they are disposed and their slots set to null.
     */
    public final void onExit() {
        if (sprites != null) {
            sprites.dispose();
            sprites = null;
        }
        if (captureAnim != null) {
            captureAnim.dispose();
            captureAnim = null;
        }
        if (itemEffect != null) {
            itemEffect.dispose();
            itemEffect = null;
        }
        if (skillAnim != null) {
            skillAnim.dispose();
            skillAnim = null;
        }
        if (enemyBackdrop != null) {
            enemyBackdrop.dispose();
            enemyBackdrop = null;
        }
        if (playerBackdrop != null) {
            playerBackdrop.dispose();
            playerBackdrop = null;
        }
        menuButtons = null;
        menuLabels = null;
        itemSlots = null;
        scrollBar = null;
        captureItems = null;
        nameLabels = null;
        guardianSlots = null;
        if (isStoryBattle && guardians != null) {
            for (int i = 0; i < guardians.length; i++) {
                guardians[i].dispose();
                guardians[i] = null;
            }
        }
        floatingTexts.removeAllElements();
        infoBox = null;
        if (enemy != null) {
            enemy.dispose();
            enemy = null;
        }
    }

    /**
     * This screen reads input by polling GameData in update(), so events are ignored.
     */
    public final void handleEvent(InputEvent event) {
    }

    public final void readState(DataInputStream in) {
    }

    /**
     * Moves the camera -w/2 for the listed widths, then shakes by 5, -5, 2, -2 (net 0) and idles 6
     * frames. For 240: 25+20+18+17+13+12+10+5 = 120. Any other width keeps the old array and
     * replays it from the start.
     */
    private void setRetreatAnimOffsets() {
        animIndex = 0;
        if (GameData.screenWidth == 360) {
            animOffsets = new int[]{-33, -30, -30, -27, -23, -17, -15, -5, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 240) {
            animOffsets = new int[]{-25, -20, -18, -17, -13, -12, -10, -5, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 320) {
            animOffsets = new int[]{-35, -30, -28, -22, -18, -12, -10, -5, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 208) {
            animOffsets = new int[]{-20, -20, -13, -13, -11, -12, -10, -5, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 176) {
            animOffsets = new int[]{-20, -15, -13, -12, -8, -8, -7, -5, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 128) {
            animOffsets = new int[]{-17, -12, -10, -9, -5, -5, -4, -2, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
        }
    }

    /**
     * Same +w/2 move as setDefaultAnimOffsets but without the shake. It returns the camera to 0 at
     * the end of an item use or a guardian turn start.
     */
    private void setPlayerAnimOffsets() {
        animIndex = 0;
        if (GameData.screenWidth == 360) {
            animOffsets = new int[]{33, 30, 30, 27, 23, 17, 15, 5, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 240) {
            animOffsets = new int[]{25, 20, 18, 17, 13, 12, 10, 5, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 320) {
            animOffsets = new int[]{35, 30, 28, 22, 18, 12, 10, 5, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 208) {
            animOffsets = new int[]{20, 20, 13, 13, 11, 12, 10, 5, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 176) {
            animOffsets = new int[]{20, 15, 13, 12, 8, 8, 7, 5, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 128) {
            animOffsets = new int[]{17, 12, 10, 9, 5, 5, 4, 2, 0, 0, 0, 0, 0, 0};
        }
    }

    /**
     * +w/2 move followed by a shake and 6 idle frames. It puts the camera at the position every
     * enemy turn starts from.
     */
    private void setDefaultAnimOffsets() {
        animIndex = 0;
        if (GameData.screenWidth == 360) {
            animOffsets = new int[]{33, 30, 30, 27, 23, 17, 15, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 240) {
            animOffsets = new int[]{25, 20, 18, 17, 13, 12, 10, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 320) {
            animOffsets = new int[]{35, 30, 28, 22, 18, 12, 10, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 208) {
            animOffsets = new int[]{20, 20, 13, 13, 11, 12, 10, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 176) {
            animOffsets = new int[]{20, 15, 13, 12, 8, 8, 7, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 128) {
            animOffsets = new int[]{17, 12, 10, 9, 5, 5, 4, 2, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        }
    }

    /**
     * Enemy attack: -w in paired steps, then the shake, so for 240 the 16 moving entries sum to
     * -240 and scrollX goes from 120 to -120.
     */
    private void setEnemyAnimOffsets() {
        animIndex = 0;
        if (GameData.screenWidth == 360) {
            animOffsets = new int[]{-30, -30, -30, -30, -28, -28, -27, -27, -23, -23, -17, -17, -15, -15, -10, -10, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 240) {
            animOffsets = new int[]{-25, -25, -20, -20, -18, -18, -17, -17, -13, -13, -12, -12, -10, -10, -5, -5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 320) {
            animOffsets = new int[]{-33, -33, -28, -28, -26, -26, -25, -25, -21, -21, -12, -12, -10, -10, -5, -5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 208) {
            animOffsets = new int[]{-25, -25, -16, -16, -14, -14, -13, -13, -13, -13, -10, -10, -8, -8, -5, -5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 176) {
            animOffsets = new int[]{-21, -21, -16, -16, -14, -14, -13, -13, -9, -9, -8, -8, -6, -6, -1, -1, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        } else if (GameData.screenWidth == 128) {
            animOffsets = new int[]{-17, -17, -12, -12, -10, -10, -9, -9, -5, -5, -5, -5, -4, -4, -2, -2, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
        }
    }
}
