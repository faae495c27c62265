/*
 * Supplies a log reader, content and a completeness flag for one path range, all taken from one
 * result triple that is loaded lazily. The content is the triple's first element and completeness
 * its third. createReader first checks that a regular file exists on disk and returns null if not.
 * It then reads the triple's second element as a filter: with a filter it asks the repository
 * context for a filtered reader, and without one it reads the file directly.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

class FileLogSource implements FileStatus {
    final Path file;
    final Range path;
    final RepoContext readerFactory;
    final ResultLoader loader;

    private TreeEntry cachedResult;

    private String filter;

    FileLogSource(Path file, Range path, RepoContext readerFactory, ResultLoader loader) {
        this.file = file;
        this.path = path;
        this.readerFactory = readerFactory;
        this.loader = loader;
    }

    @Override
    public LogReader createReader(@Nullable Logger logger) throws IOException, GitException2 {
        if (file == null || !file.toFile().isFile()) {
            if (logger != null)
                logger.debug(path + ": createReader: no file");
            return null;
        }
        // The filter is stored so toString can report it; it stays null until createReader gets
        // this far.
        filter = (String) loadResult().second;
        if (logger != null)
            logger.debug(path + ": createReader: filter=" + filter);
        if (filter != null) {
            return readerFactory.createFileReader(path, file, filter, logger);
        } else
            return new PathLogReader(file);
    }

    @Override
    public FileContent getContent() throws IOException, GitException2 {
        return (FileContent) loadResult().first;
    }

    @Override
    public boolean isComplete() throws IOException, GitException2 {
        return (Boolean) loadResult().third;
    }

    @Override
    public String toString() {
        return "path=" + path + ";file=" + file + ";filter=" + filter;
    }

    private TreeEntry loadResult() throws IOException, GitException2 {
        // The first non-null result is cached and reused by all three accessors. With no loader
        // the triple is (null, null, false), so getContent returns null and isComplete returns
        // false.
        if (cachedResult == null)
            if(loader == null)
                cachedResult = new TreeEntry(null, null, false);
            else
                cachedResult = loader.load(path);
        return cachedResult;
    }
}
