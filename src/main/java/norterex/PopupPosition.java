package norterex;

// where a short popup message appears over its window
public enum PopupPosition {
    TOP_HALF
}
