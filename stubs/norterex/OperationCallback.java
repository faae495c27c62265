// Stands in for the svngitkit operation callback: told each message an SVN operation reports.
package norterex;

import org.jetbrains.annotations.NotNull;

public interface OperationCallback {
    OperationCallback NONE = message -> {
    };

    void onMessage(@NotNull String message);
}
