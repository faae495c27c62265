/*
 * Read-only view of a push: per-ref statuses, rejected refs, messages and the remote name.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PushResult {
    Map getRefStatuses();
    Set getRejectedRefs();
    List getMessages();
    String getRemoteName();
}
