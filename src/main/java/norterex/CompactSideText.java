package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the input text and discards all lines that are sufficiently far away from any changed line.
 */
final class CompactSideText implements TextSource {
	private final List lines;
	final List outputLines;
	private final List lineNumbers;

	private int lastIndex;
	private int lastAddedIndex;

	protected CompactSideText(
			@NotNull List lines) {
		this.lastIndex = -1;
		this.lines = lines;
		this.outputLines = new ArrayList(lines.size());
		this.lineNumbers = new ArrayList(lines.size());
	}

	/*
		TextSource
	 */

	@Override
	@NotNull
	public String getText(int row) {
		if (row < 0 || row >= lineNumbers.size()) {
			return "";
		}
		return (String) lineNumbers.get(row);
	}

	@Override
	@NotNull
	public String getLastLabel(int row) {
		return String.valueOf(lastAddedIndex);
	}

	@Override
	@Nullable
	public Color getBackground(int row, @NotNull ColorTheme themeSurface) {
		if (isChanged(row)) {
			return themeSurface.getBackgroundColor();
		} else {
			return null;
		}
	}

	@Override
	@Nullable
	public Color getBackgroundOr(int row, @Nullable Color parent, @NotNull ColorTheme themeSurface) {
		if (isChanged(row)) {
			return themeSurface.getHighlightColor();
		} else {
			return parent;
		}
	}

	@Override
	public boolean isUnchanged(int index) {
		return !isChanged(index);
	}

	protected int size() {
		return outputLines.size();
	}

	protected void addLine(int index) {
		String line = (String) lines.get(index);
		outputLines.add(line);
		lineNumbers.add(String.valueOf(index + 1));
		lastAddedIndex = index;
	}

	private boolean isChanged(int index) {
		/*
		  Only the skipped-lines labels have an empty line number.
		 */
		return index >= 0
				&& index < lineNumbers.size()
				&& getText(index).length() == 0;
	}

	private void addSkipped(int count) {
		outputLines.add("<------- " + count + " equal lines skipped ------->\n");
		lineNumbers.add("");
	}

	/**
	 * Adds the gap and the context lines before the given changed line.
	 */
	protected void addRange(int from, int context) {
		advanceTo(from, context);

		int contextFrom = Math.max(from - context, lastIndex);

		if (lastIndex < lines.size()) {
			flushGap(contextFrom);
		}

		/*
		 * Output context before change.
		 */
		for (int i = contextFrom; i < from; ++i) {
			addLine(i);
		}
	}

	private void flushGap(int contextTo) {
		/*
		 * We need some unchanged lines to fill in the gap.
		 */
		int gap = contextTo - lastIndex;
		if (gap <= 0) {
			return;
		}

		if (gap == 1) {
			/*
			 * We only need one missed line. We might as well show that, no matter the user's preference.
			 */
			addLine(lastIndex);
		} else {
			/*
			 * There are multiple missed lines. Show a skipped message.
			 */
			addSkipped(gap);
		}
	}

	/**
	 * Includes equal context lines from the end up to the given amount.
	 */
	protected void finish(int context) {
		advanceTo(Integer.MAX_VALUE, context);
		flushGap(lines.size());
	}

	private void advanceTo(int from, int context) {
		if (lastIndex >= 0) {
			int contextTo = MathUtil.clamp(
					lastIndex + context,
					from - context,
					lines.size());
			while (lastIndex < contextTo) {
				addLine(lastIndex);
				++lastIndex;
			}
		} else {
			lastIndex = 0;
		}
	}

	/**
	 * Adds an empty line to an empty text or after a blank last line.
	 */
	protected void addTrailingBlank() {
		if (outputLines.size() <= 0
				|| TextUtil.isBlankLine((String) outputLines.get(outputLines.size() - 1))) {
			outputLines.add("");
		}
	}

	protected void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}
}
