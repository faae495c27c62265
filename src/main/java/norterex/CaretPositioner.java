/*
 * A diff action that stores two buffers and one line for each, and moves both buffers to those
 * lines every time apply is called.
 */
package norterex;

/**
 * Applies line positions to two text buffers.
 */
class CaretPositioner extends DiffAction {
	private final TextBuffer oldPosition;
	private final TextBuffer newPosition;

	private final int oldLine;
	private final int newLine;

	protected CaretPositioner(TextBuffer fromPosition, int fromLine, TextBuffer toPosition, int toLine) {
		oldPosition = fromPosition;
		oldLine = fromLine;
		newPosition = toPosition;
		newLine = toLine;
	}

	@Override
	public void apply(ComparePair pair, boolean compare) {
		oldPosition.setLine(oldLine);
		// The first buffer is collapsed only in compare mode, after its line has been set.
		if (compare) {
			oldPosition.collapse();
		}

		newPosition.setCaret(newLine);
	}
}
