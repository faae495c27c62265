package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// one git command in the output view: its lines (command line, output, messages) and, once finished, its result
public final class CommandOutput {

    public enum Result {
        SUCCEEDED, FAILED, ABORTED
    }

    // one line of a command's output
    public static final class Line {
        public static final int OUTPUT = 0;
        public static final int INFO = 1;
        public static final int ERROR = 2;

        private final String text;
        private final int kind;

        Line(@NotNull String text, int kind) {
            this.text = text;
            this.kind = kind;
        }

        @NotNull
        public String getText() {
            return text;
        }

        public boolean isError() {
            return kind == ERROR;
        }
    }

    private final CommandSpec spec;
    private final TreeTable view;
    private final List<Line> lines = new ArrayList<>();
    @Nullable
    private Line progress;
    @Nullable
    private Result result;
    private boolean unseen;

    // the repository events reach the node through OutputChangeListener, which refreshes it
    public CommandOutput(@NotNull CommandSpec spec, @NotNull TreeTable view, @NotNull ChangeEventBus events) {
        this.spec = spec;
        this.view = view;
    }

    @NotNull
    public String getName() {
        return spec.getName();
    }

    // the last progress line stays as the step's final state
    public synchronized void addLine(@NotNull String text, int kind) {
        progress = null;
        lines.add(new Line(text, kind));
    }

    // a progress line ("Receiving objects: 45%") replaces the previous one of the same step
    public synchronized void setProgress(@NotNull String text) {
        if (progress != null) {
            lines.remove(progress);
        }
        progress = new Line(text, Line.INFO);
        lines.add(progress);
    }

    @NotNull
    public synchronized List<Line> getLines() {
        return new ArrayList<>(lines);
    }

    public synchronized void finish(@Nullable GitException2 exception, boolean aborted) {
        if (exception != null && exception.getMessage() != null) {
            addLine(exception.getMessage(), Line.ERROR);
        }
        result = aborted ? Result.ABORTED : exception != null ? Result.FAILED : Result.SUCCEEDED;
    }

    // null while the command runs
    @Nullable
    public synchronized Result getResult() {
        return result;
    }

    public synchronized boolean isFailed() {
        return result == Result.FAILED;
    }

    public synchronized boolean isAborted() {
        return result == Result.ABORTED;
    }

    public synchronized boolean hasOutput() {
        return !lines.isEmpty();
    }

    // git's fatal:/error: lines that are not mere hints of the command's message rules (git writes also progress and "From …" to stderr)
    public synchronized boolean hasErrors() {
        OutputMessageRules rules = spec.getMessageRules();
        for (Line line : lines) {
            if (line.isError() && line != progress && (line.getText().startsWith("fatal:") || line.getText().startsWith("error:"))) {
                ConfirmActionPair match = rules != null ? rules.match(line.getText()) : null;
                if (match == null || !Boolean.TRUE.equals(match.second)) {
                    return true;
                }
            }
        }
        return false;
    }

    // the keys under which the command's messages can be suppressed: the matched rule, else the line without its commit ids
    // and counts, which change from run to run ("a1b2c3d..e4f5a6b  main -> origin/main", "Enumerating objects: 4")
    @NotNull
    public synchronized Set getMessageKeys() {
        Set keys = new LinkedHashSet();
        OutputMessageRules rules = spec.getMessageRules();
        if (rules == null) {
            return keys;
        }
        for (Line line : lines) {
            if (line.isError() && line != progress) {
                ConfirmActionPair match = rules.match(line.getText());
                keys.add(rules.getOutputKey() + "." + (match != null ? match.first : line.getText().replaceAll("\\b[0-9a-f]{7,40}\\b|\\d+", "#")));
            }
        }
        return keys;
    }

    public synchronized boolean isUnseen() {
        return unseen;
    }

    public synchronized void setUnseen(boolean unseen) {
        this.unseen = unseen;
    }

    // on the UI thread
    public void refresh() {
        view.refresh(this);
    }

    // the command's lines expanded and in view
    public void showDetails() {
        setUnseen(false);
        refresh();
        view.setExpanded(this, true);
        view.reveal(this);
        view.select(this);
    }

    @NotNull
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (Line line : getLines()) {
            text.append(line.getText()).append('\n');
        }
        return text.toString();
    }
}
