/*
 * A callback interface with one notice that a task has completed.
 */
package norterex;

public interface TaskCompletionListener {
    void taskCompleted();
}
