/*
 * Opens a compare of two files, either in an external tool or in a built-in window. showCompare
 * asks the settings for the primary mode's command: with one, runTool builds the tool's argument
 * list through splitWords and runs it on a background thread. Without one, it reads both files
 * into a LineDiff and shows the result in a new SWT shell with an inline help view above a
 * read-only text. onSaved is only used by the external tool path.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens compares in the File Compare tool of the Compare preferences (its command, where {@code ${leftFile}} and
 * {@code ${rightFile}} stand for the files, else they are appended), or without one in a built-in read-only compare window.
 */
public final class CompareWindows implements Repository3 {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.compare");
    private final CompareSettings settings;
    private final ViewSettings viewSettings;
    private final ChangeListeners inlineHelp;

    public CompareWindows(@NotNull CompareSettings settings, @NotNull ViewSettings viewSettings, @NotNull ChangeListeners inlineHelp) {
        this.settings = settings;
        this.viewSettings = viewSettings;
        this.inlineHelp = inlineHelp;
    }

    @Override
    public void showCompare(@NotNull Path left, @NotNull String leftTitle, @NotNull Path right, @NotNull String rightTitle,
                            @Nullable Runnable onSaved, @NotNull UiContext context) {
        // A null command selects the built-in window; any other value is run as a tool.
        String command = settings.getCommand(CompareModes.PRIMARY);
        if (command != null) {
            runTool(command, left, right, onSaved, context);
            return;
        }
        LineDiff diff;
        try {
            // Both files are read through stream suppliers; a read failure or a
            // CancellationChecker ends with an error dialog and no window.
            diff = LineDiff.compare(new LineContents(), new LineContents(), () -> Files.newInputStream(left), () -> Files.newInputStream(right),
                                    null, null, null, false, CancelFlag.NONE);
        }
        catch (IOException | CancellationChecker e) {
            MessageBox.showError("dgCompareFailed", "Compare", "Could not read the files to compare: " + e.getMessage(), null, false, context);
            return;
        }
        // The window is a child of the context's shell when there is one, else a top-level shell
        // on the default display.
        Shell shell = context.getShell() != null ? new Shell(context.getShell(), SWT.SHELL_TRIM) : new Shell(Display.getDefault(), SWT.SHELL_TRIM);
        shell.setText(leftTitle + " \u2194 " + rightTitle);
        shell.setLayout(new GridLayout());
        InlineHelp.createView(shell, "compareView", "Lines only in the left file are marked '-', lines only in the right file '+'.", viewSettings, inlineHelp)
                  .getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        StyledText text = new StyledText(shell, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        DiffController.showDiff(text, diff);
        shell.setSize(800, 600);
        shell.open();
    }

    // runs the tool in the background; once it exits, the (possibly edited) right file is reported saved
    private static void runTool(@NotNull String command, @NotNull Path left, @NotNull Path right, @Nullable Runnable onSaved, @NotNull UiContext context) {
        List<String> words = splitWords(command);
        // Paths are appended only when neither placeholder appears, e.g. "meld" becomes [meld,
        // left, right]; if only one placeholder appears, the other path is not passed at all.
        if (!command.contains("${leftFile}") && !command.contains("${rightFile}")) {
            words.add(left.toString());
            words.add(right.toString());
        }
        // Placeholders are replaced after splitting, so a path containing spaces stays a single
        // argument.
        words.replaceAll(word -> word.replace("${leftFile}", left.toString()).replace("${rightFile}", right.toString()));
        Thread thread = new Thread(() -> {
            try {
                LOG.info("compare: " + words);
                // Output is merged and discarded so the tool cannot block on a full pipe; waitFor
                // holds this thread until exit, and onSaved then runs here, not on the UI thread,
                // whatever the exit code.
                new ProcessBuilder(words).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
                if (onSaved != null) {
                    onSaved.run();
                }
            }
            catch (IOException e) {
                // The dialog is posted to the UI thread; words always has a first element because
                // splitWords never returns an empty list.
                Display.getDefault().asyncExec(() -> MessageBox.showError("dgCompareFailed", "Compare", "Could not start the compare tool '" + words.get(0) + "': " + e.getMessage(), null, false, context));
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag; onSaved is not run.
                Thread.currentThread().interrupt();
            }
        }, "norterex-compare-tool");
        // A daemon thread does not keep the application alive while a tool is still open.
        thread.setDaemon(true);
        thread.start();
    }

    // splits the command at whitespace, keeping double-quoted parts together as one word
    private static List<String> splitWords(@NotNull String command) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean inWord = false;
        // Quotes are dropped but still start a word, so "\"a b\" -x" gives [a b, -x] and "\"\""
        // gives one empty word.
        for (char c : command.trim().toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inWord = true;
            }
            else if (Character.isWhitespace(c) && !quoted) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            }
            else {
                word.append(c);
                inWord = true;
            }
        }
        // A blank command yields a single empty word.
        if (inWord || words.isEmpty()) {
            words.add(word.toString());
        }
        return words;
    }
}
