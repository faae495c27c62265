/*
 * Callback that is handed the editor whose value changed, once registered through
 * CheckingEditor.addChangeHandler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChangeHandler {
    void editorChanged(@NotNull CheckingEditor editor);
}
