/*
 * Rule loader that never adds rules: loadRules always returns null, so CachingLoader gives every
 * node the base rules passed to the constructor.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullRuleLoader extends RuleLoader {
	NullRuleLoader (final Path path, final IgnoreRules base) {
		super(path, base);
	}
	
	protected @Nullable IgnoreRules loadRules (final Path path, @NotNull final Range key, @NotNull final IgnoreRules base) {
		return null;
	}
	
	@Override
	protected @Nullable Object resolve2 (final Path path, @NotNull final Range key, @NotNull final Object base) {
		return loadRules(path, key, (IgnoreRules)base);
	}
}
