/*
 * Callback that RefreshNotifier uses to refresh everything when an operation stops applying.
 */
package norterex;

public interface Refresher {

   void refreshAll();
}
