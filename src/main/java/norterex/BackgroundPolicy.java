package norterex;

/** The preferences of the background commands: whether remote repositories are polled (`git ls-remote`) and fetched. */
public interface BackgroundPolicy {
    boolean isPollEnabled();

    boolean isFetchEnabled();
}
