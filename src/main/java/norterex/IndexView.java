package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The index (laid over HEAD) as the status scan looks it up: entries by working-tree path (case-insensitively where
 * core.ignorecase says so), their state against HEAD, and the comparison of an entry with the file on disk.
 */
public final class IndexView {
    private final @NotNull IndexAccess index;
    private final boolean attributesSupported;
    private final @NotNull AttributeSet attributeSet;
    private @Nullable Map<String, IndexTree> byLowerCasePath;
    private boolean compareContent = true;
    private boolean checkFileMode = true;

    private IndexView(@NotNull IndexAccess index, boolean attributesSupported, @NotNull AttributeSet attributeSet) {
        this.index = index;
        this.attributesSupported = attributesSupported;
        this.attributeSet = attributeSet;
    }

    public static @NotNull IndexView create(@NotNull IndexAccess index, @NotNull ConfigFiles configFiles,
                                            @NotNull ExecutionEnvironment environment, boolean attributesMode) {
        String autocrlf = configFiles.getConfig().getString("core", null, "autocrlf"); //NON-NLS
        boolean convertCrlf = "true".equalsIgnoreCase(autocrlf) || "input".equalsIgnoreCase(autocrlf); //NON-NLS
        return new IndexView(index, attributesMode, new AttributeSet(convertCrlf));
    }

    /**
     * @param compareMode whether a file whose stat data differ from the index is compared by content
     * @param checkMode   whether the executable bit counts (it does not where core.filemode is false)
     */
    public void initialize(@NotNull IndexTree entries, boolean ignoreCase, boolean compareMode, boolean checkMode, @NotNull ConfigFiles configFiles) {
        this.compareContent = compareMode;
        this.checkFileMode = checkMode && configFiles.getConfig().getBoolean("core", "filemode", true); //NON-NLS
        if (ignoreCase) {
            Map<String, IndexTree> map = new HashMap<>();
            addLowerCase(entries, map);
            byLowerCasePath = map;
        }
    }

    private static void addLowerCase(@NotNull IndexTree node, @NotNull Map<String, IndexTree> map) {
        map.putIfAbsent(node.getPath().getPath().toLowerCase(Locale.ROOT), node);
        for (FileStatusEntry2 child : node.getChildren()) {
            addLowerCase((IndexTree)child, map);
        }
    }

    public @NotNull IndexTree getTree() {
        return index.getTree();
    }

    /** The entry at the path; a directory entry only if {@code allowTree}. */
    public @Nullable FileStatusEntry2 getEntry(@NotNull Range path, boolean allowTree) {
        Map<String, IndexTree> lowerCase = byLowerCasePath;
        IndexTree entry = lowerCase != null ? lowerCase.get(path.getPath().toLowerCase(Locale.ROOT)) : index.getTree().find(path);
        if (entry == null || entry.isTree() && !allowTree) {
            return null;
        }
        return entry;
    }

    public boolean isAttributesSupported() {
        return attributesSupported;
    }

    public @NotNull AttributeSet getAttributeSet() {
        return attributeSet;
    }

    /** The state of the entry in the index against HEAD; {@code null} for a directory. */
    public static @Nullable EntryType getEntryType(@NotNull FileStatusEntry2 entry) {
        if (entry.isConflicted()) {
            return EntryType.CONFLICTED;
        }
        CommitId head = entry.getObjectId();
        CommitId indexed = entry.getIndexObjectId();
        if (head == null && indexed == null) {
            return null;
        }
        if (head == null) {
            return EntryType.ADDED;
        }
        if (indexed == null) {
            return EntryType.REMOVED;
        }
        return head.equals(indexed) && entry.getMode() == entry.getIndexMode() ? EntryType.FILE : EntryType.MODIFIED;
    }

    public static @Nullable AttrInfo getAttrInfo(@NotNull FileStatusEntry2 entry) {
        return entry instanceof IndexTree ? ((IndexTree)entry).getAttrInfo() : null;
    }

    /**
     * Compares the index entry with the file on disk: stat data first, content where they differ.
     *
     * @return {@code null} where the entry has no index side to compare with or the comparison was cancelled
     */
    public @Nullable EntryInfo compare(@NotNull FileStatusEntry2 entry, @NotNull FileStatusEntry file, @NotNull CancelFlag cancel) {
        PathKind mode = entry.getIndexMode();
        CommitId indexed = entry.getIndexObjectId();
        if (mode == null || indexed == null || mode == PathKind.GITLINK || file.path == null) {
            return null;
        }
        boolean isLink = file.stat == FileStat.SYMLINK;
        boolean fileModeChanged = isLink != (mode == PathKind.SYMLINK);
        boolean modeChanged = !isLink && checkFileMode && file.executable != (mode == PathKind.EXECUTABLE_FILE);
        if (fileModeChanged) {
            return new EntryInfo(false, true, true, modeChanged, false);
        }
        if (file.size == entry.getSize() && file.modified / 1_000_000 == entry.getModifiedTime()) {
            return new EntryInfo(false, false, false, modeChanged, false);
        }
        if (!compareContent) {
            return new EntryInfo(false, false, true, modeChanged, false);
        }
        try {
            CommitId actual;
            if (isLink) {
                actual = attributeSet.hashOf(String.valueOf(file.linkTarget).getBytes(StandardCharsets.UTF_8));
            }
            else {
                try (InputStream in = Files.newInputStream(file.path)) {
                    actual = attributeSet.hashOf(in, Files.size(file.path), cancel);
                }
            }
            if (actual == null) {
                return null;
            }
            boolean equal = actual.equals(indexed);
            return new EntryInfo(false, false, !equal, modeChanged, equal);
        }
        catch (IOException e) {
            return EntryInfo.UNREADABLE;
        }
    }
}
