/*
 * Decides whether a two-sided line diff can be shown in compact form. On each update it renders
 * either the full texts or condensed texts that keep only the changed lines plus surrounding equal
 * context. create rejects unusable inputs. update builds both compact side texts, maps the change
 * ranges and line matches into compact coordinates, and hands everything to the sink. The last
 * rendered mode is remembered, so repeated calls are skipped; on a mode switch a caret positioner
 * is attached to move the view to the corresponding line.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescB;
import com.miratra.core.prop.QPropDescI;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Compacts the old and new files before sending them to the render sink.
 */
final class CompactDiff {
	/**
	 * When true, create returns an instance even if the change list is empty.
	 */
	private static final BooleanProp SHOW_UNCHANGED = new @QPropDescB(
			key = "changes.compact.showUnchanged",
			def = false,
			desc = "For unchanged files, show the full file content instead of nothing.",
			needsRestart = false
	) ShowUnchangedProp();

	/**
	 * The value is read on each rebuilding update, so a new value takes effect at the next mode
	 * switch.
	 */
	private static final IntProp CONTEXT_LINE_COUNT = new @QPropDescI(
			key = "changes.compact.contextLineCount",
			min = 1,
			max = 100,
			def = 3,
			desc = "The amount of equal lines to show around changed blocks to better understand the context.",
			needsRestart = false
	) ContextLineCountProp();

	private final List oldLines;
	private final List newLines;
	private final LineMode oldMode;
	private final LineMode newMode;
	private final List changes;
	private final LineMatcher lineMatcher;
	private final DiffAction ignoreFlags;
	private final EditorRef editorFrom;
	private final Viewport leftViewport;
	private final Viewport rightViewport;
	private final CompactSink compactSink;

	/**
	 * Null until the first mode render, then the mode that was last rendered; while it is null no
	 * caret positioner is built.
	 */
	private Boolean lastCompact;

	@Nullable
	public static CompactDiff create(
			@Nullable List oldLines,
			@Nullable List newLines,
			LineMode oldMode,
			LineMode newMode,
			@Nullable List changes,
			@Nullable LineMatcher lineMatcher,
			DiffAction ignoreFlags,
			@Nullable EditorRef editorFrom,
			@Nullable Viewport leftViewport,
			@Nullable Viewport rightViewport,
			CompactSink compactSink) {
		// Null is returned when either line list, the change list or the matcher is missing, when
		// either side is in character mode, or when there are no changes and unchanged files are
		// hidden.
		if (oldLines != null
				&& newLines != null
				&& changes != null
				&& oldMode != LineMode.CHARACTERS
				&& newMode != LineMode.CHARACTERS
				&& lineMatcher != null
				&& (SHOW_UNCHANGED.getValue()
				|| changes.size() > 0)) {
			return new CompactDiff(
					oldLines,
					newLines,
					oldMode,
					newMode,
					changes,
					lineMatcher,
					ignoreFlags,
					editorFrom,
					leftViewport,
					rightViewport,
					compactSink);
		} else {
			return null;
		}
	}

	private CompactDiff(
			List oldLines,
			List newLines,
			LineMode oldMode,
			LineMode newMode,
			List changes,
			LineMatcher lineMatcher,
			DiffAction ignoreFlags,
			@Nullable EditorRef editorFrom,
			@Nullable Viewport leftViewport,
			@Nullable Viewport rightViewport,
			CompactSink compactSink) {
		this.oldLines = oldLines;
		this.newLines = newLines;
		this.oldMode = oldMode;
		this.newMode = newMode;
		this.changes = changes;
		this.lineMatcher = lineMatcher;
		this.ignoreFlags = ignoreFlags;
		this.editorFrom = editorFrom;
		this.compactSink = compactSink;
		this.leftViewport = leftViewport;
		this.rightViewport = rightViewport;
	}

	public void update(
			ComparePair pair,
			boolean compact) {
		// A visible viewport on either side forces a full-text render with the plain ignore flags,
		// even in compact mode, and this path leaves lastCompact unchanged.
		if (compact && ((leftViewport != null && leftViewport.isVisible())
				|| (rightViewport != null && rightViewport.isVisible()))) {
			/*
			 * With a visible viewport, render the full text.
			 */
			compactSink.render(
					oldLines,
					newLines,
					oldMode,
					newMode,
					null,
					null,
					lineMatcher,
					changes,
					editorFrom,
					ignoreFlags,
					leftViewport,
					rightViewport);

			return;
		}

		/*
		 * Avoid unnecessary updates.
		 */
		if (lastCompact != null
				&& lastCompact == compact) {
			return;
		}

		TextBuffer leftBuf = pair.getLeft();
		TextBuffer rightBuf = pair.getRight();
		int leftLen = leftBuf.length();
		int rightLen = rightBuf.length();

		// leftCaret holds the line for whichever buffer ends up in caretBuf, and rightCaret holds
		// the line for the other buffer, as the swapped assignments below show.
		int leftCaret = 0;
		int rightCaret = 0;
		TextBuffer caretBuf = null;

		int contextLines = CONTEXT_LINE_COUNT.getValue();
		List compacted = new ArrayList(changes.size());
		CompactSideText oldText = new CompactSideText(oldLines);
		CompactSideText newText = new CompactSideText(newLines);
		List matches = new ArrayList();

		/*
		 * Build the compact side lines and metadata.
		 */

		for (LineRange group : (List<LineRange>) changes) {
			int oldStart = group.getOldStart();
			int oldEnd = group.getOldEnd();
			int newStart = group.getNewStart();
			int newEnd = group.getNewEnd();

			// Leading context is appended before each group, so the sizes read next are the
			// group's start lines in compact coordinates.
			oldText.addRange(oldStart, contextLines);
			newText.addRange(newStart, contextLines);

			int oldLine = oldText.size();
			int newLine = newText.size();

			// A caret target is picked once, from the first group that qualifies, and only on a
			// mode switch; the side with strictly more changed lines is chosen, and a tie goes to
			// the new side.
			if (caretBuf == null
					&& lastCompact != null) {
				int oldCount = oldEnd - oldStart;
				int newCount = newEnd - newStart;

				if (compact) {
					if (oldCount > newCount) {
						if (leftLen <= oldEnd) {
							caretBuf = leftBuf;
							leftCaret = oldLine;
							rightCaret = newLine;
						}
					} else {
						if (rightLen <= newEnd) {
							caretBuf = rightBuf;
							leftCaret = newLine;
							rightCaret = oldLine;
						}
					}
				} else {
					if (oldCount > newCount) {
						if (leftLen <= oldLine + oldCount) {
							caretBuf = leftBuf;
							leftCaret = oldStart;
							rightCaret = newStart;
						}
					} else {
						if (rightLen <= newLine + newCount) {
							caretBuf = rightBuf;
							leftCaret = newStart;
							rightCaret = oldStart;
						}
					}
				}
			}

			/*
			 * Include the changed lines.
			 */
			for (int l = oldStart; l <= oldEnd; ++l) {
				oldText.addLine(l);
			}
			for (int l = newStart; l <= newEnd; ++l) {
				newText.addLine(l);
			}

			// Ends are inclusive. For example, an old group from 40 to 42, where the context
			// leaves oldText at size 4, becomes 4 to 6 and keeps its length.
			compacted.add(new LineRange(
					oldLine,
					oldLine + oldEnd - oldStart,
					newLine,
					newLine + newEnd - newStart
			));

			// Matches are looked up by their original start lines and stored at the compact start
			// lines, so the new matcher lines up with the compacted ranges.
			LineMatch match = lineMatcher.match(oldStart, newStart);
			if (match != null) {
				matches.add(new MatchBlock(
						oldLine,
						newLine,
						match
				));
			}

			oldText.setLastIndex(oldEnd + 1);
			newText.setLastIndex(newEnd + 1);
		}

		DiffAction action = ignoreFlags;
		if (lastCompact != null) {
			// If no group qualified, the caret goes on the left buffer: at the end of the compact
			// text in compact mode, or one line past the last change in full mode.
			if (caretBuf == null) {
				caretBuf = leftBuf;

				if (compact) {
					leftCaret = oldText.size();
					rightCaret = newText.size();
				} else {
					if (changes.size() > 0) {
						LineRange lastRange = (LineRange) changes.get(changes.size() - 1);
						leftCaret = lastRange.getOldEnd() + 1;
						rightCaret = lastRange.getNewEnd() + 1;
					}
				}
			}
			action = new CaretPositioner(
					caretBuf, leftCaret, caretBuf == leftBuf ? rightBuf : leftBuf, rightCaret);
		}

		/*
		 * Include equal context from the end.
		 */
		oldText.finish(contextLines);
		newText.finish(contextLines);

		/*
		 * Terminate both texts with an empty line where needed.
		 */
		oldText.addTrailingBlank();
		newText.addTrailingBlank();

		LineMatcher newMatcher = new LineMatcher(matches);

		// The checks require one compact range for each change and as many compact matches as the
		// original matcher holds.
		Check.check(compacted.size() == changes.size());
		Check.check(newMatcher.size() == lineMatcher.size());

		// Full mode renders the original lines and matcher with the caret action. Compact mode
		// renders the side texts with no line mode, editor or viewports.
		if (!compact) {
			compactSink.render(
					oldLines,
					newLines,
					oldMode,
					newMode,
					null,
					null,
					lineMatcher,
					changes,
					editorFrom,
					action,
					leftViewport,
					rightViewport);
			lastCompact = Boolean.FALSE;
		} else {
			compactSink.render(
					oldText.outputLines,
					newText.outputLines,
					LineMode.NONE,
					LineMode.NONE,
					oldText,
					newText,
					newMatcher,
					compacted,
					null,
					action,
					null,
					null);
			lastCompact = Boolean.TRUE;
		}
	}
}
