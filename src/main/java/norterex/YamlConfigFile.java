/*
 * Loads a block-style YAML file into a tree of ConfigNode mappings, ConfigList sequences and
 * String scalars, and writes that tree back on save(). The constructor reads and parses the file
 * once. parse turns raw lines into indented Line records, then parseMapping, parseSequence and
 * parseBlock recurse over them, sharing one position cursor. save() serialises root through write,
 * writeEntry and quote, and refuses to run when the earlier read failed. Subclasses reach the tree
 * through the protected root field.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a configuration file in the block style of YAML (mappings, lists, plain or quoted strings); read at creation, written by save()
public class YamlConfigFile {

    private static final Logger LOG = LoggerFactory.getLogger(YamlConfigFile.class.getName());

    private final Path path;
    /**
     * The parsed tree. It is empty when the file was missing or could not be read; subclasses read
     * and change it before calling save().
     */
    protected final ConfigNode root;
    /**
     * Set only when an existing file failed to read or parse; save() checks it.
     */
    private boolean loadFailed;

    protected YamlConfigFile(@NotNull Path path, @Nullable ConfigSource userConfigs, @NotNull Set<String> keepConfigs) {
        this.path = path;
        // Starts empty, so a missing file, or a path that is not a regular file, yields an empty
        // configuration rather than an error.
        ConfigNode loaded = new ConfigNode();
        if (Files.isRegularFile(path)) {
            try {
                loaded = parse(Files.readAllLines(path, StandardCharsets.UTF_8));
            }
            catch (IOException | IllegalArgumentException e) {
                LOG.warn("could not read " + path, e);
                loadFailed = true;
            }
        }
        root = loaded;
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    public void save() throws IOException {
        // Writing the empty in-memory tree would discard whatever the unreadable file held, so
        // saving is refused after a failed load.
        if (loadFailed) {
            throw new IOException("not overwriting " + path + " because it could not be read");
        }
        StringBuilder out = new StringBuilder();
        write(root, 0, out);
        // toAbsolutePath guarantees a parent even for a bare file name such as "config.yml", whose
        // relative getParent() would be null.
        Files.createDirectories(path.toAbsolutePath().getParent());
        Files.write(path, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ reading

    private static final class Line {
        /**
         * Count of leading spaces in the raw line; a tab ends the count.
         */
        final int indent;
        final String text;

        Line(int indent, @NotNull String text) {
            this.indent = indent;
            this.text = text;
        }
    }

    /**
     * Drops blank lines, "#" comment lines and "---" markers, records each remaining line's
     * leading-space count, then parses everything as one mapping at the first line's indent.
     * Example: "a:" followed by "  - x" gives lines (0, "a:") and (2, "- x"), and a root mapping a
     * -> [x]. Empty or comment-only input returns an empty node.
     */
    @NotNull
    static ConfigNode parse(@NotNull List<String> rawLines) {
        List<Line> lines = new ArrayList<>();
        for (String raw : rawLines) {
            String trimmed = raw.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.equals("---")) {
                continue;
            }
            int indent = 0;
            // Cannot run past the end: a line that gets here has text left after trimming, so some
            // non-space character exists.
            while (raw.charAt(indent) == ' ') {
                indent++;
            }
            lines.add(new Line(indent, trimmed));
        }
        // One-element array used as a mutable cursor shared by all recursive parse calls; each
        // call consumes lines by advancing pos[0].
        int[] pos = {0};
        if (lines.isEmpty()) {
            return new ConfigNode();
        }
        return parseMapping(lines, pos, lines.get(0).indent);
    }

    /**
     * Consumes consecutive "key: value" lines at exactly this indent. It stops at a shallower line
     * or a sequence item so the caller can continue; a deeper line here means broken indentation
     * and throws.
     */
    @NotNull
    private static ConfigNode parseMapping(@NotNull List<Line> lines, int[] pos, int indent) {
        ConfigNode node = new ConfigNode();
        while (pos[0] < lines.size()) {
            Line line = lines.get(pos[0]);
            // A "- " line at the same indent ends this mapping: it belongs to an enclosing
            // sequence.
            if (line.indent != indent || isSequenceItem(line.text)) {
                if (line.indent > indent) {
                    throw new IllegalArgumentException("unexpected indentation: " + line.text);
                }
                break;
            }
            int colon = keyEnd(line.text);
            if (colon < 0) {
                throw new IllegalArgumentException("expected 'key: value': " + line.text);
            }
            // Keys go through scalar as well, so quoted keys lose their quotes and escapes.
            String key = scalar(line.text.substring(0, colon));
            String rest = line.text.substring(colon + 1).trim();
            pos[0]++;
            // An inline value such as "name: x" stores "x". An empty rest takes the next block
            // when it is deeper, or when it is a list at the same column ("items:" with "- a"
            // directly below).
            if (!rest.isEmpty()) {
                node.entries.put(key, scalar(rest));
            }
            else if (pos[0] < lines.size() && (lines.get(pos[0]).indent > indent
                    || lines.get(pos[0]).indent == indent && isSequenceItem(lines.get(pos[0]).text))) {
                node.entries.put(key, parseBlock(lines, pos, lines.get(pos[0]).indent));
            }
            else {
                // A key with no value and no block, such as a last line "empty:", maps to ""
                // rather than null; quote later writes it back as "".
                node.entries.put(key, "");
            }
        }
        return node;
    }

    /**
     * Picks list or mapping by looking at the first line of the block.
     */
    @NotNull
    private static Object parseBlock(@NotNull List<Line> lines, int[] pos, int indent) {
        return isSequenceItem(lines.get(pos[0]).text) ? parseSequence(lines, pos, indent) : parseMapping(lines, pos, indent);
    }

    /**
     * Reads "- " items at this indent. A bare "-" takes the deeper block below it, or "" if there
     * is none. "- key: v" starts a mapping. Any other item is a scalar.
     */
    @NotNull
    private static ConfigList parseSequence(@NotNull List<Line> lines, int[] pos, int indent) {
        ConfigList list = new ConfigList();
        while (pos[0] < lines.size()) {
            Line line = lines.get(pos[0]);
            if (line.indent != indent || !isSequenceItem(line.text)) {
                break;
            }
            String rest = line.text.substring(1).trim();
            // Column where the item's content starts. For "- a: 1" at indent 2, rest is "a: 1",
            // indexOf gives 2, so restIndent is 4: the column of continuation keys written under
            // "a".
            int restIndent = indent + line.text.indexOf(rest.isEmpty() ? "-" : rest);
            if (rest.isEmpty()) {
                pos[0]++;
                list.items.add(pos[0] < lines.size() && lines.get(pos[0]).indent > indent ? parseBlock(lines, pos, lines.get(pos[0]).indent) : "");
            }
            else if (keyEnd(rest) >= 0) {
                // Rewrites the item line as its content at its real column without advancing pos,
                // so parseMapping reads "a: 1" as its first key and goes on with the following
                // lines at that column. The list belongs to parse alone.
                lines.set(pos[0], new Line(restIndent, rest));
                list.items.add(parseMapping(lines, pos, restIndent));
            }
            else {
                pos[0]++;
                list.items.add(scalar(rest));
            }
        }
        return list;
    }

    private static boolean isSequenceItem(@NotNull String text) {
        return text.equals("-") || text.startsWith("- ");
    }

    // the position of the colon that ends the key, -1 if the text is no "key: value"
    private static int keyEnd(@NotNull String text) {
        char quote = text.isEmpty() ? 0 : text.charAt(0);
        int start = 0;
        // For a quoted key the search starts at the closing quote, so a ": " inside the quotes is
        // not taken as the separator. An unclosed quote means the text has no key.
        if (quote == '"' || quote == '\'') {
            start = text.indexOf(quote, 1);
            if (start < 0) {
                return -1;
            }
        }
        for (int i = start; i < text.length(); i++) {
            // The colon must end the text or be followed by a space, so text like "a:b" is not
            // split.
            if (text.charAt(i) == ':' && (i + 1 == text.length() || text.charAt(i + 1) == ' ')) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Single quotes are stripped and '' becomes '. Double quotes are stripped and backslash
     * escapes are undone: \n and \t become newline and tab, and any other escaped character stands
     * for itself. In plain text " #" starts a trailing comment, so "x # note" gives "x".
     */
    @NotNull
    private static String scalar(@NotNull String text) {
        String value = text.trim();
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            StringBuilder result = new StringBuilder();
            for (int i = 1; i < value.length() - 1; i++) {
                char c = value.charAt(i);
                // A backslash right before the closing quote has nothing to escape and is kept as
                // it is.
                if (c == '\\' && i + 1 < value.length() - 1) {
                    char next = value.charAt(++i);
                    result.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
                }
                else {
                    result.append(c);
                }
            }
            return result.toString();
        }
        int comment = value.indexOf(" #");
        return comment >= 0 ? value.substring(0, comment).trim() : value;
    }

    // ------------------------------------------------------------------ writing

    private static void write(@NotNull ConfigNode node, int indent, @NotNull StringBuilder out) {
        // The caller's indent applies to every key; nested mappings are written two spaces deeper
        // by writeEntry.
        for (Map.Entry<String, Object> entry : node.entries.entrySet()) {
            out.append(" ".repeat(indent));
            writeEntry(entry.getKey(), entry.getValue(), indent, out);
        }
    }

    /**
     * The caller has already written the key's indentation. A String goes on the same line. A
     * mapping goes on the following lines at indent+2. Any other value is treated as a ConfigList,
     * with "- " items at indent+2.
     */
    private static void writeEntry(@NotNull String key, @NotNull Object value, int indent, @NotNull StringBuilder out) {
        out.append(quote(key)).append(':');
        if (value instanceof String) {
            out.append(' ').append(quote((String)value)).append('\n');
        }
        else if (value instanceof ConfigNode) {
            out.append('\n');
            write((ConfigNode)value, indent + 2, out);
        }
        else {
            out.append('\n');
            for (Object item : ((ConfigList)value).items) {
                out.append(" ".repeat(indent + 2)).append("- ");
                if (item instanceof ConfigNode) {
                    // A mapping item puts its first entry on the "- " line and the rest at
                    // indent+4, the column after "- ". That is the column parseSequence computes
                    // as restIndent when the file is read back.
                    boolean firstEntry = true;
                    for (Map.Entry<String, Object> entry : ((ConfigNode)item).entries.entrySet()) {
                        if (!firstEntry) {
                            out.append(" ".repeat(indent + 4));
                        }
                        firstEntry = false;
                        writeEntry(entry.getKey(), entry.getValue(), indent + 4, out);
                    }
                    // Still true here means the mapping had no entries, which is written as "{}".
                    if (firstEntry) {
                        out.append("{}\n");
                    }
                }
                else {
                    out.append(quote(String.valueOf(item))).append('\n');
                }
            }
        }
    }

    /**
     * A value stays plain only when it is non-empty, has no surrounding spaces, contains no ": ",
     * " #" or newline, does not end in ":" and does not start with a YAML indicator character.
     * Otherwise it is double-quoted, with backslash, quote and newline escaped in the form scalar
     * undoes. Example: "a: b" is written as "a: b" in double quotes.
     */
    @NotNull
    private static String quote(@NotNull String value) {
        boolean plain = !value.isEmpty() && value.equals(value.trim()) && !value.contains(": ") && !value.contains(" #")
                && !value.endsWith(":") && "-?:,[]{}#&*!|>'\"%@`".indexOf(value.charAt(0)) < 0 && !value.contains("\n");
        return plain ? value : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
