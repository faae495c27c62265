package norterex;

/** A changed block of a diff: its first and last line in the old and in the new text (inclusive, 0-based). */
final class LineRange {
	private final int oldStart;
	private final int oldEnd;
	private final int newStart;
	private final int newEnd;

	LineRange(int oldStart, int oldEnd, int newStart, int newEnd) {
		this.oldStart = oldStart;
		this.oldEnd = oldEnd;
		this.newStart = newStart;
		this.newEnd = newEnd;
	}

	int getOldStart() {
		return oldStart;
	}

	int getOldEnd() {
		return oldEnd;
	}

	int getNewStart() {
		return newStart;
	}

	int getNewEnd() {
		return newEnd;
	}
}
