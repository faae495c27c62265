package norterex;

import org.jetbrains.annotations.NotNull;

/** Stage of an index entry: 0 for a normal entry, 1 to 3 (base, ours, theirs) for a conflict. */
public enum Stage {
    DEFAULT,
    STAGE_1,
    STAGE_2,
    STAGE_3;

    public static @NotNull Stage of(int number) {
        if (number < 0 || number > 3) {
            throw new IllegalArgumentException("Invalid index stage " + number);
        }
        return values()[number];
    }

    /** Whether the stage is in a set of stages given as bit mask (bit n for stage n). */
    public static boolean contains(int stages, @NotNull Stage stage) {
        return (stages & (1 << stage.ordinal())) != 0;
    }

    public int getNumber() {
        return ordinal();
    }

    /** The stage number as git shows it. */
    public @NotNull String getName() {
        return Integer.toString(ordinal());
    }
}
