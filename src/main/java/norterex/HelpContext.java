package norterex;

import org.jetbrains.annotations.NotNull;

/** Shows the help page of a topic (e.g. "git.stashRename"), for the help buttons of dialogs. */
public interface HelpContext {
    void showHelp(@NotNull String topic);
}
