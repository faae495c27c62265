package norterex;

import org.jetbrains.annotations.NotNull;

/** A ref as a data store records it: its name and the commit it points to. */
public final class RefRecord {
    private final String name;
    private final CommitRef target;

    public RefRecord(@NotNull String name, @NotNull CommitRef target) {
        this.name = name;
        this.target = target;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public CommitRef getTarget() {
        return target;
    }
}
