package norterex;

/** Base of the immutable model values of a view (selections, filters). */
public abstract class ModelObject {
}
