package norterex;

/** How a run of description text looks: bold and/or muted (grey). */
public final class TextStyle {
    private final boolean bold;
    private final boolean muted;

    public TextStyle(boolean bold, boolean muted) {
        this.bold = bold;
        this.muted = muted;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isMuted() {
        return muted;
    }
}
