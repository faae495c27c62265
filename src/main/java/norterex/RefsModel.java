package norterex;

/** The window's view of the repository's refs, handed to the actions that wait for them (drag and drop, push resolving). */
public interface RefsModel {
}
