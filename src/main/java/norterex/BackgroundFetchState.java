/*
 * Flags that BackgroundFetch.run reads before each round.
 */
package norterex;

public abstract interface BackgroundFetchState
{
  public abstract boolean isAutoFetchEnabled();

  public abstract boolean isPaused();

  public abstract boolean isOnline();
}
