/*
 * For a view with a commit selection, create returns a task that collects each selected commit's
 * message and puts them, joined, on the clipboard as plain text. Any other context gets null.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Copy Message: puts the messages of the selected commits (the Log's selection, newest first, a blank line between) on the window's clipboard
public final class CopyMessageAction extends ScopedAction {
    @NotNull
    private final Clipboard clipboard;

    public CopyMessageAction(@NotNull ActionScope scope, @NotNull Clipboard clipboard) {
        super("Copy Message", scope);
        this.clipboard = clipboard;
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        if (!(context instanceof SelectionModel selection) || !selection.hasCommitSelection()) {
            return null;
        }
        return () -> {
            final List<String> messages = new ArrayList<>();
            // Each selected commit is cast to TreeItem and its message is stripped of surrounding
            // whitespace. Commits without a message are skipped rather than adding an empty entry.
            for (Object commit : selection.getCommits(false, false)) {
                final String message = ((TreeItem) commit).getMessage();
                if (message != null) {
                    messages.add(message.strip());
                }
            }
            // With messages "Fix a" and "Add b", the clipboard gets "Fix a\n\nAdd b". With no
            // message, or with a disposed clipboard, the clipboard is left unchanged.
            if (!messages.isEmpty() && !clipboard.isDisposed()) {
                clipboard.setContents(new Object[]{String.join("\n\n", messages)}, new Transfer[]{TextTransfer.getInstance()});
            }
        };
    }
}
