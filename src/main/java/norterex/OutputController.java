/*
 * Coordinates the Output view. It owns the list of command outputs, creates the panel that builds
 * the tree view, and adds a new output entry for each command. After a command finishes,
 * showResult chooses between a popup notice, a deferred dialog or nothing. OutputPanel's content
 * creation assigns outputView, outputToolbar and refreshListener, so startCommand, updateToolbar
 * and removeRefreshListener depend on createPanel and that content creation having run first.
 * startCommand does its tree work on the UI thread.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OutputController {

    /**
     * When true (the default), showResult opens nothing while the Output view is visible and only
     * brings failures into focus there; when false, results are always reported by popup or
     * dialog.
     */
    private static final BooleanProp showOnlyIfInvisible = new @QPropDescB(key = "output.showOnlyIfViewInvisible", def = true, needsRestart = false, desc = "If `true` the output error dialog is shown only if the Output view is invisible.") ShowOnlyIfViewInvisibleProp();

    /**
     * Adds a "Clear Output" toolbar action with the clear image and tooltip; the caller supplies
     * the callback.
     */
    public static void addClearAction(@NotNull ActionContext menuFactory, @NotNull ToolBarModel menuProvider, @NotNull ActionCallback action) {
        ActionInfo info = menuProvider.addAction(menuFactory, "Clear Output", action);
        info.setIcon(AbstractImageProvider.getClearImage(), "Clear output pane.");
    }

    /**
     * Shows the short popups for aborted runs, successes and suppressed warnings.
     */
    private final PopupNotifier messages = new PopupNotifier();
    /**
     * Root model of the tree; OutputPanel and OutputChangeListener read it directly.
     */
    final CommandOutputList commandOutputs = new CommandOutputList();
    private final AppContext repository;
    final ChangeEventBus eventBus;
    /**
     * Set by createPanel; showResult checks its visibility.
     */
    private ViewPanel panel;
    /**
     * These three fields are package-private because OutputPanel assigns them while it builds its
     * toolbar and content; they stay null until then.
     */
    Listener2 refreshListener;
    TreeTable outputView;
    ToolBarBuilder outputToolbar;

    public OutputController(AppContext repository, ChangeEventBus eventBus) {
        this.repository = repository;
        this.eventBus = eventBus;
    }

    @NotNull
    public ActionBase getOutputAction() {
        ActionBase action = this.commandOutputs.getClearAction();
        return action;
    }

    /**
     * Each call replaces the stored panel, and later visibility checks use the newest one.
     */
    public ViewPanel createPanel(String id, PanelInstances instances) {
        this.panel = new OutputPanel(this, id, ViewIds.getOutputViewId(), instances);
        return this.panel;
    }

    /**
     * Runs on the UI thread and returns null if the view is already disposed. Otherwise it
     * collapses each earlier output that is not selected, appends a new expanded entry, reveals
     * it, and makes an AutoScroller follow it. It returns a session bound to that entry, the view,
     * the scroller and this controller.
     */
    @Nullable
    public CommandOutputTarget startCommand(@NotNull CommandSpec cp) {
        return (CommandOutputTarget) AppServices.runInUiThread(() -> {
            if (this.outputView.isDisposed()) {
                return null;
            }
            this.outputView.setRootExpanded(this.commandOutputs, true);
            // Selected outputs stay expanded, so adding a new command does not collapse what the
            // user is looking at.
            final Set toKeep = CollectionUtil.toSet(this.outputView.getSelectedNodes());
            for (final CommandOutput command : (List<CommandOutput>) this.commandOutputs.getOutputs()) {
                if (toKeep.contains(command)) continue;
                this.outputView.setExpanded(command, false);
            }
            CommandOutput command2 = new CommandOutput(cp, this.outputView, this.eventBus);
            this.commandOutputs.add(command2);
            this.outputView.setExpanded(command2, true);
            this.outputView.reveal(command2);
            AutoScroller commandHandler = new AutoScroller(this.outputView, false);
            commandHandler.follow(command2);
            return new CommandOutputSession(command2, cp, this.outputView, commandHandler, this);
        }, this.outputView);
    }

    public void updateToolbar(ToolBarModel toolBar, UpdateState state) {
        this.outputToolbar.update(toolBar, state);
    }

    public void clearOutputs() {
        this.commandOutputs.clear();
    }

    /**
     * Returns null when the command has no result yet, when the visibility preference handles it,
     * when the command is quiet, or when only a popup is shown. Otherwise it returns a
     * DeferredDialog for the caller to open.
     */
    @Nullable
    public DeferredDialog showResult(@Nullable GitException2 exception, CommandOutput command, CommandOutputSession commandOutput, TreeTable progressMonitor, CommandSpec cp) {
        if (command.getResult() == null) {
            return null;
        }
        OutputMessageRules templates = cp.getMessageRules();
        Set keys = command.getMessageKeys();
        boolean hasOutput = command.hasOutput();
        boolean failed = command.isFailed();
        boolean aborted = command.isAborted();
        // An output-less command gets a synthetic key so it can still be suppressed; for example,
        // rules with id "pull" add "output.pull.<unknown>" to the command's own key set.
        if (!hasOutput && templates != null) {
            keys.add(templates.getOutputKey() + ".<unknown>");
        }
        // With the view visible, errors or failure bring the panel forward and expand the command,
        // selecting it only if the tree has a view, while successes stay silent. With the view
        // hidden, outputs are marked unseen and reporting continues below.
        if (OutputController.showOnlyIfInvisible.getValue()) {
            if (this.panel.isVisible()) {
                if (command.hasErrors() || failed) {
                    this.panel.show();
                    progressMonitor.setExpanded(command, true);
                    if (progressMonitor.getView() != null) {
                        progressMonitor.select(command);
                    }
                }
                return null;
            }
            this.commandOutputs.markUnseen();
        }
        // Quiet commands get no popup or dialog, but they still reach the unseen marking above.
        if (cp.isQuiet()) {
            return null;
        }
        //  command completed
        if (exception instanceof AuthException) {
            // An authentication exception is reported only as a warning popup saying the command
            // was aborted, and no dialog is returned.
            this.messages.showWarning("Command " + cp.getName() + " has been aborted.", 5, PopupPosition.TOP_HALF, progressMonitor.getControl().getShell());
        } else {
            String dialogTitle;
            String dialogMessage;
            // Suppression applies only when rules exist and the command did not fail; otherwise
            // suppressions is null, so the message is never suppressed and the dialog gets no
            // checkbox.
            FlagStore suppressions = templates != null && !failed ? templates.getSuppressions() : null;
            boolean suppressMessage = false;
            // The message is suppressed only if every key's flag is set. For example, keys {a, b}
            // with only a flagged gives false, while an empty key set leaves the value true.
            if (suppressions != null) {
                suppressMessage = true;
                for (String key : (Set<String>) keys) {
                    suppressMessage &= suppressions.getFlag(key, false);
                }
            }
            // Success path: if the message is suppressed or the command has no output, only the
            // success message (if any) appears. It is a popup, or an info dialog when the session
            // has output and the command asks for success confirmation.
            if (exception == null && !command.hasErrors() && !aborted) {
                if (suppressMessage || !command.hasOutput()) {
                    String info = cp.getSuccessMessage();
                    if (info != null) {
                        if (commandOutput.hasOutput() && cp.isConfirmSuccess()) {
                            return this.createDialog(BaseDialog.INFO, "Command Succeeded", info, null, false, commandOutput, keys, suppressions);
                        }
                        this.messages.showInfo(info, 2, PopupPosition.TOP_HALF, progressMonitor.getControl().getShell());
                    }
                    return null;
                }
                // A successful command that printed unsuppressed output is reported as producing
                // warnings.
                dialogTitle = "Command Output";
                dialogMessage = "Command " + cp.getName() + " produced warnings.";
            } else {
                dialogTitle = "Command Failed";
                dialogMessage = "Command " + cp.getName() + " failed!";
                // This covers non-failed commands that have errors, were aborted or threw; when
                // all their keys are suppressed, they are reduced to a warning popup.
                if (suppressMessage) {
                    this.messages.showWarning(dialogMessage, 5, PopupPosition.TOP_HALF, progressMonitor.getControl().getShell());
                    return null;
                }
            }
            String message = null;
            String detailText = null;
            boolean detailWrap = false;
            boolean allowSuppression = false;
            // Message, details, wrapping and link presence are taken from the exception when one
            // exists.
            if (exception != null) {
                message = exception.getMessage();
                detailText = exception.getDetails();
                detailWrap = exception.isDetailsWrapped();
                allowSuppression = exception.hasLinks();
            }
            MessageText detail;
            // With details, the exception message replaces the headline and the details appear
            // below it. With only a message, that message becomes the detail. With neither, a
            // generic wrapped hint is shown.
            if (detailText != null) {
                if (message != null) {
                    dialogMessage = message;
                }
                detail = new MessageText(detailText, detailWrap);
            } else if (message != null) {
                detail = new MessageText(message, false);
            } else {
                detail = new MessageText("If in question, please ask your repository administrator.", true);
            }
            return this.createDialog(BaseDialog.ERROR, dialogTitle, dialogMessage, detail, allowSuppression, commandOutput, keys, suppressions);
        }
        return null;
    }

    // the notices after a command (aborted, succeeded, failed but suppressed) go to the window's notification service
    public void setNotifications(@NotNull Notifications notifications) {
        messages.setNotifications(notifications);
    }

    /**
     * Does nothing if no listener was registered, which is the case before the panel content
     * exists.
     */
    public void removeRefreshListener() {
        if (this.refreshListener != null) {
            this.eventBus.getNotifier().removeListener(this.refreshListener);
        }
    }

    /**
     * Builds the dialog lazily: nothing is created until the caller invokes the returned
     * DeferredDialog with a UI context, which then constructs and opens an OutputDialog.
     */
    @NotNull
    private DeferredDialog createDialog(final DialogImage repo, final String title, final String message, @Nullable final MessageText detail, final boolean detailWrap, final CommandOutputSession commandOutput, final Set suppressionKeys, @Nullable final FlagStore suppressions) {
        DeferredDialog ctor = context -> new OutputDialog(repo, title, message, detail, detailWrap, commandOutput, suppressions, suppressionKeys, this.repository, context).open(OpenMode.DEFAULT);
        return ctor;
    }
}
