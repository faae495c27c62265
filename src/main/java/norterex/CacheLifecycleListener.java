/*
 * Callbacks that bracket each state update run of a cache.
 */
package norterex;

public interface CacheLifecycleListener {
    public void onBegin();

    public void onEnd();
}
