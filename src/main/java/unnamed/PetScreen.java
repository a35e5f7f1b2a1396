/*
 * A pet-management screen run as a state machine: update() polls the key flags in GameData once
 * per tick and moves the integer state between menu, task, pet detail, bag, species book, save,
 * help and confirm panels, and render() draws the panel for the current state on top of the game
 * scene. onEnter must run before either of them, because it builds every hotspot array, the bag
 * list, the local pet array and the unlocked species list that later states index into.
 * showPetDetail fills the sprite and the stat strings that the detail, status, evolve and
 * species-book panels share. The screen also changes static game state held in GameData and
 * PetRoster, such as money, item counts, the pet roster and the lead index.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetScreen implements Screen {
    /**
     * Owning game object, used for music, saving, switching screens and drawing the scene behind
     * every panel.
     */
    private Game game;
    /**
     * Current panel. The values handled are 0 (menu), 1, 2, 3, 4, 7, 8, 9, 10, 13, 14, 15, 16, 17
     * and 19; update and render switch on the same numbers, so a new panel needs a case in both.
     */
    private int state;
    private int menuCursor;
    /**
     * Must equal the number of entries onEnter puts in menuLabels (eight), since the cursor wraps
     * modulo this count.
     */
    private int menuCount = 8;
    /**
     * Index of the selected entry in bagItems; together with itemOffset it gives the first visible
     * row as itemScroll - itemOffset.
     */
    private int itemScroll;
    /**
     * Row of the selected item inside the visible window, kept between 0 and visibleRows - 1, so
     * the list only scrolls once the cursor is already at the top or bottom row.
     */
    private int itemOffset;
    private int visibleRows = 4;
    /**
     * Pixel scroll shared by the bag, pet detail and evolve descriptions; a negative value pushes
     * the text below the top of its box so it scrolls in from underneath.
     */
    private int descScroll;
    private int taskScroll;
    /**
     * Highlighted pet action in state 16, from 0 to 2, matching the three branches of
     * updateActions.
     */
    private int actionIndex;
    /**
     * Highlighted bag action in states 8 and 14 (0 use, 1 sell, 2 discard); state 14 reads it
     * again to decide whether money is paid.
     */
    private int actionMode;
    private int quantity;
    /**
     * Position of the shown pet in pets; evolution and removal assume the same position in
     * PetRoster.pets holds the same pet.
     */
    private int petIndex;
    /**
     * Index into PetRoster.pets of the pet that will receive an item in state 15.
     */
    private int rosterCursor;
    private int helpScroll;
    private int speciesIndex;
    /**
     * Save slot, 0 or 1, used both for the highlight frame and for the archive save call.
     */
    private int archiveSlot;
    /**
     * Target of an evolution, built on entering state 4; on success it replaces the old pet in the
     * roster, on Back it is disposed.
     */
    private Pet evolvedPet;
    /**
     * Level-1 pet built only to show a species in the book; each new one disposes the previous,
     * and onExit disposes the last.
     */
    private Pet previewPet;
    /**
     * Horizontal strip of square icons, each as wide as the image is tall; an item's iconFrame
     * picks the column, so with a 16-pixel-high strip iconFrame 3 reads from x = 48.
     */
    private Image menuIcon;
    private String[] menuLabels;
    /**
     * Labels for state 16, in the order updateActions handles actionIndex 0, 1 and 2.
     */
    private String[] actionLabels = {"\u8fdb\u5316", "\u9996\u53d1\u53c2\u6218", "\u4e22\u5f03"};
    /**
     * Labels for the bag action box, in the order of the actionMode cases in state 8.
     */
    private String[] actionNames = {"\u4f7f\u7528", "\u53d8\u5356", "\u4e22\u5f03"};
    /**
     * Left-hand labels for the status panel; with attributeLabels and statValues they fill
     * statButtons in sequence, 11 + 4 + 17 = 32 slots, which is why slot 32 is the sprite box.
     */
    private String[] statNames;
    private String[] attributeLabels;
    private String[] statValues;
    /**
     * Help text already wrapped to the help box width by loadHelp, so render only draws and
     * scrolls it.
     */
    private String[] helpLines;
    /**
     * Bag contents for this visit: the inventory, material and rare entries with a positive count,
     * in that order. The vector holds the GameData objects themselves, so consuming an item here
     * changes the game's stock.
     */
    private Vector bagItems;
    /**
     * Array copy of PetRoster.pets taken in onEnter; evolution and removal update it and the
     * roster together so the indexes stay aligned.
     */
    private Pet[] pets;
    /**
     * Species the player has unlocked, in SpeciesTable order; may be empty, which state 0 checks
     * before opening the book.
     */
    private PetSpecies[] speciesList;
    /**
     * Sprite sheet for most panels, set from outside this class; onEnter reads its frame slots, so
     * it must be assigned before the screen is entered.
     */
    public SpriteSheet background;
    /**
     * Menu label boxes, taken from the slots of background frame 0 and placed around the screen
     * centre.
     */
    private Hotspot[] menuButtons;
    private Hotspot[] tradeButtons;
    private Hotspot[] bagButtons;
    private Hotspot descriptionBounds;
    /**
     * Raw slot of bag frame 13, not placed like the other hotspots; drawBag adds the screen centre
     * itself and treats y as the top of the knob's track.
     */
    private Hotspot scrollBar;
    private Hotspot[] confirmButtons;
    private Hotspot[] statButtons;
    private Hotspot petSpriteBounds;
    private Hotspot[] helpButtons;
    /**
     * Second sprite sheet, used for the status, pet detail, evolve and species-book panels;
     * onEnter also reads its frames.
     */
    public SpriteSheet foreground;
    private Hotspot[] bagInfoButtons;
    private Hotspot[] petDetailButtons;
    private Hotspot[] archiveButtons;
    private Hotspot[] evolveButtons;
    private Hotspot[] rosterButtons;
    private Hotspot[] taskButtons;
    private Hotspot[] actionButtons;
    private Hotspot bagTitleBounds;
    /**
     * Animated sprite of the pet being shown, rebuilt by showPetDetail and released in onExit.
     */
    private SpriteSheet petSprite;
    /**
     * Sprite of the evolution target, built in updateActions and released in onExit.
     */
    private SpriteSheet evolveSprite;
    /**
     * Placed bounds of the first slot of evolveSprite, used to centre that sprite in its box.
     */
    private Hotspot evolveSpriteBounds;

    /**
     * Stores the game only; everything the panels need is built later in onEnter.
     */
    public PetScreen(Game game) {
        this.game = game;
    }

    /**
     * Called once per tick. In each state the keys are tested in a fixed order (up, down, left,
     * right, select, back) inside an if-else chain, so at most one key acts per tick, and
     * Game.refresh() runs at the end on every path.
     */
    public final void update() {
        switch(this.state) {
        case 0:
            if (GameData.isUp()) {
                // Adding menuCount - 1 instead of subtracting 1 keeps the value non-negative
                // before the modulo: with 8 entries, cursor 0 goes to (0 + 7) % 8 = 7.
                this.menuCursor = (this.menuCursor + this.menuCount - 1) % this.menuCount;
            } else if (GameData.isDown()) {
                this.menuCursor = (this.menuCursor + 1) % this.menuCount;
            } else if (!GameData.isLeft() && !GameData.isRight()) {
                if (GameData.isSelect()) {
                    switch(this.menuCursor) {
                    case 0:
                        // Starts the task text one full box height below its box so it scrolls in
                        // from the bottom edge.
                        this.taskScroll = -this.taskButtons[3].height;
                        this.state = 1;
                        break;
                    case 1:
                        // An empty roster would make pets[petIndex] fail, so a message is queued
                        // and the state is left unchanged.
                        if (this.pets.length > 0) {
                            this.showPetDetail(this.pets[this.petIndex]);
                            this.state = 2;
                        } else {
                            GameData.messages.addElement(new Message("\u60a8\u8fd8\u6ca1\u6709\u5ba0\u7269\uff01", true));
                        }
                        break;
                    case 2:
                        this.itemScroll = 0;
                        this.itemOffset = 0;
                        this.state = 7;
                        break;
                    case 3:
                        if (this.speciesList.length == 0) {
                            GameData.messages.addElement(new Message("\u602a\u7269\u56fe\u9274\u4e3a\u7a7a\uff01", true));
                        } else {
                            // The old preview is released before a new one is built, so at most
                            // one preview pet is alive.
                            if (this.previewPet != null) {
                                this.previewPet.dispose();
                                this.previewPet = null;
                            }

                            // The book always shows a species at level 1, which also keeps the
                            // experience lookup in showPetDetail at index 0.
                            this.previewPet = new Pet(this.speciesList[this.speciesIndex], 1);
                            this.showPetDetail(this.previewPet);
                            this.state = 9;
                        }
                        break;
                    case 4:
                        this.state = 10;
                        break;
                    case 5:
                        // Toggles the flag, rewrites the menu label to match and starts or stops
                        // the music at once.
                        GameData.musicOn = !GameData.musicOn;
                        this.menuLabels[5] = GameData.musicOn ? "\u97f3\u4e50\u5f00\u542f" : "\u97f3\u4e50\u5173\u95ed";
                        if (GameData.musicOn) {
                            this.game.startMusic();
                        } else {
                            this.game.stopMusic();
                        }
                        break;
                    case 6:
                        // Same start-below-the-box reset as for the task text, using the help box
                        // height.
                        this.helpScroll = -this.helpButtons[3].height;
                        this.state = 13;
                        break;
                    case 7:
                        this.state = 19;
                    }
                } else if (GameData.isBack()) {
                    // Back from the top menu leaves this screen through the game.
                    this.game.showScreen(-1);
                }
            }
            break;
        case 1:
            // Only Back acts here; scrolling of the task text is driven by render, not by keys.
            if (!GameData.isUp() && !GameData.isDown() && !GameData.isLeft() && !GameData.isRight() && !GameData.isSelect() && GameData.isBack()) {
                this.state = 0;
            }
            break;
        case 2:
            if (!GameData.isUp() && !GameData.isDown()) {
                if (GameData.isLeft()) {
                    // The description restarts below its box for the newly shown pet.
                    this.descScroll = -this.petDetailButtons[1].height;
                    // Wraps to the last pet: with 3 pets, index 0 becomes (0 + 2) % 3 = 2.
                    this.petIndex = (this.petIndex + this.pets.length - 1) % this.pets.length;
                    this.showPetDetail(this.pets[this.petIndex]);
                } else if (GameData.isRight()) {
                    this.descScroll = -this.petDetailButtons[1].height;
                    this.petIndex = (this.petIndex + 1) % this.pets.length;
                    this.showPetDetail(this.pets[this.petIndex]);
                } else if (GameData.isSelect()) {
                    // Select opens the status panel; Select again there opens the pet actions in
                    // state 16.
                    this.state = 3;
                } else if (GameData.isBack()) {
                    this.state = 0;
                }
            }
            break;
        case 3:
            if (!GameData.isUp() && !GameData.isDown() && !GameData.isLeft() && !GameData.isRight()) {
                if (GameData.isSelect()) {
                    this.state = 16;
                } else if (GameData.isBack()) {
                    this.state = 2;
                }
            }
            break;
        case 4:
            if (!GameData.isUp() && !GameData.isDown() && !GameData.isLeft() && !GameData.isRight()) {
                if (GameData.isSelect()) {
                    // Evolution needs the current level to reach the species' evolveLevel and
                    // enough of the named inventory item to pay evolveCost.
                    byte evolveLevel = this.pets[this.petIndex].species.evolveLevel;
                    byte evolveCost = this.pets[this.petIndex].species.evolveCost;
                    int level = this.pets[this.petIndex].level;
                    Item stone = null;

                    // Scans the whole inventory; if several entries carry the name, the last one
                    // found is the one charged.
                    for(int i = 0; i < GameData.inventory.length; ++i) {
                        if (GameData.inventory[i].name.equals("\u8fdb\u5316\u77f3")) {
                            stone = GameData.inventory[i];
                        }
                    }

                    // Checks both conditions together; when it fails, the level shortage is
                    // reported first and the stone shortage only when the level is high enough.
                    if (level >= evolveLevel && stone.count >= evolveCost) {
                        // The old pet is released, and the new one takes its index in both the
                        // local array and PetRoster.pets, which relies on the two being aligned.
                        this.pets[this.petIndex].dispose();
                        this.pets[this.petIndex] = this.evolvedPet;
                        PetRoster.pets.setElementAt(this.evolvedPet, this.petIndex);
                        // evolvedPet was built with level 0 in updateActions; here it takes over
                        // the old pet's level.
                        this.evolvedPet.setLevel(level);
                        // Rebuilds the sprite and stat strings so state 2 shows the evolved pet.
                        this.showPetDetail(this.evolvedPet);
                        // The stones are paid only after the swap succeeded.
                        stone.consume(evolveCost);
                        this.state = 2;
                        GameData.messages.addElement(new Message("\u8fdb\u5316\u6210\u529f\uff01", true));
                    } else if (level < evolveLevel) {
                        GameData.messages.addElement(new Message("\u7b49\u7ea7\u4e0d\u8db3\uff01", true));
                    } else if (stone.count < evolveCost) {
                        GameData.messages.addElement(new Message("\u8fdb\u5316\u77f3\u4e0d\u8db3\uff01", true));
                    }
                } else if (GameData.isBack()) {
                    // The preview pet was not taken, so it is released.
                    this.evolvedPet.dispose();
                    this.evolvedPet = null;
                    this.state = 16;
                }
            }
            break;
        case 7:
            // Up moves the selection; the window only scrolls once itemOffset is already 0.
            // Example: itemScroll 5, offset 0 gives itemScroll 4, offset 0, so the first visible
            // row becomes 4.
            if (GameData.isUp()) {
                if (this.itemScroll > 0) {
                    --this.itemScroll;
                    if (this.itemOffset > 0) {
                        --this.itemOffset;
                    }

                    // Unary minus binds before the shift, so this is (-height) >> 1; a 40-pixel
                    // box gives -20, starting the new description half a box down.
                    this.descScroll = -this.descriptionBounds.height >> 1;
                }
            } else if (GameData.isDown()) {
                // Down stops at the last item; the offset grows until visibleRows - 1 (3), after
                // which the window scrolls instead.
                if (this.itemScroll < this.bagItems.size() - 1) {
                    ++this.itemScroll;
                    if (this.itemOffset < this.visibleRows - 1) {
                        ++this.itemOffset;
                    }

                    this.descScroll = -this.descriptionBounds.height >> 1;
                }
            } else if (!GameData.isLeft() && !GameData.isRight()) {
                if (GameData.isSelect()) {
                    // With nothing in the bag, Select returns to the menu instead of opening an
                    // action box for a missing item.
                    if (this.bagItems.size() == 0) {
                        this.state = 0;
                    } else {
                        this.state = 8;
                    }
                } else if (GameData.isBack()) {
                    this.state = 0;
                }
            }
            break;
        case 8:
            // Action choice is clamped to 0..2 rather than wrapped.
            if (GameData.isUp()) {
                if (this.actionMode > 0) {
                    --this.actionMode;
                }
            } else if (GameData.isDown()) {
                if (this.actionMode < 2) {
                    ++this.actionMode;
                }
            } else if (!GameData.isLeft() && !GameData.isRight()) {
                if (GameData.isSelect()) {
                    // The bag can empty while this box is open, so the guard avoids reading an
                    // item at a stale index.
                    if (this.bagItems.size() == 0) {
                        this.state = 0;
                        break;
                    }

                    switch(this.actionMode) {
                    case 0:
                        // Only Item entries can be used; other BagItem kinds leave the state
                        // unchanged with no message.
                        BagItem usedItem = (BagItem)this.bagItems.elementAt(this.itemScroll);
                        if (usedItem instanceof Item) {
                            Item item = (Item)usedItem;
                            // The three items matched by name cannot be used from this menu. The
                            // third name is the same string the evolve step searches for.
                            if (!item.name.equals("\u6355\u517d\u888b") && !item.name.equals("\u9ad8\u7ea7\u6355\u517d\u888b") && !item.name.equals("\u8fdb\u5316\u77f3")) {
                                // The pet list starts on the first pet: the roster may have shrunk.
                                this.rosterCursor = 0;
                                this.state = 15;
                            } else {
                                GameData.messages.addElement(new Message("\u6b64\u5904\u4e0d\u53ef\u4f7f\u7528\uff01", true));
                            }
                        }
                        break;
                    case 1:
                        // Items with a price of 0 or less cannot be sold; the quantity picker
                        // opens only for priced items.
                        BagItem soldItem = (BagItem)this.bagItems.elementAt(this.itemScroll);
                        if (soldItem.price > 0) {
                            this.quantity = 0;
                            this.state = 14;
                        } else {
                            GameData.messages.addElement(new Message("\u4e0d\u53ef\u53d8\u5356\uff01", true));
                        }
                        break;
                    case 2:
                        // Discard uses the same quantity picker; because actionMode is 2, state 14
                        // removes the items without paying.
                        this.quantity = 0;
                        this.state = 14;
                    }
                } else if (GameData.isBack()) {
                    this.state = 7;
                } else if (this.bagItems.size() == 0) {
                    this.state = 0;
                }
            }
            break;
        case 9:
            if (!GameData.isUp() && !GameData.isDown()) {
                if (GameData.isLeft()) {
                    // Steps through unlocked species with wrap-around, rebuilding the preview each
                    // time.
                    this.speciesIndex = (this.speciesIndex + this.speciesList.length - 1) % this.speciesList.length;
                    if (this.previewPet != null) {
                        this.previewPet.dispose();
                        this.previewPet = null;
                    }

                    this.previewPet = new Pet(this.speciesList[this.speciesIndex], 1);
                    this.showPetDetail(this.previewPet);
                } else if (GameData.isRight()) {
                    this.speciesIndex = (this.speciesIndex + 1) % this.speciesList.length;
                    if (this.previewPet != null) {
                        this.previewPet.dispose();
                        this.previewPet = null;
                    }

                    this.previewPet = new Pet(this.speciesList[this.speciesIndex], 1);
                    this.showPetDetail(this.previewPet);
                } else if (!GameData.isSelect() && GameData.isBack()) {
                    this.state = 0;
                }
            }
            break;
        case 10:
            if (GameData.isUp()) {
                // With two slots, +1 and +3 modulo 2 both flip the slot: 0 becomes 1 and 1 becomes
                // 0, so Up and Down do the same thing.
                this.archiveSlot = (this.archiveSlot + 1) % 2;
            } else if (GameData.isDown()) {
                this.archiveSlot = (this.archiveSlot + 3) % 2;
            } else if (!GameData.isLeft() && !GameData.isRight()) {
                if (GameData.isSelect()) {
                    // An occupied slot asks for confirmation in state 17; an empty slot is saved
                    // at once and the panel stays open.
                    if (GameData.archiveFilled[this.archiveSlot]) {
                        this.state = 17;
                    } else {
                        this.game.archive.save(this.archiveSlot);
                        GameData.messages.addElement(new Message("\u5b58\u6863\u6210\u529f\uff01", true));
                    }
                } else if (GameData.isBack()) {
                    this.state = 0;
                }
            }
            break;
        case 13:
            if (!GameData.isUp() && !GameData.isDown() && !GameData.isLeft() && !GameData.isRight() && !GameData.isSelect() && GameData.isBack()) {
                this.state = 0;
            }
            break;
        case 14:
            if (!GameData.isUp() && !GameData.isDown()) {
                if (GameData.isLeft()) {
                    // Quantity runs from 0 up to the item's count; Select with 0 consumes nothing.
                    if (this.quantity > 0) {
                        --this.quantity;
                    }
                } else if (GameData.isRight()) {
                    BagItem shownItem = (BagItem)this.bagItems.elementAt(this.itemScroll);
                    if (this.quantity < shownItem.count) {
                        ++this.quantity;
                    } else {
                        GameData.messages.addElement(new Message("\u6ca1\u6709\u66f4\u591a\u7269\u54c1\uff01", true));
                    }
                } else if (GameData.isSelect()) {
                    BagItem tradedItem = (BagItem)this.bagItems.elementAt(this.itemScroll);
                    // The chosen amount is removed from the shared item, and an item that reaches
                    // 0 leaves the bag list.
                    tradedItem.consume(this.quantity);
                    if (tradedItem.count == 0) {
                        this.bagItems.removeElement(tradedItem);
                    }

                    if (this.actionMode == 1) {
                        // Only selling pays, at price times quantity: price 20 and quantity 3 add
                        // 60.
                        GameData.money += tradedItem.price * this.quantity;
                    }

                    // Pulls the window offset back inside a shrunken list: with offset 2 and the
                    // list down to 2 items, offset becomes 1. drawBag then clamps itemScroll the
                    // same way.
                    if (this.bagItems.size() == 1) {
                        this.itemOffset = 0;
                    } else if (this.bagItems.size() == this.itemOffset) {
                        this.itemOffset = this.bagItems.size() - 1;
                    }

                    this.state = 7;
                    // The bag view is left for the menu once nothing remains to show.
                    if (this.bagItems.size() == 0) {
                        this.state = 0;
                    }
                } else if (GameData.isBack()) {
                    this.state = 8;
                }
            }
            break;
        case 15:
            if (GameData.isUp()) {
                // Wraps over the live roster size, adding size - 1 to move up without going
                // negative.
                this.rosterCursor = (this.rosterCursor + PetRoster.pets.size() - 1) % PetRoster.pets.size();
            } else if (GameData.isDown()) {
                this.rosterCursor = (this.rosterCursor + 1) % PetRoster.pets.size();
            } else if (!GameData.isLeft() && !GameData.isRight()) {
                if (GameData.isSelect()) {
                    Pet pet = (Pet)PetRoster.pets.elementAt(this.rosterCursor);
                    // State 15 is only entered from the Item branch of state 8, so the selected
                    // entry is an Item.
                    Item item = (Item)this.bagItems.elementAt(this.itemScroll);
                    // Items cannot be given to a pet whose hp is 0 or less; a message is queued
                    // and the picker stays open.
                    if (pet.hp > 0) {
                        // Three items are matched by name: the first adds 5 to every entry of
                        // magicLimit, the other two call heal with 1000 and 3000. Each still goes
                        // on to pet.use below.
                        if (item.name.equals("\u7075\u829d")) {
                            for(int i = 0; i < pet.magicLimit.length; ++i) {
                                pet.magicLimit[i] += 5;
                            }

                            GameData.messages.addElement(new Message("\u6280\u80fd\u70b9\u6570\u4e0a\u9650\u63d0\u9ad85\uff01", true));
                        } else if (item.name.equals("\u6021\u6c14\u4e39")) {
                            pet.heal(1000);
                        } else if (item.name.equals("\u7b51\u57fa\u4e39")) {
                            pet.heal(3000);
                        } else {
                            // Items not marked restoresHp are refused only when every skill pool
                            // is full. Other items are refused only at full hp.
                            if (!item.restoresHp) {
                                // refused when every skill point pool is already full
                                System.out.println("!11111111111111111111111111111111");
                                boolean allFull = true;

                                // A pool counts as not full when pp differs from its limit and is
                                // below 10000000; the first such pool ends the scan.
                                for(int i = 0; i < pet.pp.length; ++i) {
                                    System.out.println("w.magicSum[i] " + i + " =111111111111111111= " + pet.pp[i]);
                                    System.out.println("w.magicLimit[i] " + i + " =1111111111111111111= " + pet.magicLimit[i]);
                                    if (pet.pp[i] != pet.magicLimit[i] && pet.pp[i] < 10000000) {
                                        System.out.println("w.magicSum[i] " + i + " ==== " + pet.pp[i]);
                                        System.out.println("w.magicLimit[i] " + i + " ==== " + pet.magicLimit[i]);
                                        allFull = false;
                                        break;
                                    }
                                }

                                if (allFull) {
                                    GameData.messages.addElement(new Message("\u6280\u80fd\u70b9\u5df2\u6ee1\uff01", true));
                                    // The break leaves the outer switch, so a refused item is
                                    // neither used nor consumed and the state stays 15.
                                    break;
                                }
                            } else if (pet.hp == pet.maxHp()) {
                                GameData.messages.addElement(new Message("\u751f\u547d\u5df2\u6ee1\uff01", true));
                                break;
                            }

                            // The message reports the first non-zero field in the order hpRestore,
                            // hpFull, skillRestore, skillFull; an item with none of them queues no
                            // message.
                            if (item.hpRestore > 0) {
                                GameData.messages.addElement(new Message("\u6062\u590d" + item.hpRestore + "\u751f\u547d\uff01", true));
                            } else if (item.hpFull > 0) {
                                GameData.messages.addElement(new Message("\u751f\u547d\u5168\u6ee1\uff01", true));
                            } else if (item.skillRestore > 0) {
                                GameData.messages.addElement(new Message("\u6062\u590d" + item.skillRestore + "\u6280\u80fd\u70b9\uff01", true));
                            } else if (item.skillFull > 0) {
                                GameData.messages.addElement(new Message("\u6280\u80fd\u70b9\u5168\u6ee1\uff01", true));
                            }
                        }

                        // Applies the item, then drops it from the bag list if its count reached
                        // 0.
                        pet.use(item);
                        if (item.count == 0) {
                            this.bagItems.removeElement(item);
                        }

                        this.state = 7;
                        if (this.bagItems.size() == 0) {
                            this.state = 0;
                        }
                    } else {
                        GameData.messages.addElement(new Message("\u8be5\u5ba0\u7269\u5df2\u7ecf\u6b7b\u4ea1\uff01", true));
                    }
                } else if (GameData.isBack()) {
                    this.state = 8;
                }
            }
            break;
        case 16:
            // Pet actions are handled in updateActions, which may move to states 2, 3, 4 or 0.
            this.updateActions();
            break;
        case 17:
            // Confirms overwriting an occupied slot; Select saves and Back cancels, and both
            // return to the slot list.
            if (GameData.isSelect()) {
                this.game.archive.save(this.archiveSlot);
                GameData.messages.addElement(new Message("\u5b58\u6863\u6210\u529f\uff01", true));
                this.state = 10;
            } else if (GameData.isBack()) {
                this.state = 10;
            }
            break;
        case 19:
            if (!GameData.isUp() && !GameData.isDown() && !GameData.isLeft() && !GameData.isRight()) {
                if (GameData.isSelect()) {
                    // Selects tab 3 of the main menu before opening it, so that menu opens on that
                    // tab.
                    this.game.mainMenu.selectedTab = 3;
                    this.game.openMenu(1, -1);
                } else if (GameData.isBack()) {
                    this.state = 0;
                }
            }
        }

        Game.refresh();
    }

    /**
     * Handles state 16. Action 0 prepares an evolution and moves to state 4, action 1 makes the
     * shown pet the lead, and action 2 removes the shown pet from the roster.
     */
    private void updateActions() {
        if (GameData.isUp()) {
            if (this.actionIndex > 0) {
                --this.actionIndex;
            }
        } else if (GameData.isDown()) {
            if (this.actionIndex < 2) {
                ++this.actionIndex;
            }
        } else if (!GameData.isLeft() && !GameData.isRight()) {
            if (GameData.isSelect()) {
                if (this.actionIndex == 0) {
                    // Evolution is offered only when evolveTo differs from the fixed string
                    // compared here; the target species is then looked up by that name.
                    if (!this.pets[this.petIndex].species.evolveTo.equals("\u65e0")) {
                        // Built at level 0; state 4 gives it the old pet's level only if the
                        // evolution goes through.
                        this.evolvedPet = new Pet(SpeciesTable.find(this.pets[this.petIndex].species.evolveTo), 0);
                        // The new sheet receives the previous evolveSprite, and the bounds of its
                        // first slot are placed around the screen centre, mirroring showPetDetail.
                        this.evolveSprite = new SpriteSheet(this.evolveSprite, "/" + this.evolvedPet.species.spriteFolder);
                        this.evolveSpriteBounds = LayoutUtil.placeOne(this.evolveSprite.frame(0).slot(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                        this.state = 4;
                        return;
                    }

                    GameData.messages.addElement(new Message("\u8be5\u5ba0\u7269\u65e0\u6cd5\u8fdb\u5316\uff01", true));
                } else if (this.actionIndex == 1) {
                    // Only the roster's lead index changes; the pet stays where it is.
                    PetRoster.leadIndex = this.petIndex;
                    GameData.messages.addElement(new Message("\u8bbe\u7f6e\u6210\u529f\uff01", true));
                } else if (PetRoster.pets.size() <= 1) {
                    GameData.messages.addElement(new Message("\u81f3\u5c11\u8981\u4fdd\u7559\u4e00\u4e2a\u5ba0\u7269\uff01", true));
                } else {
                    // Keeps the lead pointing at the same pet after the removal: pets A, B, C with
                    // lead 2 (C), removing index 1 leaves lead 1, still C. If the lead itself is
                    // removed, the first pet becomes lead.
                    if (PetRoster.leadIndex == this.petIndex) {
                        PetRoster.leadIndex = 0;
                    } else if (PetRoster.leadIndex > this.petIndex) {
                        --PetRoster.leadIndex;
                    }

                    // Removes the pet from the roster by reference, releases it and clears its
                    // slot so the compaction below skips it.
                    PetRoster.pets.removeElement(this.pets[this.petIndex]);
                    this.pets[this.petIndex].dispose();
                    this.pets[this.petIndex] = null;
                    this.petIndex = 0;
                    // Copies the remaining pets in order into an array one shorter, closing the
                    // gap while keeping their relative order the same as in PetRoster.pets.
                    Pet[] remaining = new Pet[this.pets.length - 1];
                    if (remaining.length != 0) {
                        int count = 0;

                        for(int i = 0; i < this.pets.length; ++i) {
                            if (this.pets[i] != null) {
                                remaining[count] = this.pets[i];
                                ++count;
                            }
                        }

                        this.pets = remaining;
                        this.showPetDetail(this.pets[this.petIndex]);
                        this.state = 2;
                        return;
                    }

                    // With no pets left to show, the local array becomes empty and the screen
                    // returns to the menu.
                    this.pets = new Pet[0];
                    this.state = 0;
                }
            } else if (GameData.isBack()) {
                this.state = 3;
            }
        }

    }

    /**
     * Draws the game scene first so each panel appears over it; most panel frames are drawn
     * centred on the screen.
     */
    public final void render(Graphics graphics) {
        this.game.scene.render(graphics);
        switch(this.state) {
        case 0:
            this.background.frame(0).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            // The highlight frame is frame menuCursor + 1, drawn over frame 0, so cursor 3 draws
            // frame 4.
            this.background.frame(this.menuCursor + 1).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

            for(int i = 0; i < this.menuLabels.length; ++i) {
                Hotspot bounds = this.menuButtons[i];
                // 0xFFFF00 (yellow) text for the menu labels.
                graphics.setColor(16776960);
                TextRenderer.drawText(graphics, this.menuLabels[i], bounds.x + (bounds.width >> 1), bounds.y + (bounds.height >> 1), Graphics.HCENTER, Graphics.VCENTER);
            }
            break;
        case 1:
            this.background.frame(11).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            TextRenderer.drawText(graphics, "\u4efb\u52a1", this.taskButtons[0].x, this.taskButtons[0].y, Graphics.LEFT, Graphics.TOP);

            // Walks the tasks from last to first and shows only the first one with state 0 and
            // flag 1; the break after drawing stops the loop, and if none match only the title is
            // drawn.
            for(int i = GameData.tasks.length - 1; i > -1; --i) {
                if (GameData.tasks[i].state == 0 && GameData.tasks[i].flag == 1) {
                    // The title sits centred on the box's bottom edge.
                    graphics.drawString(GameData.tasks[i].title, this.taskButtons[4].x + this.taskButtons[4].width / 2, this.taskButtons[4].y + this.taskButtons[4].height, Graphics.HCENTER | Graphics.BOTTOM);
                    // The text is wrapped again on every frame to the width of box 3, which is the
                    // clipping box for the scroll.
                    String[] lines = ResourceUtil.wrapText(graphics.getFont(), GameData.tasks[i].text, this.taskButtons[3].width);
                    graphics.setClip(this.taskButtons[3].x, this.taskButtons[3].y, this.taskButtons[3].width, this.taskButtons[3].height);
                    int textHeight = lines.length * graphics.getFont().getHeight();
                    // Scrolls one pixel per frame; once the scroll equals the text height the last
                    // line has left the top, and it restarts one box height below. A 60-pixel box
                    // with 5 lines of 12 pixels cycles from -60 to 60, 120 frames.
                    if (this.taskScroll < textHeight) {
                        ++this.taskScroll;
                    } else {
                        this.taskScroll = -this.taskButtons[3].height;
                    }

                    for(int line = 0; line < lines.length; ++line) {
                        // Subtracting the scroll moves the lines upward as it grows.
                        graphics.drawString(lines[line], this.taskButtons[3].x, this.taskButtons[3].y - this.taskScroll + graphics.getFont().getHeight() * line, Graphics.TOP | Graphics.LEFT);
                    }

                    graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                    break;
                }
            }
            break;
        case 2: {
            this.foreground.frame(1).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.petSprite.play(0, -1);
            // Clips the sprite to its box while drawing.
            graphics.setClip(this.petDetailButtons[0].x, this.petDetailButtons[0].y, this.petDetailButtons[0].width, this.petDetailButtons[0].height);
            // Moves the sprite so the centre of its placed bounds lands on the box centre: with
            // screen centre 120, bounds x 100 width 40 and box x 20 width 80, the origin is 120 -
            // 100 - 20 + 20 + 40 = 60, which is the box centre.
            this.petSprite.draw(graphics, GameData.screenWidth / 2 - this.petSpriteBounds.x - this.petSpriteBounds.width / 2 + this.petDetailButtons[0].x + this.petDetailButtons[0].width / 2, GameData.screenHeight / 2 - this.petSpriteBounds.y - this.petSpriteBounds.height / 2 + this.petDetailButtons[0].y + this.petDetailButtons[0].height / 2);
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // The clip is reset before this so the name is not cut off by the sprite box.
            TextRenderer.drawText(graphics, this.pets[this.petIndex].species.name, this.petDetailButtons[2].x + this.petDetailButtons[2].width / 2, this.petDetailButtons[2].y, Graphics.HCENTER, Graphics.TOP);
            graphics.setClip(this.petDetailButtons[1].x, this.petDetailButtons[1].y, this.petDetailButtons[1].width, this.petDetailButtons[1].height);
            String[] lines = ResourceUtil.wrapText(graphics.getFont(), this.pets[this.petIndex].species.description, this.petDetailButtons[1].width);
            int textHeight = lines.length * graphics.getFont().getHeight();
            if (this.descScroll < textHeight) {
                ++this.descScroll;
            } else {
                this.descScroll = -this.petDetailButtons[1].height;
            }

            for(int i = 0; i < lines.length; ++i) {
                graphics.drawString(lines[i], this.petDetailButtons[1].x, this.petDetailButtons[1].y - this.descScroll + graphics.getFont().getHeight() * i, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            break;
        }
        case 3:
            this.drawStatus(graphics);
            break;
        case 4: {
            // Shows the current pet in box 0 and the evolution target in box 1, each centred by
            // the same formula as state 2.
            this.foreground.frame(2).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.petSprite.play(0, -1);
            graphics.setClip(this.evolveButtons[0].x, this.evolveButtons[0].y, this.evolveButtons[0].width, this.evolveButtons[0].height);
            this.petSprite.draw(graphics, GameData.screenWidth / 2 - this.petSpriteBounds.x - this.petSpriteBounds.width / 2 + this.evolveButtons[0].x + this.evolveButtons[0].width / 2, GameData.screenHeight / 2 - this.petSpriteBounds.y - this.petSpriteBounds.height / 2 + this.evolveButtons[0].y + this.evolveButtons[0].height / 2);
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            this.evolveSprite.play(0, -1);
            graphics.setClip(this.evolveButtons[1].x, this.evolveButtons[1].y, this.evolveButtons[1].width, this.evolveButtons[1].height);
            this.evolveSprite.draw(graphics, GameData.screenWidth / 2 - this.evolveSpriteBounds.x - this.evolveSpriteBounds.width / 2 + this.evolveButtons[1].x + this.evolveButtons[1].width / 2, GameData.screenHeight / 2 - this.evolveSpriteBounds.y - this.evolveSpriteBounds.height / 2 + this.evolveButtons[1].y + this.evolveButtons[1].height / 2);
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // The name shown is the target species, while the scrolling text below is still the
            // current pet's description.
            TextRenderer.drawText(graphics, this.evolvedPet.species.name, this.evolveButtons[3].x + this.evolveButtons[3].width / 2, this.evolveButtons[3].y, Graphics.HCENTER, Graphics.TOP);
            graphics.setClip(this.evolveButtons[2].x, this.evolveButtons[2].y, this.evolveButtons[2].width, this.evolveButtons[2].height);
            String[] lines = ResourceUtil.wrapText(graphics.getFont(), this.pets[this.petIndex].species.description, this.evolveButtons[2].width);
            int textHeight = lines.length * graphics.getFont().getHeight();
            if (this.descScroll < textHeight) {
                ++this.descScroll;
            } else {
                this.descScroll = -this.evolveButtons[2].height;
            }

            for(int i = 0; i < lines.length; ++i) {
                graphics.drawString(lines[i], this.evolveButtons[2].x, this.evolveButtons[2].y - this.descScroll + graphics.getFont().getHeight() * i, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            break;
        }
        case 7:
            this.drawBag(graphics);
            break;
        case 8:
            this.drawBagMenu(graphics);
            break;
        case 9: {
            // Same layout as drawStatus plus frame 8, but without the "99" replacement and without
            // the -1 check on the type frame.
            this.foreground.frame(0).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.foreground.frame(8).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.petSprite.play(0, -1);
            graphics.setClip(this.statButtons[32].x, this.statButtons[32].y, this.statButtons[32].width, this.statButtons[32].height);
            this.petSprite.draw(graphics, GameData.screenWidth / 2 - this.petSpriteBounds.x - this.petSpriteBounds.width / 2 + this.statButtons[32].x + this.statButtons[32].width / 2, GameData.screenHeight / 2 - this.petSpriteBounds.y - this.petSpriteBounds.height / 2 + this.statButtons[32].y + this.statButtons[32].height / 2);
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

            for(int i = 0; i < this.statNames.length; ++i) {
                TextRenderer.drawText(graphics, this.statNames[i], this.statButtons[i].x, this.statButtons[i].y, Graphics.LEFT, Graphics.TOP);
            }

            for(int i = this.statNames.length; i < this.statNames.length + this.attributeLabels.length; ++i) {
                TextRenderer.drawAttribute(graphics, this.attributeLabels[i - this.statNames.length], this.statButtons[i].x, this.statButtons[i].y, Graphics.LEFT, Graphics.TOP);
            }

            for(int i = this.statNames.length + this.attributeLabels.length; i < this.statNames.length + this.attributeLabels.length + this.statValues.length; ++i) {
                TextRenderer.drawValue(graphics, this.statValues[i - (this.statNames.length + this.attributeLabels.length)], this.statButtons[i].x, this.statButtons[i].y, Graphics.LEFT, Graphics.TOP);
            }

            // statValues[2] holds the species id as text; its index in SpeciesTable selects frame
            // index + 3 of the foreground.
            int typeIndex = SpeciesTable.indexOf(this.statValues[2]);
            this.foreground.frame(typeIndex + 3).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            break;
        }
        case 10:
            this.drawArchive(graphics);
            break;
        case 13: {
            // Help text scrolls like the task text, using the lines already wrapped by loadHelp.
            this.background.frame(14).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            graphics.setClip(this.helpButtons[3].x, this.helpButtons[3].y, this.helpButtons[3].width, this.helpButtons[3].height);
            int textHeight = this.helpLines.length * graphics.getFont().getHeight();
            if (this.helpScroll < textHeight) {
                ++this.helpScroll;
            } else {
                this.helpScroll = -this.helpButtons[3].height;
            }

            for(int i = 0; i < this.helpLines.length; ++i) {
                graphics.drawString(this.helpLines[i], this.helpButtons[3].x, this.helpButtons[3].y - this.helpScroll + graphics.getFont().getHeight() * i, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            TextRenderer.drawText(graphics, "\u5e2e\u52a9", this.helpButtons[0].x, this.helpButtons[0].y, Graphics.LEFT, Graphics.TOP);
            break;
        }
        case 14: {
            this.drawBagMenu(graphics);
            // The quantity picker is drawn over the bag and its action box, using frame 12.
            this.background.frame(12).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            BagItem tradeItem = (BagItem)this.bagItems.elementAt(this.itemScroll);
            // The icon column comes from the item's iconFrame, as in drawBag.
            ImageClips.drawClip(graphics, this.menuIcon, this.tradeButtons[0].x, this.tradeButtons[0].y, this.menuIcon.getHeight() * tradeItem.iconFrame, 0, this.menuIcon.getHeight(), this.menuIcon.getHeight());
            TextRenderer.drawText(graphics, tradeItem.name, this.tradeButtons[1].x, this.tradeButtons[1].y, Graphics.LEFT, Graphics.TOP);
            TextRenderer.drawText(graphics, "\u5355\u4ef7", this.tradeButtons[2].x, this.tradeButtons[2].y, Graphics.LEFT, Graphics.TOP);
            TextRenderer.drawValue(graphics, "" + tradeItem.price, this.tradeButtons[3].x, this.tradeButtons[3].y, Graphics.LEFT, Graphics.TOP);
            TextRenderer.drawText(graphics, "\u6570\u91cf", this.tradeButtons[4].x, this.tradeButtons[4].y, Graphics.LEFT, Graphics.TOP);
            TextRenderer.drawValue(graphics, "" + this.quantity, this.tradeButtons[5].x, this.tradeButtons[5].y, Graphics.LEFT, Graphics.TOP);
            TextRenderer.drawText(graphics, "\u603b\u4ef7", this.tradeButtons[6].x, this.tradeButtons[6].y, Graphics.LEFT, Graphics.TOP);
            // Total shown as quantity times unit price, the same sum state 14 pays when selling.
            TextRenderer.drawValue(graphics, "" + this.quantity * tradeItem.price, this.tradeButtons[7].x, this.tradeButtons[7].y, Graphics.LEFT, Graphics.TOP);
            TextRenderer.drawText(graphics, "\u786e\u5b9a", this.tradeButtons[8].x, this.tradeButtons[8].y, Graphics.LEFT, Graphics.TOP);
            TextRenderer.drawText(graphics, "\u53d6\u6d88", this.tradeButtons[9].x, this.tradeButtons[9].y, Graphics.LEFT, Graphics.TOP);
            break;
        }
        case 15:
            this.drawRoster(graphics);
            break;
        case 16:
            this.drawActions(graphics);
            break;
        case 17:
            this.drawArchive(graphics);
            // The confirmation box, frame 29, sits over the save slot list.
            this.background.frame(29).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            // White (0xFFFFFF) text, centred on the confirm boxes.
            graphics.setColor(16777215);
            graphics.drawString("\u662f\u5426\u66ff\u6362\u5b58\u6863\uff1f", this.confirmButtons[0].x + this.confirmButtons[0].width / 2, this.confirmButtons[0].y + this.confirmButtons[0].height / 2, Graphics.HCENTER | Graphics.BASELINE);
            graphics.drawString("\u662f", this.confirmButtons[1].x + this.confirmButtons[1].width / 2, this.confirmButtons[1].y + this.confirmButtons[1].height / 2, Graphics.HCENTER | Graphics.BASELINE);
            graphics.drawString("\u5426", this.confirmButtons[2].x + this.confirmButtons[2].width / 2, this.confirmButtons[2].y + this.confirmButtons[2].height / 2, Graphics.HCENTER | Graphics.BASELINE);
            break;
        case 19:
            // Blanks the whole screen in black; the two answers sit at fixed positions near the
            // bottom corners.
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            graphics.setColor(16777215);
            graphics.drawString("\u662f\u5426\u56de\u4e3b\u83dc\u5355", this.confirmButtons[0].x + this.confirmButtons[0].width / 2, this.confirmButtons[0].y + this.confirmButtons[0].height / 2, Graphics.HCENTER | Graphics.BASELINE);
            graphics.drawString("\u662f", 6, GameData.screenHeight - 18, 0);
            graphics.drawString("\u5426", GameData.screenWidth - 18, GameData.screenHeight - 18, 0);
            break;
        default:
            break;
        }

    }

    /**
     * Draws the pet actions over the status panel; frame 20 is the box and 21 + actionIndex the
     * highlight, the same frames the bag action box uses with actionMode.
     */
    private void drawActions(Graphics graphics) {
        this.drawStatus(graphics);
        this.background.frame(20).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.background.frame(21 + this.actionIndex).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

        for(int i = 0; i < this.actionLabels.length; ++i) {
            TextRenderer.drawText(graphics, this.actionLabels[i], this.actionButtons[i].x + this.actionButtons[i].width / 2, this.actionButtons[i].y + this.actionButtons[i].height / 2, Graphics.HCENTER, Graphics.VCENTER);
        }

    }

    /**
     * Lists every roster pet by species name over the bag action box, highlighting frame 25 +
     * rosterCursor; each pet takes the rosterButtons slot with its index.
     */
    private void drawRoster(Graphics graphics) {
        this.drawBagMenu(graphics);
        this.background.frame(24).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.background.frame(25 + this.rosterCursor).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

        for(int i = 0; i < PetRoster.pets.size(); ++i) {
            TextRenderer.drawText(graphics, ((Pet)PetRoster.pets.elementAt(i)).species.name, this.rosterButtons[i].x + this.rosterButtons[i].width / 2, this.rosterButtons[i].y + this.rosterButtons[i].height / 2, Graphics.HCENTER, Graphics.VCENTER);
        }

    }

    /**
     * Status panel: the sprite is centred in statButtons[32], then the labels, the attribute names
     * and the values fill statButtons from index 0 upward in that order.
     */
    private void drawStatus(Graphics graphics) {
        this.foreground.frame(0).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.petSprite.play(0, -1);
        graphics.setClip(this.statButtons[32].x, this.statButtons[32].y, this.statButtons[32].width, this.statButtons[32].height);
        this.petSprite.draw(graphics, GameData.screenWidth / 2 - this.petSpriteBounds.x - this.petSpriteBounds.width / 2 + this.statButtons[32].x + this.statButtons[32].width / 2, GameData.screenHeight / 2 - this.petSpriteBounds.y - this.petSpriteBounds.height / 2 + this.statButtons[32].y + this.statButtons[32].height / 2);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

        for(int i = 0; i < this.statNames.length; ++i) {
            TextRenderer.drawText(graphics, this.statNames[i], this.statButtons[i].x, this.statButtons[i].y, Graphics.LEFT, Graphics.TOP);
        }

        for(int i = this.statNames.length; i < this.statNames.length + this.attributeLabels.length; ++i) {
            TextRenderer.drawAttribute(graphics, this.attributeLabels[i - this.statNames.length], this.statButtons[i].x, this.statButtons[i].y, Graphics.LEFT, Graphics.TOP);
        }

        for(int i = this.statNames.length + this.attributeLabels.length; i < this.statNames.length + this.attributeLabels.length + this.statValues.length; ++i) {
            // A value of exactly "99" is drawn as "ab"; since showPetDetail caps each magicLimit
            // at 99 for display, any limit of 99 or more ends up drawn this way.
            TextRenderer.drawValue(graphics, this.statValues[i - (this.statNames.length + this.attributeLabels.length)].equals("99") ? "ab" : this.statValues[i - (this.statNames.length + this.attributeLabels.length)], this.statButtons[i].x, this.statButtons[i].y, Graphics.LEFT, Graphics.TOP);
        }

        int typeIndex = SpeciesTable.indexOf(this.statValues[2]);
        // A species id not found by SpeciesTable.indexOf skips the type frame instead of drawing
        // frame 2.
        if (typeIndex != -1) {
            this.foreground.frame(typeIndex + 3).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        }

    }

    private void drawBag(Graphics graphics) {
        // keep the selection inside the list after items were removed
        if (this.itemScroll > this.bagItems.size() - 1) {
            this.itemScroll = this.bagItems.size() - 1;
        }

        if (this.itemOffset >= this.bagItems.size()) {
            this.itemOffset = this.bagItems.size() - 1;
        }

        this.background.frame(13).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        // Knob offset is height * itemScroll / (size - 1): an 80-pixel track, 5 items and
        // itemScroll 2 give 80 * 2 / 4 = 40, and the last item puts the knob at the bottom. One
        // item or none gives 0, which also avoids dividing by zero.
        int knobOffset = this.bagItems.size() <= 1 ? 0 : this.scrollBar.height * this.itemScroll / (this.bagItems.size() - 1);
        this.background.frame(19).draw(graphics, (GameData.screenWidth >> 1) + this.scrollBar.x, (GameData.screenHeight >> 1) + this.scrollBar.y + knobOffset);
        if (this.bagItems.size() != 0) {
            // Highlight frame 15 + itemOffset marks the selected row.
            this.background.frame(15 + this.itemOffset).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            int first = this.itemScroll - this.itemOffset;
            graphics.setColor(16776960);

            // Draws at most visibleRows rows starting at the first visible item, each in its own
            // bagButtons slot.
            for(int row = first; row < this.bagItems.size() && row < first + this.visibleRows; ++row) {
                Hotspot bounds = this.bagButtons[row - first];
                // Subtraction binds before the shift, so this is (height - fontHeight) >> 1: a
                // 30-pixel row with a 16-pixel font gives a top margin of 7.
                int textY = bounds.y + (bounds.height - graphics.getFont().getHeight() >> 1);
                ImageClips.drawClip(graphics, this.menuIcon, bounds.x + 10, textY, this.menuIcon.getHeight() * ((BagItem)this.bagItems.elementAt(row)).iconFrame, 0, this.menuIcon.getHeight(), this.menuIcon.getHeight());
                TextRenderer.drawText(graphics, ((BagItem)this.bagItems.elementAt(row)).name, bounds.x + this.menuIcon.getHeight() + 20, textY, Graphics.LEFT, Graphics.TOP);
                // The count is right-aligned 20 pixels in from the row's right edge.
                TextRenderer.drawValue(graphics, "" + ((BagItem)this.bagItems.elementAt(row)).count, bounds.x + bounds.width - 20, textY, Graphics.RIGHT, Graphics.TOP);
            }

            graphics.setClip(this.descriptionBounds.x, this.descriptionBounds.y, this.descriptionBounds.width, this.descriptionBounds.height);
            // Scrolls the selected item's description with the same loop as the other scrolling
            // texts.
            String[] lines = ResourceUtil.wrapText(graphics.getFont(), ((BagItem)this.bagItems.elementAt(this.itemScroll)).description, this.descriptionBounds.width);
            int textHeight = lines.length * graphics.getFont().getHeight();
            if (this.descScroll < textHeight) {
                ++this.descScroll;
            } else {
                this.descScroll = -this.descriptionBounds.height;
            }

            for(int i = 0; i < lines.length; ++i) {
                graphics.drawString(lines[i], this.descriptionBounds.x, this.descriptionBounds.y - this.descScroll + graphics.getFont().getHeight() * i, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            TextRenderer.drawText(graphics, "\u80cc\u5305", this.bagTitleBounds.x, this.bagTitleBounds.y, Graphics.LEFT, Graphics.TOP);
            TextRenderer.drawText(graphics, "\u8d1d\u5e01", this.bagInfoButtons[0].x, this.bagInfoButtons[0].y, Graphics.LEFT, Graphics.TOP);
            // Money is shown centred in the second info box, under the label in the first.
            TextRenderer.drawNumber(graphics, "" + GameData.money, this.bagInfoButtons[1].x + this.bagInfoButtons[1].width / 2, this.bagInfoButtons[1].y, Graphics.HCENTER, Graphics.TOP);
        }
    }

    /**
     * Bag list plus the three-entry action box; the label loop runs over actionButtons.length, so
     * that array must have no more entries than actionNames.
     */
    private void drawBagMenu(Graphics graphics) {
        this.drawBag(graphics);
        this.background.frame(20).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.background.frame(21 + this.actionMode).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

        for(int i = 0; i < this.actionButtons.length; ++i) {
            TextRenderer.drawText(graphics, this.actionNames[i], this.actionButtons[i].x + this.actionButtons[i].width / 2, this.actionButtons[i].y + this.actionButtons[i].height / 2, Graphics.HCENTER, Graphics.VCENTER);
        }

    }

    /**
     * Loads the pet's sprite, passing the previous sheet to the SpriteSheet constructor, and
     * rebuilds the three string arrays read by drawStatus and the species-book panel.
     * statValues[i] is drawn in statButtons[15 + i].
     */
    private void showPetDetail(Pet pet) {
        this.petSprite = new SpriteSheet(this.petSprite, "/" + pet.species.spriteFolder);
        this.petSpriteBounds = LayoutUtil.placeOne(this.petSprite.frame(0).slot(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        // The first label is the species name and the last a single space, filling all 11 label
        // slots.
        this.statNames = new String[]{pet.species.name, "\u7b49\u7ea7", "\u751f\u547d", "\u5c5e\u6027", "\u7ecf\u9a8c", "\u653b\u51fb", "\u672f\u653b", "\u66b4\u51fb", "\u8eb2\u95ea", "\u654f\u6377", " "};
        this.attributeLabels = new String[]{AttributeNames.nameOf(pet.species.attributes[0]), AttributeNames.nameOf(pet.species.attributes[1]), AttributeNames.nameOf(pet.species.attributes[2]), AttributeNames.nameOf(pet.species.attributes[3])};
        String[] values = new String[17];
        values[0] = "" + pet.level;
        values[1] = "" + pet.hp;
        values[2] = "" + pet.species.speciesId;
        // Values 3 to 6 are empty strings, leaving those value slots blank.
        values[3] = "";
        values[4] = "";
        values[5] = "";
        values[6] = "";
        // Experience is shown against TypeNames.expNeeded[level - 1], so the level must be at least 1.
        values[7] = "" + pet.exp + "/" + TypeNames.expNeeded[pet.level - 1];
        // Dodge grows linearly from level 1: base 5, growth 2, level 4 gives 5 + 3 * 2 = 11.
        // Agility below uses the same rule.
        values[8] = "" + (pet.species.dodgeBase + (pet.level - 1) * pet.species.dodgeGrowth);
        values[9] = "" + pet.species.critRate + "%";
        values[10] = "" + (pet.species.agilityBase + (pet.level - 1) * pet.species.agilityGrowth);
        values[11] = "5%";
        values[12] = "" + pet.power();
        // A skill limit is shown only when its attribute label is not a single space, and is
        // capped at 99 for display.
        values[13] = this.attributeLabels[0].equals(" ") ? " " : "" + (pet.magicLimit[0] > 99 ? 99 : pet.magicLimit[0]);
        values[14] = this.attributeLabels[1].equals(" ") ? " " : "" + (pet.magicLimit[1] > 99 ? 99 : pet.magicLimit[1]);
        values[15] = this.attributeLabels[2].equals(" ") ? " " : "" + (pet.magicLimit[2] > 99 ? 99 : pet.magicLimit[2]);
        values[16] = this.attributeLabels[3].equals(" ") ? " " : "" + (pet.magicLimit[3] > 99 ? 99 : pet.magicLimit[3]);
        this.statValues = values;
    }

    /**
     * Frame 9 + archiveSlot highlights the chosen slot; filled slots also show their stored name
     * and info in boxes 2 and 3.
     */
    private void drawArchive(Graphics graphics) {
        this.background.frame(9 + this.archiveSlot).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        TextRenderer.drawText(graphics, "\u5b58\u6863\u4e00", this.archiveButtons[0].x + this.archiveButtons[0].width / 2, this.archiveButtons[0].y + this.archiveButtons[0].height / 2, Graphics.HCENTER, Graphics.VCENTER);
        TextRenderer.drawText(graphics, "\u5b58\u6863\u4e8c", this.archiveButtons[1].x + this.archiveButtons[1].width / 2, this.archiveButtons[1].y + this.archiveButtons[1].height / 2, Graphics.HCENTER, Graphics.VCENTER);
        if (GameData.archiveFilled[0]) {
            TextRenderer.drawValue(graphics, GameData.archiveNames[0] + GameData.archiveInfo[0], this.archiveButtons[2].x + this.archiveButtons[2].width / 2, this.archiveButtons[2].y + this.archiveButtons[2].height / 2, Graphics.HCENTER, Graphics.VCENTER);
        }

        if (GameData.archiveFilled[1]) {
            TextRenderer.drawValue(graphics, GameData.archiveNames[1] + GameData.archiveInfo[1], this.archiveButtons[3].x + this.archiveButtons[3].width / 2, this.archiveButtons[3].y + this.archiveButtons[3].height / 2, Graphics.HCENTER, Graphics.VCENTER);
        }

    }

    /**
     * Builds everything the panels read. background and foreground must already be set, and the
     * help boxes must be placed before loadHelp, which wraps the text to their width.
     */
    public final void onEnter() {
        this.state = 0;
        this.menuCursor = 0;
        // The party and the species met may have shrunk since the last visit.
        this.petIndex = PetRoster.leadIndex;
        this.speciesIndex = 0;
        // The icon strip is loaded again on each entry and released in onExit.
        this.menuIcon = ResourceUtil.loadImage("/m_icon.png");
        this.menuButtons = LayoutUtil.placeAll(this.background.frame(0).slots(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.menuLabels = new String[]{"\u67e5\u770b\u4efb\u52a1", "\u67e5\u770b\u770b\u62a4\u517d", "\u5305\u88f9", "\u5f02\u517d\u56fe\u9274", "\u4fdd\u5b58", GameData.musicOn ? "\u97f3\u4e50\u5f00\u542f" : "\u97f3\u4e50\u5173\u95ed", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
        this.bagItems = new Vector();

        // Empty entries are left out, so the bag shows only what the player holds, inventory
        // first, then materials, then rares.
        for(int i = 0; i < GameData.inventory.length; ++i) {
            if (GameData.inventory[i].count > 0) {
                this.bagItems.addElement(GameData.inventory[i]);
            }
        }

        for(int i = 0; i < GameData.materials.length; ++i) {
            if (GameData.materials[i].count > 0) {
                this.bagItems.addElement(GameData.materials[i]);
            }
        }

        for(int i = 0; i < GameData.rares.length; ++i) {
            if (GameData.rares[i].count > 0) {
                this.bagItems.addElement(GameData.rares[i]);
            }
        }

        // Row boxes come from slots 3 to 6 of frame 13, and the title, description and scroll bar
        // from other slots of the same frame.
        this.bagButtons = LayoutUtil.placeAll(this.background.frame(13).slots(3, 6), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.bagTitleBounds = LayoutUtil.placeOne(this.background.frame(13).slot(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.descriptionBounds = LayoutUtil.placeOne(this.background.frame(13).slot(7), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        // Starts the first description half a box below its top, as the bag cursor moves do.
        this.descScroll = -this.descriptionBounds.height >> 1;
        this.scrollBar = this.background.frame(13).slot(8);
        // Takes a snapshot of the roster as an array; petIndex, set from the lead index above,
        // indexes into it.
        this.pets = new Pet[PetRoster.pets.size()];
        PetRoster.pets.copyInto(this.pets);
        this.statButtons = LayoutUtil.placeAll(this.foreground.frame(0).slots(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.helpButtons = LayoutUtil.placeAll(this.background.frame(14).slots(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.loadHelp();
        this.petDetailButtons = LayoutUtil.placeAll(this.foreground.frame(1).slots(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.actionButtons = LayoutUtil.placeAll(this.background.frame(20).slots(0, 2), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.tradeButtons = LayoutUtil.placeAll(this.background.frame(12).slots(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.rosterButtons = LayoutUtil.placeAll(this.background.frame(24).slots(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.bagInfoButtons = LayoutUtil.placeAll(this.background.frame(13).slots(1, 2), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.evolveButtons = LayoutUtil.placeAll(this.foreground.frame(2).slots(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.taskButtons = LayoutUtil.placeAll(this.background.frame(11).slots(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.archiveButtons = LayoutUtil.placeAll(this.background.frame(9).slots(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.confirmButtons = LayoutUtil.placeAll(this.background.frame(29).slots(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        Vector unlocked = new Vector();

        // unlockedSpecies is read by the same index as SpeciesTable.species, so the book keeps
        // table order.
        for(int i = 0; i < PetRoster.unlockedSpecies.length; ++i) {
            if (PetRoster.unlockedSpecies[i]) {
                unlocked.addElement(SpeciesTable.species[i]);
            }
        }

        this.speciesList = new PetSpecies[unlocked.size()];
        unlocked.copyInto(this.speciesList);
    }

    /**
     * Splits the fixed help text at each "|" into sections and wraps each one separately, so every
     * section starts on a new line; each wrapped line is also printed to System.err.
     */
    private void loadHelp() {
        String helpText = "\u64cd\u4f5c\u8bf4\u660e|\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u7cfb\u7edf|\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de|\u5bfc\u822a\u952e\u6216\u6570\u5b57\u952e2/8/4/6\uff1a\u4e0a/\u4e0b/\u5de6/\u53f3\u79fb\u52a8|\u5bfc\u822a\u4e2d\u952e\u6216\u6570\u5b57\u952e5\uff1a\u786e\u5b9a|\u4efb\u52a1\uff1a\u67e5\u770b\u4efb\u52a1\u8be6\u60c5\u53ca\u8bf4\u660e\u3002|\u770b\u62a4\u517d\uff1a\u67e5\u770b\u770b\u62a4\u517d\u72b6\u6001\u3002|\u5305\u88f9\uff1a\u67e5\u770b\u6216\u4f7f\u7528\u62e5\u6709\u7684\u7269\u54c1\u3002|\u56fe\u9274\uff1a\u67e5\u770b\u5df2\u7ecf\u9047\u5230\u7684\u5f02\u517d\u8d44\u6599\u3002";
        String[] sections = ResourceUtil.split(helpText, "|");
        Vector lines = new Vector();

        for(int i = 0; i < sections.length; ++i) {
            String[] wrapped = ResourceUtil.wrapText(GameData.font, sections[i], this.helpButtons[3].width);

            for(int j = 0; j < wrapped.length; ++j) {
                lines.addElement(wrapped[j]);
                System.err.println(wrapped[j]);
            }
        }

        this.helpLines = new String[lines.size()];
        lines.copyInto(this.helpLines);
    }

    /**
     * Drops the per-visit arrays so they can be collected and releases the preview pet and both
     * animated sprites; background and foreground are kept for the next visit.
     */
    public final void onExit() {
        this.menuIcon = null;
        this.menuButtons = null;
        this.menuLabels = null;
        this.bagItems = null;
        this.bagButtons = null;
        this.descriptionBounds = null;
        this.scrollBar = null;
        this.pets = null;
        this.statButtons = null;
        this.helpButtons = null;
        this.helpLines = null;
        this.petDetailButtons = null;
        this.actionButtons = null;
        this.tradeButtons = null;
        this.rosterButtons = null;
        this.bagInfoButtons = null;
        this.evolveButtons = null;
        this.taskButtons = null;
        this.confirmButtons = null;
        this.speciesList = null;
        if (this.previewPet != null) {
            this.previewPet.dispose();
            this.previewPet = null;
        }

        if (this.petSprite != null) {
            this.petSprite.dispose();
            this.petSprite = null;
        }

        if (this.evolveSprite != null) {
            this.evolveSprite.dispose();
            this.evolveSprite = null;
        }

    }

    /**
     * Does nothing; this screen reads keys by polling GameData in update.
     */
    public final void handleEvent(InputEvent event) {
    }

    /**
     * Reads nothing from the stream.
     */
    public final void readState(DataInputStream stream) {
    }
}
