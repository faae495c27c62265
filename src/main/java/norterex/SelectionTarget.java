package norterex;

/** One of the choices a {@link SelectionSource} can be set to; a check item in a menu stands for one. */
public interface SelectionTarget {
}
