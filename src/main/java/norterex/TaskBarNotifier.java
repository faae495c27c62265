/*
 * TrayNotifier that holds the task-bar item chosen by TrayFactory on task-bar platforms; neither
 * method touches that item.
 */
package norterex;

import org.eclipse.swt.widgets.TaskItem;
import org.jetbrains.annotations.NotNull;

class TaskBarNotifier implements TrayNotifier {
    final TaskItem taskItem;

    TaskBarNotifier(final TaskItem taskItem) {
        this.taskItem = taskItem;
    }

    @Override
    public void setClickAction(@NotNull final Runnable runnable) {
    }

    @Override
    public void setTooltip(final String toolTipText) {
    }
}
