package norterex;

import org.jetbrains.annotations.NotNull;

/** The text of the diff editor that a rendering keeps its caret from. */
final class EditorRef {
	private final TextBuffer buffer;

	EditorRef(@NotNull TextBuffer buffer) {
		this.buffer = buffer;
	}

	@NotNull
	TextBuffer getBuffer() {
		return buffer;
	}
}
