package norterex;

/** Something a view does on request (e.g. from a menu entry wrapped around it). */
@FunctionalInterface
public interface ViewAction {
    void execute();
}
