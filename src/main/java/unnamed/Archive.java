/*
 * Saves the game to two record stores, one per slot, each holding one record, and reads it back.
 * save writes fields in a fixed order: location, lead level, money, bag counts, task state and
 * flag, unlocked species, lead index, both pet lists, then map and cell. load reads them back in
 * that same order, so a field added to one must go at the same place in the other. Array lengths
 * are not stored, so reading depends on the bags, tasks and species arrays keeping their current
 * sizes. The first two fields also label the slot: the constructor and save copy them into
 * GameData through show.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The two save slots, each a record store holding one record: the location's name and the lead
 * pet's level (what the slot shows), then the whole game.
 */
public final class Archive {
    private Game game;

    /**
     * Reads what each slot holds into GameData.archiveFilled, archiveNames and archiveInfo.
     */
    public Archive(Game game) {
        this.game = game;
        // Only the label fields are read at startup; a slot that was never saved gives null and
        // stays empty.
        for (int slot = 0; slot < 2; ++slot) {
            DataInputStream in = read(slot);
            if (in != null) {
                try {
                    // Reads just the location and level at the head of the record and leaves the
                    // rest unread.
                    show(slot, in.readUTF(), in.readInt());
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Records a filled slot's label; level 3, for example, shows as " Lv3".
     */
    private static void show(int slot, String location, int level) {
        GameData.archiveFilled[slot] = true;
        GameData.archiveNames[slot] = location;
        GameData.archiveInfo[slot] = " Lv" + level;
    }

    private static DataInputStream read(int slot) {
        try {
            // With create false, a slot that was never saved throws RecordStoreException, and this
            // returns null.
            RecordStore store = RecordStore.openRecordStore("save" + slot, false);
            // Record id 1 is the record save adds to an empty store and overwrites afterwards.
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            // The record's bytes are already in memory, so the stream still reads after the store
            // is closed.
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (RecordStoreException e) {
            return null;
        }
    }

    public void save(int slot) {
        // The location is taken from the scene at save time so the label matches where the player
        // stands.
        this.game.session.save.location = this.game.scene.locationName();
        // The lead pet's level is stored only for the label; load reads it and discards it.
        int level = ((Pet) PetRoster.pets.elementAt(PetRoster.leadIndex)).level;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(this.game.session.save.location);
            out.writeInt(level);
            out.writeInt(GameData.money);
            writeCounts(out, GameData.inventory);
            writeCounts(out, GameData.materials);
            writeCounts(out, GameData.rares);
            // Each task writes two ints, state then flag, which load reads in the same pairs.
            for (int i = 0; i < GameData.tasks.length; ++i) {
                out.writeInt(GameData.tasks[i].state);
                out.writeInt(GameData.tasks[i].flag);
            }
            for (int i = 0; i < PetRoster.unlockedSpecies.length; ++i) {
                out.writeBoolean(PetRoster.unlockedSpecies[i]);
            }
            // The lead index goes before the pet lists, and load restores it in the same place.
            out.writeInt(PetRoster.leadIndex);
            writePets(out, PetRoster.pets);
            writePets(out, PetRoster.box);
            out.writeInt(this.game.scene.mapId);
            out.writeInt(this.game.scene.cellX);
            out.writeInt(this.game.scene.cellY);
            byte[] data = bytes.toByteArray();
            // Create is true here, so the first save makes the store and the branch below adds
            // record 1; later saves overwrite it.
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            // The label changes only after the record is written; if any step throws, the slot
            // keeps its old label.
            show(slot, this.game.session.save.location, level);
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Restores the game saved in slot and enters its map.
     */
    public void load(int slot) {
        DataInputStream in = read(slot);
        try {
            this.game.session.save.location = in.readUTF();
            // Skips the lead level, which only labels the slot.
            in.readInt();
            GameData.money = in.readInt();
            readCounts(in, GameData.inventory);
            readCounts(in, GameData.materials);
            readCounts(in, GameData.rares);
            for (int i = 0; i < GameData.tasks.length; ++i) {
                GameData.tasks[i].state = in.readInt();
                GameData.tasks[i].flag = in.readInt();
            }
            for (int i = 0; i < PetRoster.unlockedSpecies.length; ++i) {
                PetRoster.unlockedSpecies[i] = in.readBoolean();
            }
            PetRoster.leadIndex = in.readInt();
            readPets(in, PetRoster.pets);
            readPets(in, PetRoster.box);
            // Java evaluates arguments left to right, so map id, cell x and cell y are read in the
            // order save wrote them.
            Director.enterMap(this.game, in.readInt(), in.readInt(), in.readInt());
        } catch (IOException e) {
        }
    }

    private static void writeCounts(DataOutputStream out, BagItem[] items) throws IOException {
        for (int i = 0; i < items.length; ++i) {
            out.writeInt(items[i].count);
        }
    }

    private static void readCounts(DataInputStream in, BagItem[] items) throws IOException {
        for (int i = 0; i < items.length; ++i) {
            items[i].count = in.readInt();
        }
    }

    private static void writePets(DataOutputStream out, Vector pets) throws IOException {
        // A count comes first, then for each pet its species name, level, exp, hp and four pairs
        // of pp and limit.
        out.writeInt(pets.size());
        for (int i = 0; i < pets.size(); ++i) {
            Pet pet = (Pet) pets.elementAt(i);
            out.writeUTF(pet.species.name);
            out.writeInt(pet.level);
            out.writeInt(pet.exp);
            out.writeInt(pet.hp);
            for (int j = 0; j < 4; ++j) {
                out.writeInt(pet.pp[j]);
                out.writeInt(pet.magicLimit[j]);
            }
        }
    }

    private static void readPets(DataInputStream in, Vector pets) throws IOException {
        // The list is emptied first so the loaded pets replace the current ones instead of being
        // added to them.
        pets.removeAllElements();
        for (int i = in.readInt(); i > 0; --i) {
            // The constructor sets the level and refills hp and pp; the saved exp, hp, pp and
            // limits read next overwrite those values.
            Pet pet = new Pet(SpeciesTable.find(in.readUTF()), in.readInt());
            pet.exp = in.readInt();
            pet.hp = in.readInt();
            for (int j = 0; j < 4; ++j) {
                pet.pp[j] = in.readInt();
                pet.magicLimit[j] = in.readInt();
            }
            pets.addElement(pet);
        }
    }
}
