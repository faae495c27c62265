/*
 * Collects styled text as a list of segments, plus a separate list of answer options. Almost every
 * append variant goes through add, which stamps the text with the builder's current bold flag,
 * muted flag, style and indent. The exceptions are that appendBold forces bold, the two-argument
 * append replaces the style for that one segment, and line breaks carry no bold and no style. Set
 * bold, muted, style and indent before appending the text they should apply to, because segments
 * already added keep the values they were given. Readers get unmodifiable views of both lists, and
 * toString joins the segment texts with no formatting.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// styled text of hints, notices, tooltips and cells: segments with bold/muted/emphasis, a style or marker, links, and answer options
public final class DescriptionBuilder {

    /**
     * One run of text with the formatting captured when it was added. All fields are final, so
     * changing the builder's state later never alters a segment.
     */
    public static final class Segment {
        @NotNull
        public final String text;
        public final boolean bold;
        public final boolean muted;
        public final boolean emphasized;
        @Nullable
        public final Object style;
        @Nullable
        public final String link;
        public final int indent;

        Segment(@NotNull String text, boolean bold, boolean muted, boolean emphasized, @Nullable Object style, @Nullable String link, int indent) {
            this.text = text;
            this.bold = bold;
            this.muted = muted;
            this.emphasized = emphasized;
            this.style = style;
            this.link = link;
            this.indent = indent;
        }
    }

    private final List<Segment> segments = new ArrayList<>();
    /**
     * Each entry is a two-element array, label then id, kept in the order added.
     */
    private final List<String[]> options = new ArrayList<>();
    /**
     * Current formatting state, copied into every segment added afterwards until it is changed.
     */
    private boolean bold;
    private boolean muted;
    @Nullable
    private Object style;
    private int indent;

    @NotNull
    public DescriptionBuilder append(@Nullable Object text) {
        // String.valueOf turns null into the text "null", so append(null) adds those four
        // characters rather than nothing.
        return add(String.valueOf(text), bold, false, style, null);
    }

    // a link; clicking it hands linkKey to the owner's onLinkClicked
    @NotNull
    public DescriptionBuilder append(@NotNull String text, @NotNull String linkKey) {
        return appendLink(text, linkKey);
    }

    @NotNull
    public DescriptionBuilder append(@NotNull String text, @Nullable Object style) {
        // The explicit style applies to this segment only, and the builder's current style is left
        // as it was.
        return add(text, bold, false, style, null);
    }

    @NotNull
    public DescriptionBuilder text(@Nullable Object text) {
        return append(text);
    }

    @NotNull
    public DescriptionBuilder appendBold(@Nullable Object text) {
        // Bold is forced for this one segment without touching the bold state that later appends
        // use.
        return add(String.valueOf(text), true, false, style, null);
    }

    @NotNull
    public DescriptionBuilder appendEmphasized(@Nullable Object text) {
        return add(String.valueOf(text), bold, true, style, null);
    }

    @NotNull
    public DescriptionBuilder emphasize(@Nullable Object text) {
        return appendEmphasized(text);
    }

    @NotNull
    public DescriptionBuilder appendLink(@NotNull String text, @NotNull String linkKey) {
        return add(text, bold, false, style, linkKey);
    }

    @NotNull
    public DescriptionBuilder newLines(int count) {
        // Negative counts are clamped to zero, which gives an empty string that add then drops.
        // For example, newLines(2) adds one segment "\n\n" that is never bold, has no style or
        // link, and still takes the current muted flag and indent.
        return add("\n".repeat(Math.max(0, count)), false, false, null, null);
    }

    @NotNull
    public DescriptionBuilder appendLineBreaks(int count) {
        return newLines(count);
    }

    @NotNull
    public DescriptionBuilder addLineBreaks(int count) {
        return newLines(count);
    }

    @NotNull
    public DescriptionBuilder appendBreak(int count) {
        return newLines(count);
    }

    @NotNull
    public DescriptionBuilder addLine(@NotNull String line) {
        // The line takes the current formatting and the newline segment follows it. For an empty
        // line, only the newline is added.
        append(line);
        return newLines(1);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setStyle(@Nullable Object style) {
        this.style = style;
    }

    public void setMarker(@Nullable Object marker) {
        setStyle(marker);
    }

    // indentation (in characters) of the following lines
    public void setIndent(int indent) {
        this.indent = indent;
    }

    // an answer the user can pick; the owner's onResult receives its id
    public void addOption(@NotNull String label, @NotNull String id) {
        options.add(new String[]{label, id});
    }

    @NotNull
    public List<Segment> getSegments() {
        // This is a read-only view, not a copy, so it shows segments appended after the call.
        return Collections.unmodifiableList(segments);
    }

    @NotNull
    public List<String[]> getOptions() {
        return Collections.unmodifiableList(options);
    }

    public boolean isEmpty() {
        // Only segments count, so a builder that holds options but no text reports itself empty.
        return segments.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Segment segment : segments) {
            text.append(segment.text);
        }
        return text.toString();
    }

    @NotNull
    private DescriptionBuilder add(@NotNull String text, boolean bold, boolean emphasized, @Nullable Object style, @Nullable String link) {
        // Empty text never becomes a segment, so no segment has empty text.
        if (!text.isEmpty()) {
            segments.add(new Segment(text, bold, muted, emphasized, style, link, indent));
        }
        return this;
    }
}
