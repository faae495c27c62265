/*
 * Checks the Git executable before a command runs, behind a shared BoolFlag. When validation
 * fails, it shows the error if a UiContext is present. It then schedules opening the executable
 * preferences page, followed by update(true) on the flag, and throws AuthException to stop the
 * command.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.Nullable;

import norterex.AuthException;
import norterex.BoolFlag;
import norterex.CommandExecutor2;
import norterex.ExceptionDialogs;
import norterex.GitException2;
import norterex.GitExecutableValidator;
import norterex.ImageLoader;
import norterex.PreferencesOpener;
import norterex.PreferencesPage;
import norterex.RepoLocator;
import norterex.UiContext;

final class GitCommandExecutor implements CommandExecutor2 {

    private final BoolFlag pending;
    private final PreferencesOpener page;
    private final UiContext uiContext;

	public GitCommandExecutor(BoolFlag pending, PreferencesOpener page, @Nullable UiContext uiContext) {
        this.pending = pending;
        this.page = page;
        this.uiContext = uiContext;
	}

	@Override
	public void executeCommand(RepoLocator repoLocator) throws AuthException {
		// Validation runs only when update(false) returns true; otherwise the command proceeds
		// without a check.
		if (!pending.update(false)) {
			return;
		}
		try {
			GitExecutableValidator.validate(repoLocator, uiContext);
		} catch (GitException2 e) {
            if (uiContext != null) {
                ExceptionDialogs.showException(e, true, uiContext);
            }
            // Deferred through ImageLoader.runLater. The preferences page opens after this call
            // has thrown, and the flag update follows in the same task even when there is no
            // UiContext.
            ImageLoader.runLater(new Runnable() {
				@Override
				public void run() {
                    if (uiContext != null) {
                        page.show(PreferencesPage.EXECUTABLE, uiContext);
                    }
					pending.update(true);
				}
			});
			// Thrown whether or not a dialog was shown, so the caller always sees the failure.
			throw new AuthException();
		}
	}
}
