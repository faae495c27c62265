/*
 * Builds the Tasks preference panel: a line editor for the tasks and a read-only combo choosing
 * the task selected first. load copies the stored tasks into the editor and fills the combo with a
 * blank entry followed by each task's name. store writes the edited lines back and keeps the
 * chosen default only if it names one of those lines. createPanel must run before load or store,
 * because both use its widgets.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.GlobalSettings;

// the Tasks page of the preferences: the tasks "Run Task" offers ("name = command line") and the one it selects first
public final class TaskPage implements PreferencesPage {

    private final TaskSelector taskSelector;
    private final ExecutionPlanStore planStore;
    private LineListEditor editor;
    private Combo defaultCombo;

    public TaskPage(@NotNull TaskSelector taskSelector, @NotNull ExecutionPlanStore planStore, @NotNull UiContext uiContext) {
        this.taskSelector = taskSelector;
        this.planStore = planStore;
    }

    @Override
    public String getTitle() {
        return "Tasks";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        editor = new LineListEditor("Tasks, one a line as 'name = command line':", 400, parent);
        ControlFactory.createLabel("Selected first:", null, editor.getPanel());
        defaultCombo = new Combo(editor.getPanel(), SWT.READ_ONLY);
        defaultCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return editor.getPanel();
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
    }

    public void load(@NotNull GlobalSettings settings) {
        List<String> tasks = planStore.getTasks();
        editor.setLines(tasks);
        // Index 0 is the blank entry, meaning no default task.
        defaultCombo.add("");
        for (String task : tasks) {
            defaultCombo.add(nameOf(task));
        }
        String selected = taskSelector.getDefaultTask();
        // Without a saved default, or when that name isn't in the list (indexOf gives -1),
        // Math.max picks index 0, the blank entry.
        defaultCombo.select(Math.max(0, selected != null ? defaultCombo.indexOf(selected) : 0));
    }

    public void store(@NotNull GlobalSettings settings) {
        List<String> tasks = editor.getLines();
        planStore.setTasks(tasks);
        // The combo still holds the names from load, not the edited lines, so a default whose task
        // was deleted in the editor isn't recognized below.
        String selected = defaultCombo.getText();
        boolean known = false;
        for (String task : tasks) {
            // Compares against the names of the edited lines; "build = make" yields "build".
            known |= nameOf(task).equals(selected);
        }
        taskSelector.setDefaultTask(known ? selected : null);
    }

    @NotNull
    private static String nameOf(@NotNull String task) {
        int index = task.indexOf('=');
        // A line without '=' is its own name, trimmed.
        return (index >= 0 ? task.substring(0, index) : task).trim();
    }
}
