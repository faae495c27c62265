/*
 * StatsListener.NONE implementation that discards every count and timing report.
 */
package norterex;

class NoOpStatsListener implements StatsListener {
  @Override
  public void report(long count, long elapsedNanos, long rateBase) {
  }
}
