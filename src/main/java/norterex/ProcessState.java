package norterex;

/** The state of a started process. */
public interface ProcessState {
    boolean isRunning();
}
