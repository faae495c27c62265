package norterex;

/** Fetch options kept in the repository configuration. */
public enum FetchFlag {
    /** `fetch.prune`: remove remote branches that are gone on the remote. */
    PRUNE("fetch", "prune"),
    /** `submodule.recurse`: update the registered submodules after pulling. */
    SUBMODULES("submodule", "recurse");

    final String section;
    final String key;

    FetchFlag(String section, String key) {
        this.section = section;
        this.key = key;
    }
}
