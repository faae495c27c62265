package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.attributes.Attribute;
import org.eclipse.jgit.attributes.AttributesNode;
import org.eclipse.jgit.attributes.AttributesRule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The .gitattributes of one working-tree directory, chained to those of its parent directories, as the status scan
 * reads them: the filter driver of a file and whether Git-LFS makes it lockable.
 */
public final class TreeCache {
    private final @Nullable Path root;
    private final @NotNull Range directory;
    private final @NotNull List<AttributesRule> rules;
    private final @Nullable TreeCache parent;

    private TreeCache(@Nullable Path root, @NotNull Range directory, @NotNull List<AttributesRule> rules, @Nullable TreeCache parent) {
        this.root = root;
        this.directory = directory;
        this.rules = rules;
        this.parent = parent;
    }

    /** The attributes of the working tree's root directory. */
    public static @NotNull TreeCache create(@NotNull Path root) throws IOException {
        return new TreeCache(root, Range.ROOT, read(Range.toPath(root, Range.of(".gitattributes"))), null); //NON-NLS
    }

    /** No attributes at all (where attributes are not evaluated). */
    public static @NotNull TreeCache empty() {
        return new TreeCache(null, Range.ROOT, Collections.emptyList(), null);
    }

    /** The attributes of a subdirectory, on top of those of {@code parent}. */
    public @NotNull TreeCache createChild(@NotNull Range dir, @NotNull TreeCache parent) throws IOException {
        if (root == null) {
            return parent;
        }
        List<AttributesRule> childRules = read(Range.toPath(root, Range.child(dir, ".gitattributes"))); //NON-NLS
        return childRules.isEmpty() ? parent : new TreeCache(root, dir, childRules, parent);
    }

    private static @NotNull List<AttributesRule> read(@NotNull Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return Collections.emptyList();
        }
        AttributesNode node = new AttributesNode();
        try (InputStream in = Files.newInputStream(file)) {
            node.parse(in);
        }
        return node.getRules();
    }

    /** The value of the attribute for the path ({@code "set"}/{@code "unset"} for set and unset attributes), {@code null} if unspecified. */
    public @Nullable String getAttribute(@NotNull Range path, @NotNull String name) {
        for (TreeCache cache = this; cache != null; cache = cache.parent) {
            Range relative = path.relativeTo(cache.directory);
            if (relative == null) {
                continue;
            }
            List<AttributesRule> list = cache.rules;
            for (int i = list.size() - 1; i >= 0; i--) {
                AttributesRule rule = list.get(i);
                if (!rule.isMatch(relative.getPath(), false)) {
                    continue;
                }
                for (Attribute attribute : rule.getAttributes()) {
                    if (attribute.getKey().equals(name)) {
                        switch (attribute.getState()) {
                            case SET:
                                return "set"; //NON-NLS
                            case UNSET:
                                return "unset"; //NON-NLS
                            case CUSTOM:
                                return attribute.getValue();
                            default:
                                return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** What {@link ResultLoader#load} gives for the path: (no content read here, its filter driver, complete). */
    public @NotNull TreeEntry getEntry(@NotNull Range path) {
        return new TreeEntry(null, getAttribute(path, "filter"), Boolean.TRUE); //NON-NLS
    }

    public boolean isLockable(@NotNull Range path) {
        return "set".equals(getAttribute(path, "lockable")); //NON-NLS
    }

    /** Whether any attribute is given for the path. */
    public boolean contains(@NotNull Range path) {
        return getAttribute(path, "filter") != null || getAttribute(path, "lockable") != null //NON-NLS
                || getAttribute(path, "text") != null || getAttribute(path, "eol") != null; //NON-NLS
    }
}
