package norterex;

/** The repository window that holds a {@link ViewTab}. */
interface TabHost extends RepositoryWindow {
}
