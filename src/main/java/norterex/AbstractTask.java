package norterex;

/**
 * A piece of work that a dialog, button or callback runs once it is confirmed.
 */
public abstract class AbstractTask {
    protected abstract void execute();
}
