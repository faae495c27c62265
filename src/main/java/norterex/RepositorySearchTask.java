/*
 * Searches a chosen directory recursively for repositories under a progress dialog, then refreshes
 * the owning panel and reports when nothing was found.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Action that searches the chosen directory recursively for repositories.
 */
class RepositorySearchTask extends ActionBase {

	final SearchPanel owner;

	RepositorySearchTask( SearchPanel owner, String name ) {
		super(name);
		this.owner = owner;
	}

	@Override
    protected boolean isEnabledNow () {
		// Enabled only while a directory is chosen and the finder is idle, which prevents
		// overlapping searches.
		return owner.directoryInput.getDirectory() != null && !owner.finder.isRunning();
	}

	@Override
    protected void perform () {
		UiContext uiContext = owner.getUiContext();
		try {
			final Path directory = owner.directoryInput.getDirectory();
			// Returns silently if no directory is set, but a path that is not a directory raises
			// an error dialog.
			if (directory == null) return;

			if (Files.isDirectory(directory) == false) {
				throw new MissingFileException(
						owner.directoryInput.getLabel(),
						"sgRepositoriesSearchNoDirectory", "Please specify the directory where to search for repositories.",
						"The specified repository will be scanned recursively.");
			}

			owner.setStatus(null);

			ProgressDialogs.runWithProgress(
					(Progress sub, DialogProgress progress) -> {
						// Both flags are reset before each search, and the finder sets them during
						// the search; they are read after it returns.
						owner.foundExisting = false;
						owner.foundRepositories = false;
						progress.setIndeterminate(true);
						owner.finder.search(directory, sub, progress);
						// The search result decides which callback is returned; each refreshes the
						// panel and only the empty case sets a status.
						if (owner.foundRepositories) {
							return (DialogProgress p) -> owner.refresh();
						} else {
							return (DialogProgress p) -> {
								owner.refresh();
								StringBuilder message = new StringBuilder();
								message.append("No ");
								// With foundExisting false the text reads "No new repositories
								// have been found below '<dir>'.", and otherwise "No repositories
								// ...".
								if (!owner.foundExisting) message.append("new ");
								message.append("repositories have been found below '");
								message.append(PathAliases.displayName(directory));
								message.append("'.");
								owner.setStatus(message.toString());
							};
						}
					},
					owner.parent,
					"Searching Repositories", true, false, uiContext);
		} catch (MissingFileException err) {
			ErrorDialogs.show(err, uiContext);
		}
	}

}
