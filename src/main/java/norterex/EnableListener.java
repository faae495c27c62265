/*
 * Callback that is given the new enabled state when it changes.
 */
package norterex;

public interface EnableListener {
    void enabledChanged(boolean enabled);
}
