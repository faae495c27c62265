package norterex;

/** What an action works on, e.g. the selection of a view ({@link SelectionModel}); it decides whether the action applies. */
public interface ActionInput {
}
