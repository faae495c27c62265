package norterex;

/** Where a git setting is written: the repository's .git/config or the user's global config. */
public enum ConfigScope {
    LOCAL, GLOBAL
}
