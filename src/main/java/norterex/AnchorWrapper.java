package norterex;

import org.jetbrains.annotations.NotNull;

/** An anchor added to a selection on behalf of another option (e.g. tracked remote branches); it selects what the wrapped anchor selects. */
public final class AnchorWrapper implements LogAnchor {
    @NotNull
    private final LogAnchor anchor;

    public AnchorWrapper(@NotNull LogAnchor anchor) {
        this.anchor = anchor;
    }

    @NotNull
    public LogAnchor getAnchor() {
        return anchor;
    }

    @Override
    public String getName() {
        return anchor.getName();
    }

    @Override
    public String getUri() {
        return "wrapped:" + anchor.getUri();
    }

    @Override
    public String toString() {
        return getUri();
    }

    @Override
    public int hashCode() {
        return anchor.hashCode() + 1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AnchorWrapper && anchor.equals(((AnchorWrapper)o).anchor);
    }
}
