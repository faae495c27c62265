/*
 * Chains the confirmation steps that come before a push and reports the result through a
 * PushCallback. forSinglePush creates an instance that holds a ResolvePlan only when the map has
 * exactly one repository with a non-empty branch list. runWithConfirmation resolves that plan and
 * passes its outcome through an optional recursive-property dialog. Next comes confirmBeforePush,
 * which may show an overwrite or force-push dialog and then a dialog for additional required
 * branches. Each step receives the rest of the chain as a Runnable, and the dialog steps give that
 * remainder to show inside a task object instead of calling it directly.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushConfirmations {
    /**
     * Picks the default button of the two force-push ConfirmDialogs; it is read each time
     * confirmOverwrite reaches them.
     */
    private static final BooleanProp delayOnForceDialogProp = new @QPropDescB(key = "push.delayOnForceDialog", def = false, needsRestart = false,
            desc = "If `true`, delay the forced-push confirmation dialog.") DelayOnForceDialogProp(); // NON-NLS

    private final GitFlowContext singleRepo;
    private final ResolvePlan resolvePlan;
    private final PushPreferences pushState;

    public static PushConfirmations forSinglePush(@NotNull Map branchesBySource,
                                                  boolean resolving,
                                                  @NotNull ClientEnvironmentFactory context,
                                                  @NotNull PushPreferences pushState,
                                                  @NotNull TaskRunner executor) {
        // Any map size other than one, an empty map included, gives an instance without a
        // repository or plan, and its runWithConfirmation answers at once.
        if (branchesBySource.size() != 1) {
            return new PushConfirmations(null, null, pushState);
        }
        Iterator iterator = branchesBySource.keySet().iterator();
        GitFlowContext singleRepo = (GitFlowContext) iterator.next();
        Object branches = branchesBySource.get(singleRepo);
        // The value for the single repository is cast to List; a null or empty list also gives the
        // plan-less instance.
        if (branches == null || ((List) branches).isEmpty()) {
            return new PushConfirmations(null, null, pushState);
        }
        ResolvePlan resolvePlan = ResolvePlan.create((List) branches, resolving, singleRepo, context, executor);
        return new PushConfirmations(singleRepo, resolvePlan, pushState);
    }

    public static void notifyRemoteBranches(@NotNull ConfirmOutcome outcome,
                                            @NotNull RemoteBranchNotifier notifier) {
        Set branches = outcome.getRemoteBranches();
        // A null branch set notifies nothing; otherwise each branch goes to the notifier in the
        // set's iteration order.
        if (branches != null) {
            for (Iterator it = branches.iterator(); it.hasNext(); ) {
                BranchName branch = (BranchName) it.next();
                notifier.notifyBranch(branch);
            }
        }
    }

    private PushConfirmations(@Nullable GitFlowContext singleRepo,
                              @Nullable ResolvePlan resolvePlan,
                              @NotNull PushPreferences pushState) {
        this.singleRepo = singleRepo;
        this.resolvePlan = resolvePlan;
        this.pushState = pushState;
    }

    public void runWithConfirmation(final boolean allowRecursive,
                                    final boolean allowResolveTasks,
                                    @NotNull final PushCallback callback,
                                    @NotNull final UiContext uiContext) {
        // Without a plan, no dialog is shown and the callback gets an outcome built from three
        // false flags, an empty branch set and two nulls.
        if (singleRepo == null || resolvePlan == null) {
            callback.run(new ConfirmOutcome(false, false, false,
                    Collections.emptySet(), null, null));
            return;
        }

        resolvePlan.resolve(uiContext, new Consumer<ConfirmOutcome>() {
            public void accept(ConfirmOutcome outcome) {
                // When resolve tasks are allowed, a recursive outcome is rebuilt with flags true,
                // false, true, keeping its branches, recursive path and pattern.
                if (allowResolveTasks && outcome.isRecursive()) {
                    outcome = new ConfirmOutcome(true, false, true,
                            outcome.getRemoteBranches(), outcome.getRecursivePath(), outcome.getPattern());
                }
                final ConfirmOutcome updatedOutcome = outcome;
                // allowRecursive becomes confirmBeforePush's first flag and the repository's
                // remote-overwrite setting its second, passed on through confirmRecursiveProperty.
                confirmRecursiveProperty(outcome, allowRecursive, singleRepo.isRemoteOverwrite(),
                        pushState, uiContext, new Runnable() {
                            public void run() {
                                callback.run(updatedOutcome);
                            }
                        });
            }
        });
    }

    private static void confirmRecursiveProperty(@NotNull ConfirmOutcome outcome,
                                                 boolean isDefaultAllowed,
                                                 boolean isOverwriteEnabled,
                                                 @NotNull PushPreferences pushState,
                                                 @NotNull UiContext uiContext,
                                                 final Runnable andThen) {
        boolean replaced = outcome.isRemoteReplaced();
        boolean hasUndoable = outcome.isMergeRequired();
        Set branches = outcome.getRemoteBranches();
        String recursivePath = outcome.getRecursivePath();
        String pattern = outcome.getPattern();
        // Without a recursive path the property dialog is skipped and the chain goes straight into
        // confirmBeforePush.
        if (recursivePath == null) {
            confirmBeforePush(isDefaultAllowed, isOverwriteEnabled, pushState, uiContext, andThen,
                    replaced, hasUndoable, branches);
            return;
        }

        // A recursive path must come with a pattern; path src with pattern *.txt gives "Your
        // changes to src (pattern '*.txt') will result in ...".
        Check.require(pattern != null);
        StringBuilder message = new StringBuilder();
        message.append("Your changes to ").append(recursivePath)
                .append(" (pattern '").append(pattern).append("') will result in a recursive property addition on all folders."); // NON-NLS
        ConfirmDialog dialog = new ConfirmDialog("sgPushRecursivePropertyModification", PushPreferences.group(),
                "Do you want to push recursive property modifications?", message.toString(), "Push",
                false, uiContext);
        // The dialog is created with hasCancel false and receives a PushConfirmTask with the same
        // arguments, so confirmBeforePush is left to that task instead of running here.
        dialog.show(new PushConfirmTask(isDefaultAllowed, isOverwriteEnabled, pushState, uiContext,
                andThen, replaced, hasUndoable, branches));
    }

    static void confirmBeforePush(boolean showDialog,
                                  boolean localOnly,
                                  PushPreferences pushState,
                                  UiContext uiContext,
                                  Runnable andThen,
                                  boolean replaced,
                                  boolean hasUndoable,
                                  Set branches) {
        // When the first flag is false, the continuation runs at once, which skips both the
        // overwrite and the additional-branch steps.
        if (!showDialog) {
            andThen.run();
        } else {
            // The arguments shift here: localOnly goes in as confirmOverwrite's isDefaultAllowed
            // and replaced as its isOverwriteEnabled; the additional-branches step runs only once
            // the overwrite step hands on.
            confirmOverwrite(localOnly, replaced, hasUndoable, pushState, uiContext, new Runnable() {
                public void run() {
                    confirmAdditionalBranches(branches, uiContext, andThen);
                }
            });
        }
    }

    private static void confirmAdditionalBranches(Set branches,
                                                  UiContext uiContext,
                                                  Runnable andThen) {
        // A null or empty set skips the dialog.
        if (branches == null || branches.isEmpty()) {
            andThen.run();
            return;
        }

        StringBuilder message = new StringBuilder();
        message.append("You are about to push at least one merge commit which requires to also push "); // NON-NLS
        // Singular or plural follows the raw set size, while the names come from
        // BranchName.normalize; two normalized names a and b make the text end in "branches 'a',
        // 'b'."
        if (branches.size() == 1) {
            message.append("branch"); // NON-NLS
        } else {
            message.append("branches"); // NON-NLS
        }
        message.append(" ");
        for (Iterator iterator = BranchName.normalize(branches).iterator(); iterator.hasNext(); ) {
            BranchName branch = (BranchName) iterator.next();
            message.append("'").append(branch.getName()).append("'"); // NON-NLS
            if (iterator.hasNext()) {
                message.append(", "); // NON-NLS
            }
        }
        message.append(".");

        ConfirmDialog dialog = new ConfirmDialog("sgPushAdditionalRequiredBranches", PushPreferences.group(),
                "Do you want to push additional required branches?", message.toString(), "Push",
                true, uiContext);
        dialog.show(new AdditionalBranchesTask(andThen));
    }

    private static void confirmOverwrite(boolean isDefaultAllowed,
                                         boolean isOverwriteEnabled,
                                         boolean hasUndoable,
                                         @NotNull PushPreferences pushState,
                                         @NotNull UiContext uiContext,
                                         final Runnable andThen) {
        // Without the overwrite flag no overwrite confirmation is needed and the chain continues
        // at once.
        if (!isOverwriteEnabled) {
            andThen.run();
            return;
        }
        // If the preferences forbid overwriting, an error naming the preference option is shown
        // and the continuation is not run here, so the chain stops.
        if (!pushState.canOverwrite()) {
            MessageBox.showError("sgPushCantOverwriteRemoteBranch", PushPreferences.group(), "You can't overwrite the remote branch.",
                    "You are about to replace the remote branch, what may cause troubles for other " +
                            "users which are building their work upon that branch. Usually, replacing is not " +
                            "intended, but instead the latest remote branch changes should be incorporated " +
                            "into the local branch, using Merge or Rebase.\n\nIf you anyway want to replace " +
                            "the remote branch and you are aware of the consequences, select option '" +
                            PushPreferences.overwriteOption() + "' in the preferences.", true, uiContext); // NON-NLS
            return;
        }

        ForcePushTask task = new ForcePushTask(andThen);
        // When hasUndoable is true, OverwriteRemoteDialog is used, so confirming needs its
        // checkbox, and the delay property has no effect.
        if (hasUndoable) {
            OverwriteRemoteDialog dialog = new OverwriteRemoteDialog("sgPushOverwriteRemoteBranchConfirm", PushPreferences.group(),
                    "Do you really want to overwrite the remote branch?", "You are about to replace the " +
                    "remote branch, which contains commits that you haven't seen at all. Maybe you want " +
                    "to merge/rebase onto the remote changes before?", "Push", true, uiContext);
            dialog.show(task);
            return;
        }

        boolean isDelayedForce = delayOnForceDialogProp.getValue();
        ConfirmDialog dialog;
        // The first flag picks the wording: false gives the non-fast-forward text under
        // sgPushForced, and true gives the sgPushForcedSvn text.
        if (!isDefaultAllowed) {
            dialog = new ConfirmDialog("sgPushForced", PushPreferences.group(),
                    "Do you want to force-push (replace) the remote branch?", "Pushing to the remote branch " +
                    "is not fast-forward, so the push has to be forced. The commits in the remote branch will " +
                    "be lost.", "Force Push", true, uiContext);
            if (isDelayedForce) {
                // The delay property only changes which button is the default; apart from that,
                // both force-push dialogs behave alike.
                dialog.setDefaultButton(3);
            }
            dialog.show(task);
            return;
        }

        dialog = new ConfirmDialog("sgPushForcedSvn", PushPreferences.group(),
                "Do you want to force-push (replace) the remote branch?", "You are about to replace " +
                "the remote branch. Revisions of that branch might not be (easily) accessible anymore.",
                "Force Push", true, uiContext);
        if (isDelayedForce) {
            dialog.setDefaultButton(3);
        }
        dialog.show(task);
    }
}
