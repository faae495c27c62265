package norterex;

/** Told that what a repository view shows has changed and must be drawn again. */
public interface UpdateNotifier {
    void notifyChanged();
}
