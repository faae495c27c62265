package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One entry of the working-tree model: its path in HEAD ({@code source}), its path in the working tree ({@code destination}), its kind and change. */
public final class RevisionEntry {
    private final @NotNull Range source;
    private final @NotNull Range destination;
    private final @NotNull ObjectKind kind;
    private final @Nullable EntryType type;

    public RevisionEntry(@NotNull Range source, @NotNull Range destination, @NotNull ObjectKind kind, @Nullable EntryType type) {
        this.source = source;
        this.destination = destination;
        this.kind = kind;
        this.type = type;
    }

    public @NotNull Range getSource() {
        return source;
    }

    public @NotNull Range getDestination() {
        return destination;
    }

    public @NotNull ObjectKind getKind() {
        return kind;
    }

    public @Nullable EntryType getType() {
        return type;
    }

    @Override
    public String toString() {
        return (type != null ? type.getCode() : ' ') + " " + kind + " " + source + (source.equals(destination) ? "" : " -> " + destination);
    }
}
