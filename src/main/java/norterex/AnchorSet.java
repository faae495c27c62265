package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** A set of anchors (refs, groups of refs, commits) of the Log's Branches sidebar. */
public final class AnchorSet {
    public static final AnchorSet EMPTY = new AnchorSet(Collections.emptySet());

    @NotNull
    private final Set anchors;

    @NotNull
    public static AnchorSet of(@NotNull Collection anchors) {
        return new AnchorSet(anchors);
    }

    /** The keys (URIs) of the anchors, as a selection stores them. */
    @NotNull
    public static Set<String> toKeys(@NotNull AnchorSet set) {
        Set<String> keys = new LinkedHashSet<>();
        for (Object anchor : set.anchors) {
            keys.add(((LogAnchor)anchor).getUri());
        }
        return keys;
    }

    private AnchorSet(@NotNull Collection anchors) {
        this.anchors = Collections.unmodifiableSet(new LinkedHashSet(anchors));
    }

    /** The {@link LogAnchor}s. */
    @NotNull
    public Set getAnchors() {
        return anchors;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AnchorSet && anchors.equals(((AnchorSet)o).anchors);
    }

    @Override
    public int hashCode() {
        return anchors.hashCode();
    }

    @Override
    public String toString() {
        return anchors.toString();
    }
}
