package norterex;

/** Which side of a compact diff is shown: the old one, the new one or both. */
public enum ViewSide {
    LEFT,
    RIGHT,
    BOTH
}
