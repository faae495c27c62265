package norterex;

/** The window a {@link LogModifyHook} creates its own Log view for. */
public interface ViewOracle {
}
