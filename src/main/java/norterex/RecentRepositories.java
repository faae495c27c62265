/*
 * Remembers repository history. The last cloned and last opened repository paths and the SVN
 * standard-layout flag live in ViewSettings under fixed keys. Recently cloned URLs are kept in a
 * StringHistory loaded from, and saved to, the lastClonedUrls key.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecentRepositories implements CloneHistory {
	private final StringHistory urlHistory = new StringHistory();

	private final ViewSettings viewSettings;
	private final SettingsStore appSettings;

	public RecentRepositories(final ViewSettings viewSettings, final SettingsStore appSettings) {
		this.viewSettings = viewSettings;
		this.appSettings = appSettings;

		// The URL history is loaded once here, from both settings objects; getLastClonedUrls
		// returns its entries.
		urlHistory.load("lastClonedUrls", viewSettings, appSettings);
	}

	@Override
	@Nullable
	public Path getLastClonedRepositoryPath() {
		return readPath("lastClonedRepositoryPath");
	}

	@Override
	public void setLastClonedRepositoryPath(@NotNull final Path lastClonedRepositoryPath) {
		writePath("lastClonedRepositoryPath", lastClonedRepositoryPath);
	}

	@Override
	@Nullable
	public Path getLastRepositoryPath() {
		return readPath("lastRepositoryPath");
	}

	@Override
	public void setLastRepositoryPath(@NotNull final Path lastRepositoryPath) {
		writePath("lastRepositoryPath", lastRepositoryPath);
	}

	@Override
	public List getLastClonedUrls() {
		return urlHistory.getEntries();
	}

	@Override
	public boolean isLastSvnUseStandardLayout() {
		return viewSettings.getBoolean("lastSvnUseStandardLayout", true);
	}

	@Override
	public void setLastSvnUseStandardLayout(final boolean lastSvnUseStandardLayout) {
		viewSettings.setBoolean("lastSvnUseStandardLayout", lastSvnUseStandardLayout);
	}

	public void addClonedUrl(@NotNull final String url) {
		// Passes 10 to StringHistory.add, then saves at once to appSettings only, so no separate
		// save call is needed.
		urlHistory.add(url, 10);
		urlHistory.save("lastClonedUrls", appSettings);
	}

	@Nullable
	private Path readPath(final String key) {
		final String currentDirectoryPath;
		// On macOS an unset key falls back to Settings.CURRENT_DIRECTORY. Elsewhere it falls back
		// to null, so an unset key yields a null path.
		if (Platform.isMac()) {
			currentDirectoryPath = Settings.CURRENT_DIRECTORY;
		} else {
			currentDirectoryPath =  null;
		}

		final String lastPath = viewSettings.getString(key, currentDirectoryPath);

		return (lastPath != null) ? PathUtils.toPath(lastPath) : null;
	}

	private void writePath(final String key, @NotNull final Path path) {
		viewSettings.setString(key, PathUtils.toPathString(path));
	}
}
