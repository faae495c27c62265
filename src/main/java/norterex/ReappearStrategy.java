package norterex;

// whether a hint that was closed without being dismissed shows again at the next start (its condition still holding)
public enum ReappearStrategy {
    NEVER, NEXT_START
}
