package norterex;

/** An entry of the Log's Branches sidebar that selects commits: a ref, a group of refs, a commit or a stash. */
public interface LogAnchor {
    String getName();

    /** Identifies the anchor, e.g. {@code remote://origin}; anchors with equal URIs are equal. */
    String getUri();
}
