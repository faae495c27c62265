package norterex;

/**
 * Where a message popup appears: at the mouse cursor or below its control.
 */
public enum PopupAnchor {
    CURSOR,
    CONTROL
}
