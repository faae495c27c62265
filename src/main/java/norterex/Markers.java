package norterex;

/** Text styles of description and row rendering: normal, highlighted, secondary (muted), and the style of output prefixes. */
public enum Markers {
    NORMAL,
    HIGHLIGHT,
    SECONDARY,
    /** The prefix git writes before its remote messages ("remote: "). */
    prefix
}
