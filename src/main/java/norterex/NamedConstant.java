package norterex;

import org.jetbrains.annotations.NotNull;

/** A constant identified by its name, e.g. the value of a string option. */
public abstract class NamedConstant {
    @NotNull
    private final String name;

    protected NamedConstant(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
