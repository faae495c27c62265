/*
 * Keeps each registered editor paired by index with the page that validates it, and re-runs every
 * check after each registration and after each change of any editor. The listener always receives
 * the result of the latest full pass: the first VetoException thrown, or null once every page
 * accepts.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// re-checks the registered editors whenever one changes and reports the first objection (null: all acceptable)
public final class CheckingEditorRegistry {

    /**
     * editors and pages are parallel lists, and index i of one belongs with index i of the other;
     * only registerCheckingEditor adds to them, always to both together.
     */
    private final List<CheckingEditor> editors = new ArrayList<>();
    private final List<CheckingPage> pages = new ArrayList<>();
    private final Consumer<VetoException> listener;

    public CheckingEditorRegistry(@NotNull Consumer<VetoException> listener) {
        this.listener = listener;
    }

    public void registerCheckingEditor(@NotNull CheckingEditor editor, @NotNull CheckingPage page) {
        editors.add(editor);
        pages.add(page);
        editor.addChangeHandler(changed -> checkAll());
        // Checking right away reports whether the new editor's starting value is acceptable,
        // without waiting for its first change.
        checkAll();
    }

    public boolean checkAll() {
        VetoException veto = findVeto();
        listener.accept(veto);
        return veto == null;
    }

    @Nullable
    private VetoException findVeto() {
        // The loop stops at the first page that throws and asks no later page, so registration
        // order decides which objection is reported.
        for (int i = 0; i < editors.size(); i++) {
            try {
                pages.get(i).checkEditor(editors.get(i));
            }
            catch (VetoException e) {
                return e;
            }
        }
        return null;
    }
}
