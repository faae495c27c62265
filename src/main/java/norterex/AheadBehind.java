package norterex;

/** How many commits a branch has that its upstream lacks (ahead) and the other way round (behind). */
public final class AheadBehind {
    private final int ahead;
    private final int behind;

    public AheadBehind(int ahead, int behind) {
        this.ahead = ahead;
        this.behind = behind;
    }

    public int getAhead() {
        return ahead;
    }

    public int getBehind() {
        return behind;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AheadBehind && ((AheadBehind) o).ahead == ahead && ((AheadBehind) o).behind == behind;
    }

    @Override
    public int hashCode() {
        return ahead * 31 + behind;
    }

    @Override
    public String toString() {
        return "+" + ahead + "/-" + behind;
    }
}
