/*
 * Gates a commit behind user checks and hands it to a runner. commit wraps the request in a
 * CommitTask and queues it on commitRunner; that task later calls back into checkUserConfig before
 * the real CommitOperation is queued on the same runner. The package-visible fields are read by
 * CommitTask, CancelCommitAction and the stage-all dialog. confirmDetachedHead is a separate
 * static guard that callers can run before committing.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitController {
  private final CommitContext commitContext;
  final AbortResultMarker commitRunner;
  final AmendSupport amendSupport;
  final ActionContext uiContext;
  /**
   * Run by CancelCommitAction when the missing-name error dialog completes, in place of the
   * success callback.
   */
  final Runnable onCancel;

  /**
   * Shared by all controllers and read on each checkUserConfig call, so a changed setting applies
   * to the next commit.
   */
  private static final BooleanProp commitCheckSetting = new CommitValidationProp();

  /**
   * When not detached, onSuccess runs synchronously with no dialog; when detached, it runs only
   * through the dialog's CallbackAction.
   */
  public static void confirmDetachedHead(boolean detached, UiContext uiContext, Runnable onSuccess) {
    if (!detached) {
      onSuccess.run();
      return;
    }

    new ConfirmDialog(
      "sgCommitToDetachedHead",
      Dialogs.defaultOwner(),
      "Do you want to commit to a detached HEAD?",
      "The repository HEAD currently does not point to a branch, but directly refers to a commit (SHA). When committing, the newly created commit will only be reachable by its SHA and hence may get lost easily.\n\nInstead of committing now, you should first create a branch for your current HEAD and commit afterwards.",
      "Commit Anyway",
      true,
      uiContext
    ).show(new CallbackAction(onSuccess));
  }

  public CommitController(@NotNull CommitContext context, @NotNull AbortResultMarker awc, @NotNull AmendSupport amendSupport, @Nullable ActionContext uiContext, @NotNull Runnable onCancel) {
    this.commitContext = context;
    this.commitRunner = awc;
    this.amendSupport = amendSupport;
    this.uiContext = uiContext;
    this.onCancel = onCancel;
  }

  public void commit(@NotNull RepoKey repositoryKey, @NotNull CommitOptions commitOptions, boolean amend, boolean enforceSimple, boolean signOff, boolean noVerify, @NotNull Runnable onSuccess) {
    AppServices.ensureStarted();

    // The task only inspects the repository and chooses which dialogs to show; the commit itself
    // is queued later as a CommitOperation.
    commitRunner.run(new CommitTask(this, repositoryKey, amend, commitOptions, enforceSimple, signOff, noVerify, onSuccess));
  }

  public void checkUserConfig(UserConfig config, UiContext uiContext, Runnable onSuccess) {
    AppServices.ensureStarted();

    // The checks run in a fixed order: the setting turned off skips everything, a missing name
    // stops the commit, a present email proceeds, and only a missing email with a name set asks
    // whether to continue.
    if (!commitCheckSetting.getValue()) {
      onSuccess.run();
      return;
    }

    final String openLabel = "Open Repository Settings";

    if (config.get(ConfigKeys.USER_NAME) == null) {
      // A missing name is a hard stop: onSuccess is never run on this path, and the dialog's
      // callback runs onCancel instead.
      new ConfirmDialog(
        BaseDialog.ERROR,
        "sgCommitNameNotConfigured",
        "Commit",
        "Can't commit because your name is not configured.",
        "You can configure the user name and email in the repository settings.",
        openLabel,
        ButtonLabels.defaultLabel(),
        true,
        uiContext
      ).show(new CancelCommitAction(this));
      return;
    }

    if (config.get(ConfigKeys.USER_EMAIL) != null) {
      onSuccess.run();
      return;
    }

    new ConfirmDialog2(
      "sgCommitEmailNotConfigured",
      "Commit",
      "Your email address is not configured.",
      "Git allows to commit without email address, but it is recommended. You can configure the email in the repository settings.",
      openLabel,
      "Continue Without Email-Address",
      true,
      false,
      uiContext
    ).show(new ContinueWithoutEmailAction(this, onSuccess));
  }

  @Nullable
  public ActionContext getUiContext() {
    return this.uiContext;
  }

  @NotNull
  public CommitContext getCommitContext() {
    return this.commitContext;
  }
}
