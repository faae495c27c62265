/*
 * Adapts a BlobContent to JGit's ObjectLoader as a blob. The content is loaded on the first call
 * of getCachedBytes, getSize or openStream, and then kept. A load failure leaves getCachedBytes
 * and getSize as an UncheckedIOException, which openStream turns back into the IOException inside
 * it.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectStream;
import org.jetbrains.annotations.NotNull;

/** A JGit {@link ObjectLoader} for a {@link BlobContent}; the content is loaded once, when first needed. */
final class BlobContentLoader extends ObjectLoader {
    private final @NotNull BlobContent content;
    private byte[] bytes;

    BlobContentLoader(@NotNull BlobContent content) {
        this.content = content;
    }

    @Override
    public int getType() {
        return Constants.OBJ_BLOB;
    }

    @Override
    public long getSize() {
        // Asking for the size forces the content to load, since it is the length of the bytes.
        return getCachedBytes().length;
    }

    @Override
    public byte[] getCachedBytes() {
        // A failed load leaves the bytes null, so the next call tries loading again.
        if (bytes == null) {
            try {
                bytes = content.load();
            } catch (GitException2 e) {
                throw new UncheckedIOException(new IOException(e.getMessage(), e));
            }
        }
        return bytes;
    }

    @Override
    public ObjectStream openStream() throws IOException {
        try {
            return new ObjectStream.SmallStream(this);
        } catch (UncheckedIOException e) {
            // Throws the IOException wrapped around the load failure, so callers see the checked
            // exception that openStream declares.
            throw e.getCause();
        }
    }
}
