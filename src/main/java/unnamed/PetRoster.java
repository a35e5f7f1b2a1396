package unnamed;

import java.util.Vector;

/**
 * The player's pets: the party (at most 3), its lead, the species met so far and the box of
 * captured pets (at most 10).
 */
public final class PetRoster {
    public static Vector pets = new Vector();
    public static int leadIndex;
    public static boolean[] unlockedSpecies = new boolean[SpeciesTable.species.length];
    public static Vector box = new Vector();
}
