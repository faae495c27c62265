package norterex;

/** How a side of a diff is split: into lines (NONE), or into characters, which a compact (line-folding) view can't show. */
public enum LineMode {
    NONE,
    CHARACTERS
}
