package norterex;

/**
 * What a context action acts on: the selection of the view the action belongs to.
 */
public interface Job {
}
