package norterex;

/** Features a repository uses, as far as background work cares. */
public enum RepoFeature {
    /** It has submodules (a .gitmodules file). */
    SUBMODULES
}
