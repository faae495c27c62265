/*
 * Runs git blame in porcelain form in the work tree, reading stdout into memory and sending stderr
 * to a temporary file, and parses a zero-exit result into a BlameModel. The parser walks each
 * record: a header line naming the commit and final line number, then key-value lines, then the
 * tab-prefixed content line. Each committed commit becomes one BlameSegment, shared by all of its
 * lines. A CRC32 of the raw output serves as the result's id.
 */
package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Blames the files of a Git work tree with {@code git blame --porcelain}. */
public final class BlameDataSource {
    /**
     * Lines carrying this commit id get no segment and are marked uncommitted.
     */
    private static final String UNCOMMITTED = "0000000000000000000000000000000000000000";

    @NotNull
    private final File workTree;

    public BlameDataSource(@NotNull File workTree) {
        this.workTree = workTree;
    }

    /** The blame of the file at the revision, else of its working-tree state. */
    @NotNull
    public BlameModel load(@NotNull String path, @Nullable String revision) throws IOException, InterruptedException {
        // The revision, when given, goes before "--"; the path goes after it, so git reads it as a
        // path and not as a revision or option.
        final List<String> command = new ArrayList<>(List.of("git", "blame", "--porcelain"));
        if (revision != null) {
            command.add(revision);
        }
        command.add("--");
        command.add(path);
        // Stderr goes to a file and not a pipe, so stdout is the only stream this method has to
        // drain.
        final File errors = File.createTempFile("blame", ".err");
        try {
            final Process process = new ProcessBuilder(command).directory(workTree).redirectError(errors).start();
            final byte[] output = process.getInputStream().readAllBytes();
            // All of stdout is read before waiting for the exit. On a non-zero exit the exception
            // message carries the trimmed stderr text.
            if (process.waitFor() != 0) {
                throw new IOException("git blame failed: " + new String(java.nio.file.Files.readAllBytes(errors.toPath()), StandardCharsets.UTF_8).trim());
            }
            // Identical output gives the same checksum, so blames of unchanged content get equal
            // BlameInfo ids.
            final CRC32 crc = new CRC32();
            crc.update(output);
            return parse(new BlameFile(workTree, path), output, crc.getValue());
        }
        finally {
            // The temporary file is deleted whether the blame succeeds or throws.
            errors.delete();
        }
    }

    @NotNull
    private static BlameModel parse(@NotNull BlameFile file, byte[] output, long revisionId) throws IOException {
        final Map<String, BlameSegment> segments = new LinkedHashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final List<Line> lines = new ArrayList<>();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(output), StandardCharsets.UTF_8));
        String commit = null;
        int number = 0;
        for (String text; (text = reader.readLine()) != null; ) {
            if (commit == null) {
                final String[] parts = text.split(" ");
                commit = parts[0];
                number = Integer.parseInt(parts[2]);
                // Headers are cleared for each record. A segment is built when its commit first
                // appears, so later records of that commit need no author or summary headers.
                headers.clear();
            }
            else if (text.startsWith("\t")) {
                final boolean uncommitted = commit.equals(UNCOMMITTED);
                BlameSegment segment = null;
                // Uncommitted lines keep a null segment.
                if (!uncommitted) {
                    segment = segments.get(commit);
                    if (segment == null) {
                        // Missing headers become an empty author or summary and a time of 0.
                        segment = new BlameSegment(commit, headers.getOrDefault("author", ""),
                                                   Long.parseLong(headers.getOrDefault("author-time", "0")), headers.getOrDefault("summary", ""));
                        segments.put(commit, segment);
                    }
                }
                lines.add(new Line(number, text.substring(1), segment, uncommitted));
                // Resetting the commit makes the next line be read as a new header.
                commit = null;
            }
            else {
                final int space = text.indexOf(' ');
                // Splits at the first space into key and value; a line with no space, such as
                // "boundary", is stored with an empty value.
                headers.put(space < 0 ? text : text.substring(0, space), space < 0 ? "" : text.substring(space + 1));
            }
        }
        // The LinkedHashMap keeps segments in the order their commits first appear in the output.
        return new BlameModel(file, lines, new ArrayList<>(segments.values()), new BlameInfo(revisionId));
    }
}
