/*
 * Timer callback for LogFilesUpdater. When it fires, it clears the pending mark, stamps
 * lastRunTime and asks the listener to show pending state.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class DelayedUpdate
  extends DelayedAction
{
  final LogFilesListener listener;
  final LogFilesUpdater owner;

  DelayedUpdate( LogFilesUpdater owner, int ms, boolean repeat, Widget element, LogFilesListener listener )
  {
    super(ms, repeat, element);
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  protected void fire()
  {
    // Skips when pendingRequest is 0 or older than latestRequest, for example 3 below 4.
    if (owner.pendingRequest < owner.latestRequest) {
      return;
    }

    owner.pendingRequest = 0;
    owner.lastRunTime = System.currentTimeMillis();
    listener.showPending();
  }
}
