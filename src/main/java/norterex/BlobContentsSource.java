package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/** A diff side read from git: a file's version in the Index or in a commit (smudge filters applied). */
public final class BlobContentsSource implements ContentsSource {
    private final FilteredContentAccess contentAccess;
    private final Range path;
    private final SideKind treeish;

    public BlobContentsSource(@NotNull FilteredContentAccess contentAccess, @NotNull Range path, @NotNull SideKind treeish) {
        this.contentAccess = contentAccess;
        this.path = path;
        this.treeish = treeish;
    }

    @NotNull
    public SideKind getTreeish() {
        return treeish;
    }

    @Override
    @NotNull
    public InputStream openStream() throws IOException {
        try {
            Object bytes = contentAccess.readContent(path, treeish, true, InputStream::readAllBytes);
            return new ByteArrayInputStream(bytes != null ? (byte[])bytes : new byte[0]);
        }
        catch (GitException2 e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
