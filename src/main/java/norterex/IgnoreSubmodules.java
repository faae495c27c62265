package norterex;

/** Which submodule changes git's diff commands ignore ({@code --ignore-submodules=none|dirty|all}). */
public enum IgnoreSubmodules {
    NONE,
    DIRTY,
    ALL
}
