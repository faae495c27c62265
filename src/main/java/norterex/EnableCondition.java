package norterex;

/** Decides whether a control or action is enabled. */
public interface EnableCondition {
    boolean isEnabled();
}
