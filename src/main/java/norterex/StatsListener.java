/*
 * Receives a count, elapsed nanoseconds and a rate base; NONE ignores them.
 */
package norterex;

public interface StatsListener {
  StatsListener NONE = new NoOpStatsListener();
  void report(long count, long elapsedNanos, long rateBase);
}
