package norterex;

import org.jetbrains.annotations.NotNull;

/** A person who reviews a pull request: the hosting account's name. */
public final class Reviewer {
    private final String name;

    public Reviewer(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
