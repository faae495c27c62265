package norterex;

import org.jetbrains.annotations.NotNull;

/** The revision an index is to be filled from. */
public enum IndexSource {
    HEAD("HEAD");

    private final String ref;

    IndexSource(@NotNull String ref) {
        this.ref = ref;
    }

    @NotNull
    public String getRef() {
        return ref;
    }
}
