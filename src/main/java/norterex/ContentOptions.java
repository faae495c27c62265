/*
 * Holds how diff contents are read, immutably: the charset and whether whitespace differences are
 * ignored.
 */
package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/** How file contents are read for a diff: their charset and whether whitespace counts. */
public final class ContentOptions {
    private final Charset charset;
    private final boolean ignoreWhitespace;

    public ContentOptions(@NotNull Charset charset, boolean ignoreWhitespace) {
        this.charset = charset;
        this.ignoreWhitespace = ignoreWhitespace;
    }

    @NotNull
    public Charset getCharset() {
        return charset;
    }

    public boolean isIgnoreWhitespace() {
        return ignoreWhitespace;
    }

    @NotNull
    public ContentOptions withIgnoreWhitespace(boolean ignoreWhitespace) {
        // Returns a copy with the same charset and only the whitespace flag changed; the receiver
        // stays unchanged.
        return new ContentOptions(charset, ignoreWhitespace);
    }
}
