/*
 * Turns each callback from a running command into a line of its CommandOutput and schedules a view
 * refresh on the UI thread. Refreshes are coalesced by a pending flag, so a burst of lines costs
 * one refresh. finish records the result on the calling thread, then refreshes, scrolls and asks
 * the controller for a result dialog on the UI thread.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a running command's link to its node in the output view: lines arrive on any thread, the view follows on the UI thread
public final class CommandOutputSession implements CommandOutputTarget {

    private final CommandOutput command;
    private final CommandSpec spec;
    private final TreeTable view;
    private final AutoScroller scroller;
    private final OutputController controller;
    /**
     * True while a refresh is queued and not yet started.
     */
    private final AtomicBoolean refreshPending = new AtomicBoolean();

    public CommandOutputSession(@NotNull CommandOutput command, @NotNull CommandSpec spec, @NotNull TreeTable view, @NotNull AutoScroller scroller, @NotNull OutputController controller) {
        this.command = command;
        this.spec = spec;
        this.view = view;
        this.scroller = scroller;
        this.controller = controller;
    }

    @Override
    public void showExecutedCommand(@Nullable Path workingPath, @NotNull List args) {
        // The arguments become one line joined by single spaces.
        List<String> words = new ArrayList<>();
        for (Object arg : args) {
            words.add(String.valueOf(arg));
        }
        command.addLine(String.join(" ", words), CommandOutput.Line.INFO);
        changed();
    }

    @Override
    public void onInfo(@NotNull String message) {
        command.addLine(message, CommandOutput.Line.INFO);
        changed();
    }

    @Override
    public void onOutput(@NotNull String output) {
        command.addLine(output, CommandOutput.Line.OUTPUT);
        changed();
    }

    @Override
    public void onError(@NotNull String message) {
        // A stderr line starting with a progress prefix replaces the previous progress line
        // instead of adding one.
        for (String prefix : spec.getProgressPrefixes()) {
            if (message.startsWith(prefix)) {
                command.setProgress(message);
                changed();
                return;
            }
        }
        command.addLine(message, CommandOutput.Line.ERROR);
        changed();
    }

    @Override
    public void onDone() {
        command.addLine("The command stopped; resolve the conflicts and continue.", CommandOutput.Line.INFO);
        changed();
    }

    @Override
    @Nullable
    public DeferredDialog finish(@Nullable GitException2 exception, boolean aborted) {
        command.finish(exception, aborted);
        // Returns null when the view is already disposed, else the controller's dialog.
        return AppServices.runInUiThread(() -> {
            if (view.isDisposed()) {
                return null;
            }
            command.refresh();
            scroller.update();
            return controller.showResult(exception, command, this, view, spec);
        });
    }

    public boolean hasOutput() {
        return command.hasOutput();
    }

    // the command's lines into the text, errors in red
    public void copyOutputTo(@NotNull StyledText text) {
        StringBuilder content = new StringBuilder();
        List<StyleRange> styles = new ArrayList<>();
        for (CommandOutput.Line line : command.getLines()) {
            if (line.isError()) {
                // The range starts at the text length before this line and covers the line without
                // its newline.
                styles.add(new StyleRange(content.length(), line.getText().length(), text.getDisplay().getSystemColor(SWT.COLOR_RED), null));
            }
            content.append(line.getText()).append('\n');
        }
        text.setText(content.toString());
        text.setStyleRanges(styles.toArray(new StyleRange[0]));
    }

    private void changed() {
        // Only the first change schedules a run; the flag is cleared before the refresh, so lines
        // arriving during it schedule another, and each refresh reads all lines, so none are
        // missed.
        if (refreshPending.compareAndSet(false, true)) {
            AppServices.runInView(() -> {
                refreshPending.set(false);
                command.refresh();
                scroller.update();
            }, view.getControl());
        }
    }
}
