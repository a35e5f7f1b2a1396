package unnamed;

/**
 * The running game's session; save is where the player last saved.
 */
public final class Session {
    public Save save = new Save();

    public static final class Save {
        /**
         * Name of the location where the player last saved.
         */
        public String location;
    }
}
