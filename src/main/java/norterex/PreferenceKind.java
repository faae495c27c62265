package norterex;

/** Which view mode the diff pane prefers when the selected file changes: none, the configured one, or the current one. */
public enum PreferenceKind {
    NONE,
    PREFER_DEFINED,
    PREFER_CURRENT
}
