package norterex;

/** What opening (double-clicking) a sidebar row does. */
public interface NodeAction {
    void perform();
}
