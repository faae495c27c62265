/*
 * Callback for frames being added to or removed from the open frames.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface FrameListener {
    void frameAdded(@NotNull AppFrame frame);

    void frameRemoved(@NotNull AppFrame frame);
}
