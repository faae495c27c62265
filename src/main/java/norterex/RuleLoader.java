/*
 * Base for ignore-rule loaders cached per directory, with factories that pick a .gitignore-reading
 * loader or one that adds no rules. isIgnored uses the rules of the path itself when
 * matchFolderPath is true and of its parent otherwise. A GitException2 from loading is rethrown
 * wrapped in an IOException.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public abstract class RuleLoader extends CachingLoader {
	public static RuleLoader create (@NotNull final Path path, @NotNull final IgnoreRules base, final boolean includeLocal) {
		return new GitignoreRuleLoader(path, base, includeLocal);
	}

	public static RuleLoader createPlain (@NotNull final Path path, @NotNull final IgnoreRules base) {
		return new NullRuleLoader(path, base);
	}

	RuleLoader (@NotNull final Path path, @NotNull final IgnoreRules base) {
		super(path, base);
	}

	public boolean isIgnored (final Range path, final boolean matchFolderPath) throws IOException {
		try {
			return IgnoreRules.isIgnored(path, matchFolderPath, (IgnoreRules)getOrLoad(matchFolderPath ? path : path.getParent()));
		} catch (final GitException2 e) {
			throw new IOException(e);
		}
	}
}
