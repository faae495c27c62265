package norterex;

/** How the repository pool opens repositories; only the default exists. */
public final class RepositoryConfig {

    public static final RepositoryConfig DEFAULT = new RepositoryConfig();

    private RepositoryConfig() {
    }
}
