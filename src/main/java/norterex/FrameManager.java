/*
 * Keeps the open application frames and notifies each listener synchronously after a frame is
 * added or removed. Both lists are copy-on-write, so they can be iterated while a listener or
 * another thread changes them.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

// the open application frames; listeners hear of frames being added and removed
public final class FrameManager {

    private final List<AppFrame> frames = new CopyOnWriteArrayList<>();
    private final List<FrameListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull FrameListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull FrameListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adding the same frame twice lists it twice and notifies the listeners twice.
     */
    public void addFrame(@NotNull AppFrame frame) {
        frames.add(frame);
        for (FrameListener listener : listeners) {
            listener.frameAdded(frame);
        }
    }

    public void removeFrame(@NotNull AppFrame frame) {
        // Listeners hear of a removal only when the frame was actually listed.
        if (frames.remove(frame)) {
            for (FrameListener listener : listeners) {
                listener.frameRemoved(frame);
            }
        }
    }

    @NotNull
    public List<AppFrame> getFrames() {
        // The live list, not a copy; its iterators work on a snapshot.
        return frames;
    }
}
