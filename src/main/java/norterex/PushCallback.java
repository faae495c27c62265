/*
 * Receives the final ConfirmOutcome once the push confirmation chain hands on.
 */
package norterex;

public interface PushCallback {
    void run(ConfirmOutcome outcome);
}
