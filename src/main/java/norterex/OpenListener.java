package norterex;

import org.jetbrains.annotations.NotNull;

/** Told when a window opens or closes a repository. */
public interface OpenListener {

    void onOpened(@NotNull OpenedRepo openedRepo);

    void onClosed(@NotNull OpenedRepo openedRepo);
}
