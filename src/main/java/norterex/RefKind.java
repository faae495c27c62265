package norterex;

import org.jetbrains.annotations.NotNull;

/** The kinds of refs the Branches view shows, each with the mark it is described by. */
public enum RefKind {
    LOCAL("Local Branch"),
    REMOTE("Remote Branch"),
    TAG("Tag"),
    STASH("Stash"),
    OTHER("Ref"),
    DEFAULT("Branch");

    private final String description;

    RefKind(String description) {
        this.description = description;
    }

    @NotNull
    public static String describe(@NotNull RefKind kind) {
        return kind.description;
    }
}
