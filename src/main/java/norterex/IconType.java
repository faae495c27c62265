package norterex;

/** The check mark drawn before a row of an action list. */
public enum IconType {
    NONE,
    CHECKED,
    UNCHECKED
}
