package norterex;

/** Where a list item is asked whether it can be selected (a list, see {@link ItemContext}). */
public interface BaseContext {
}
