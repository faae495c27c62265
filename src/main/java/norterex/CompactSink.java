package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Shows the (possibly compacted) old and new text of a diff with its changed blocks. */
interface CompactSink {
	void render(List oldLines, List newLines, LineMode oldMode, LineMode newMode,
			@Nullable TextSource oldSource, @Nullable TextSource newSource, LineMatcher matcher, List changes,
			@Nullable EditorRef editorFrom, DiffAction action, @Nullable Viewport leftViewport, @Nullable Viewport rightViewport);
}
