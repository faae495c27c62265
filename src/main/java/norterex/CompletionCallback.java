/*
 * Callback run once an operation has finished without failing.
 */
package norterex;

public interface CompletionCallback {
    public void onComplete();
}
