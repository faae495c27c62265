package norterex;

/** Whether a selection that mixes what can be deleted (branches, tags, other items) may be deleted anyway. */
@FunctionalInterface
public interface DeletionPolicy {
    boolean isAllowed();
}
