/*
 * Immutable holder of two int values and an optional Integer third value; the extra value may be
 * null and is returned as it was given.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class IntPair {
	private final int left;
	private final int right;

	@Nullable
	private final Integer extra;

	public IntPair(int left, int right, @Nullable Integer extra) {
		this.left = left;
		this.right = right;
		this.extra = extra;
	}

	public int getLeft() {
		return left;
	}

	public int getRight() {
		return right;
	}

	@Nullable
	public Integer getExtra() {
		return extra;
	}
}
