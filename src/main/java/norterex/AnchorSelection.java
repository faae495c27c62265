package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The anchors chosen in the Branches sidebar for one repository, by key (URI); the extra ones are shown on behalf of an option. */
public final class AnchorSelection {
    @NotNull
    private Set<String> anchors = Collections.emptySet();
    @NotNull
    private Set<String> extraAnchors = Collections.emptySet();

    @NotNull
    public synchronized Set<String> getAnchors() {
        return anchors;
    }

    @NotNull
    public synchronized Set<String> getExtraAnchors() {
        return extraAnchors;
    }

    public synchronized void setAnchors(@NotNull Set<String> anchors, @NotNull Set<String> extraAnchors) {
        this.anchors = Collections.unmodifiableSet(new LinkedHashSet<>(anchors));
        this.extraAnchors = Collections.unmodifiableSet(new LinkedHashSet<>(extraAnchors));
    }
}
