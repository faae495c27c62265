/*
 * Rule loader that reads a .gitignore for each directory node. For a Range key it locates that
 * directory under the root path, loads its .gitignore as local rules on top of the parent's rules,
 * and forwards includeLocal.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitignoreRuleLoader extends RuleLoader {
	final boolean includeLocal;

	GitignoreRuleLoader (final Path path, final IgnoreRules base, final boolean includeLocal) {
		super(path, base);
		this.includeLocal = includeLocal;
	}
	
	protected @Nullable IgnoreRules loadRules (final Path path, @NotNull final Range key, @NotNull final IgnoreRules base) throws IOException {
		// The parent's rules are passed as base, and a null result lets CachingLoader reuse them
		// for this directory.
		return IgnoreRules.load(Range.toPath(path, key).resolve(".gitignore"), RuleSource.LOCAL, key, base, this.includeLocal);
	}
	
	@Override
	protected @Nullable Object resolve2 (final Path path, @NotNull final Range key, @NotNull final Object base) throws IOException {
		return loadRules(path, key, (IgnoreRules)base);
	}
}
