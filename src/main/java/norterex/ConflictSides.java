/*
 * Immutable value that pairs two sets of Range resolutions with an optional base commit; equality
 * compares all three parts. getResolution and hasSingleSide share one rule: a side resolves when
 * it holds exactly one range, or resolves to Range.ROOT when both it and the first set are empty.
 * The static helpers accept null and apply the same rule.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConflictSides {
	public static final ConflictSides EMPTY;

	/**
	 * Besides being one side, this set alone decides isEmpty and the empty-to-ROOT rule for both
	 * sides.
	 */
	private final Set firstSet;

	@NotNull
	private final Set secondSet;

	@Nullable
	private final CommitId base;

	public static boolean hasResolution(@Nullable ConflictSides cs, boolean isFirst) {
		// Null counts as having no resolution.
		return cs != null && cs.hasSingleSide(isFirst);
	}

	public static boolean isSameResolution(@Nullable ConflictSides first, @Nullable ConflictSides second) {
		// Only the first side's resolvability is checked before full equality; two EMPTY instances
		// qualify.
		return hasResolution(first, false) && hasResolution(second, false) && Objects.equals(first, second);
	}

	ConflictSides(@NotNull Set firstSet, @NotNull Set secondSet, @Nullable CommitId base) {
		if (firstSet == null) {
			reportNull(0);
		}

		if (secondSet == null) {
			reportNull(1);
		}

		this.firstSet = firstSet;
		this.secondSet = secondSet;
		this.base = base;
	}

	@Override
	public int hashCode() {
		// XOR of the hashes of the three parts that equals compares; a null base contributes 0.
		return (this.base != null ? this.base.hashCode() : 0) ^ this.firstSet.hashCode() ^ this.secondSet.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ConflictSides)) {
			return false;
		} else {
			return Objects.equals(this.base, ((ConflictSides)obj).base) && Objects.equals(this.firstSet, ((ConflictSides)obj).firstSet) && Objects.equals(this.secondSet, ((ConflictSides)obj).secondSet);
		}
	}

	public boolean isEmpty() {
		// Looks only at the first set, so a value with an empty first set and a non-empty second
		// set still counts as empty.
		return this.firstSet.isEmpty();
	}

	@Nullable
	public Range getResolution(boolean targetIsSecond) {
		Set set = targetIsSecond ? this.secondSet : this.firstSet;
		// Example: with both sets empty, either side gives Range.ROOT. A chosen set of {r} gives
		// r. A chosen set of two ranges gives null.
		if (set.size() == 0 && this.firstSet.size() == 0) {
			return Range.ROOT;
		} else {
			return set.size() == 1 ? (Range)set.iterator().next() : null;
		}
	}

	@NotNull
	public Range requireResolution(boolean targetIsSecond) {
		// A null result that reaches the check below ends in an IllegalStateException through
		// reportNull(2).
		Range range = (Range) Check.notNull(this.getResolution(targetIsSecond));
		if (range == null) {
			reportNull(2);
		}

		return range;
	}

	/** Whether the single place on the second side is a submodule (not the repository's root). */
	public boolean isSubmodule() {
		Range range = this.getResolution(true);
		return range != null && !range.isRoot();
	}

	private boolean hasSingleSide(boolean targetIsSecond) {
		Set set = targetIsSecond ? this.secondSet : this.firstSet;
		if (set.size() == 0 && this.firstSet.size() == 0) {
			return true;
		} else {
			return set.size() == 1;
		}
	}

	static {
		// Both sets are empty and there is no base, so each side resolves to Range.ROOT and
		// isEmpty is true.
		EMPTY = new ConflictSides(Collections.emptySet(), Collections.emptySet(), null);
	}

	/**
	 * Index 2 stands for a null return and throws IllegalStateException with no argument; other
	 * indexes throw IllegalArgumentException naming argument "0" or "1".
	 */
	private static void reportNull(int n) {
		String str;
		switch(n) {
		case 2:
			str = "@NotNull method must not return null";
			break;
		default:
			str = "Argument %s for @NotNull parameter must not be null";
		}

		int n2;
		switch(n) {
		case 2:
			n2 = 0;
			break;
		default:
			n2 = 1;
		}

		Object[] args = new Object[n2];
		switch(n) {
		case 1:
			args[0] = "1";
			break;
		case 2:
			break;
		default:
			args[0] = "0";
		}

		String msg = String.format(str, args);
		RuntimeException exception;
		switch(n) {
		case 2:
			exception = new IllegalStateException(msg);
			break;
		default:
			exception = new IllegalArgumentException(msg);
		}

		throw exception;
	}
}
