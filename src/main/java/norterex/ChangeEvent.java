package norterex;

/** What a model tells its listeners: that it changed. */
public enum ChangeEvent {
    CHANGED
}
