package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/** The repositories open in views, each with the notifiers to tell when a background task has finished with it. */
public final class RepoRegistry {
    private final Map<Path, List<UpdateNotifier>> notifiers = new ConcurrentHashMap<>();
    private final List<TaskCompletionListener> completionListeners = new CopyOnWriteArrayList<>();

    public void register(@NotNull Path root, @NotNull UpdateNotifier notifier) {
        notifiers.computeIfAbsent(root, r -> new CopyOnWriteArrayList<>()).add(notifier);
    }

    public void unregister(@NotNull Path root, @NotNull UpdateNotifier notifier) {
        List<UpdateNotifier> list = notifiers.get(root);
        if (list != null) {
            list.remove(notifier);
            notifiers.remove(root, List.of());
        }
    }

    public void addCompletionListener(@NotNull TaskCompletionListener listener) {
        completionListeners.add(listener);
    }

    /** A background task on the repository at {@code path} has finished: notifies the views of it and its enclosing repositories. */
    public void taskCompleted(@NotNull Path path) {
        List<UpdateNotifier> toNotify = new ArrayList<>();
        notifiers.forEach((root, list) -> {
            if (path.startsWith(root)) {
                toNotify.addAll(list);
            }
        });
        for (UpdateNotifier notifier : toNotify) {
            notifier.notifyChanged();
        }
        for (TaskCompletionListener listener : completionListeners) {
            listener.taskCompleted();
        }
    }
}
