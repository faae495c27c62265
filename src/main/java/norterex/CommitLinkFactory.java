/*
 * Turns link text into in-app URLs through one shared instance: text starting with "#" becomes a
 * commit-selection link, and any other text gives null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitLinkFactory implements LinkResolver {

	public static final CommitLinkFactory INSTANCE = new CommitLinkFactory();

	private CommitLinkFactory() {
	}

	@Override
	@Nullable
	public String createLink(@NotNull String linkText) {
		// References starting with '#' select a commit.

		if (linkText.startsWith("#")) {
			return "norterex://selectCommit?" + linkText;
		}

		if (linkText.startsWith("@")) {
			return null;
		}

		return null;
	}

}
