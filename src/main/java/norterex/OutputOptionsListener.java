/*
 * Link handler for the Output tree that catches links naming their own command output: activating
 * one opens that output's details, and such links get no context-menu entries. All other links
 * fall through to the base LinkHandler.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OutputOptionsListener
extends LinkHandler
{

    final OutputPanel panel;

    OutputOptionsListener(OutputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void linkActivated(@NotNull String key, Object element) {
        CommandOutput commandOutput = this.findCommand(key, element);
        if (commandOutput != null) {
            commandOutput.showDetails();
        } else {
            super.linkActivated(key, element);
        }
    }

    @Override
    public String getToolTip(@NotNull String key) {
        // This handler does not support tooltips, so every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void fillContextMenu(@NotNull String key, Object element, @NotNull Menu2 menu, @NotNull Control widget) {
        CommandOutput commandOutput = this.findCommand(key, element);
        if (commandOutput != null) {
            return;
        }
        super.fillContextMenu(key, element, menu, widget);
    }

    @Nullable
    private CommandOutput findCommand(String key, Object element) {
        if (element instanceof CommandOutput) {
            CommandOutput commandOutput = (CommandOutput)element;
            String commandName = commandOutput.getName();
            if (Objects.equals(commandName, key)) {
                return commandOutput;
            }
        }
        return null;
    }
}
