package norterex;

/** Whether an {@link HttpChannel} may ask the user for credentials or only hands out stored ones. */
public enum ChannelStrategy {
    DEFAULT(true),
    STORED_ONLY(false);

    private final boolean mayPrompt;

    ChannelStrategy(boolean mayPrompt) {
        this.mayPrompt = mayPrompt;
    }

    public boolean mayPrompt() {
        return mayPrompt;
    }
}
