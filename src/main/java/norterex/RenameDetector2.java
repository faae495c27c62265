/*
 * Collects status changes into four lists (added, untracked, removed, missing), pairs them as
 * renames and reports each pair to a RenameHandler. Callers feed entries through addChange and
 * then call detectRenames. Removed entries are first paired with added ones by RenameFinder using
 * stored object ids. When a scanner is present and the limit allows, missing entries are then
 * matched to untracked files by name, size and modification time, and the remainder go to
 * RenameFinder with hashes read from the working tree. Paths already paired are tracked, and a
 * repeat aborts with a RenameException carrying a diagnostic dump.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameDetector2 {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.status.rename");
    /**
     * Gates the linear contains checks in addChange; defaults to whether this is a debug build
     * when the setting is absent.
     */
    private static final boolean ASSERTIONS_ENABLED = Settings.getBoolean("core.status.rename.assertions",
            ConfigDefault.isDebugBuild());

    private final RepoConfig                  repository;
    private final StatusScanner               cache;
    /**
     * Passed to the attribute scan and hash computation of untracked files; the lazy content
     * reader in the content phase uses CancelFlag.DEFAULT instead.
     */
    private final CancelFlag                    hashType;
    @NotNull
    private final DetailsAppender             details;
    private final List<ChangeEntry>           added;
    private final List<ChangeEntry>           untracked;
    private final List<ChangeEntry>           removed;
    private final List<ChangeEntry>           missing;
    /**
     * From-paths of every entry passed to addChange, whatever its type; a second entry with the
     * same from-path aborts.
     */
    private final Set<Range>                  seenPaths;
    /**
     * Zero stops detection after the exact phase. A negative value still runs the name/size/time
     * matching, but any leftover count exceeds it, so the content phase is skipped.
     */
    private final int                         renameLimit;

    public RenameDetector2(int renameLimit, @NotNull RepoConfig repository, @Nullable StatusScanner cache,
            @NotNull CancelFlag hashType, @NotNull DetailsAppender details) {
        this.renameLimit = renameLimit;
        this.repository = repository;
        this.cache = cache;
        this.hashType = hashType;
        this.details = details;
        this.added = new ArrayList<>();
        this.untracked = new ArrayList<>();
        this.removed = new ArrayList<>();
        this.missing = new ArrayList<>();
        this.seenPaths = new HashSet<>();
    }

    public RepoConfig getRepository() {
        return repository;
    }

    public boolean isEnabled() {
        return renameLimit > 0;
    }

    /**
     * Records the from-path before routing, so an entry whose type is none of the four is not
     * stored in any list but still blocks later entries with the same path. failWithDump always
     * throws, so a duplicate never reaches the lists.
     */
    public void addChange(ChangeEntry e) {
        Range fromPath = e.getFromPath();

        if (!seenPaths.add(fromPath)) {
            failWithDump(e.getType().getLabel(), fromPath.getPath(), null);
        }

        // Relies on ChangeEntry equality; each check scans a whole list, which is why it sits
        // behind the flag.
        if (ASSERTIONS_ENABLED) {
            Check.check(!added.contains(e));
            Check.check(!untracked.contains(e));
            Check.check(!removed.contains(e));
            Check.check(!missing.contains(e));
        }

        ChangeType type = e.getType();
        if (type == ChangeType.added) {
            added.add(e);
        } else if (type == ChangeType.untracked) {
            untracked.add(e);
        } else if (type == ChangeType.removed) {
            removed.add(e);
        } else if (type == ChangeType.missing) {
            missing.add(e);
        }
    }

    /**
     * Runs both phases and returns their timings; the handler is called once per pair found.
     */
    public RenameStats detectRenames(RenameHandler handler) throws GitException2 {
        return runRenameDetection(handler);
    }

    /**
     * Builds a text dump of the four lists, the offending path, optional scanned paths, index
     * entries, the HEAD tree and all config values, then always throws. Callers in this class pass
     * null for scannedPaths, so the SCANNED section is omitted. Each later section catches its own
     * failures and writes them into the dump, so gathering diagnostics never replaces the
     * RenameException.
     */
    private void failWithDump(String action, String msg, @Nullable ScanResult scannedPaths) {

        StringBuilder builder = new StringBuilder();

        builder.append("ADDED:\n");
        for (ChangeEntry ce : added) {
            builder.append(ce.getFromPath())
                    .append("\t")
                    .append(ce.getToPath())
                    .append("\n");
        }

        builder.append("REMOVED:\n");
        for (ChangeEntry ce : removed) {
            builder.append(ce.getFromPath())
                    .append("\t")
                    .append(ce.getToPath())
                    .append("\n");
        }

        builder.append("UNTRACKED:\n");
        for (ChangeEntry ce : untracked) {
            builder.append(ce.getFromPath())
                    .append("\t")
                    .append(ce.getToPath())
                    .append("\n");
        }

        builder.append("MISSING:\n");
        for (ChangeEntry ce : missing) {
            builder.append(ce.getFromPath())
                    .append("\t")
                    .append(ce.getToPath())
                    .append("\n");
        }

        builder.append("DUPLICATE:\n")
                .append(msg)
                .append("\n");

        if (scannedPaths != null) {
            builder.append("SCANNED:\n");
            for (ScannedPath sp : scannedPaths.getPaths()) {
                builder.append(sp).append("\n");
            }
        }


        builder.append("INDEX:\n");
        // Any exception while reading the index leaves whatever entries were already written,
        // followed by NULL.
        try {
            DirCacheReader.readFile(repository.getSource().indexFile(), (objectId, stage, fullPath, commitId, entry, indexChecksum,
                    setSkipWorkTreeBit, structurallyResetFiles, stateResetFiles, stashCounter, tableChecksum,
                    skippedWorkTreeBitMergeConflict, skippedWorkTreeBitCachedConflict, assumeUnchanged) -> {

                // The object id bytes are written once as UTF-8 text and again through
                // StringUtils.appendTo inside brackets. An IOException from the second write is
                // swallowed so one entry cannot stop the dump.
                builder.append(new String(objectId, StandardCharsets.UTF_8))
                        .append(" ").append(entry.getName())
                .append(" [");

                try {
                    StringUtils.appendTo(new ByteArrayInputStream(objectId), builder);
                } catch (IOException e) {
                    // ignore
                }
                builder.append(" ]").append("\n");

                return true;
            }, false);
        } catch (Exception e) {
            builder.append("NULL").append("\n");
        }

        builder.append("HEAD:\n");
        try {
            // HEAD may be absent, or its commit may be missing from the tree index; in both cases
            // the section stays empty.
            CommitId headId = repository.getHeadCommit();
            TreeRef treeRef = headId != null ? repository.getTreeIndex().lookup(headId) : null;
            if (treeRef != null) {
                TreeWalkBuilder b = repository.newTreeWalk();
                b.setTree(treeRef.getTreeId());
                b.setRecursive(true);
                TreeEntryWalk tw = b.build();
                while (tw.hasNext()) {
                    builder.append(tw.getPath())
                            .append(" [");
                    try {
                        StringUtils.appendTo(new ByteArrayInputStream(tw.getBlob()), builder);
                    } catch (IOException e) {
                        // ignore
                    }
                    builder.append(" ]").append("\n");
                }
            }
        } catch (GitException2 e) {
            builder.append(e.getMessage()).append("\n");
        }

        builder.append("CONFIG:\n");
        try {
            ReadableConfig config = repository.getConfig();
            // Top-level keys print as section.name=value and subsection keys as
            // section.subsection.name=value; a RuntimeException contributes only its message.
            for (String section : config.getSections()) {
                for (String name : config.getEntries(section)) {
                    builder.append(section).append(".").append(name)
                            .append("=").append(config.getString(section, null, name))
                            .append("\n");
                }

                for (String subsection : config.getSubsections(section)) {
                    for (String name : config.getKeys(section, subsection)) {
                        builder.append(section).append(".").append(subsection).append(".").append(name)
                                .append("=").append(config.getString(section, subsection, name))
                                .append("\n");
                    }
                }
            }
        } catch (RuntimeException e) {
            builder.append(e.getMessage());
        }

        // Lets the owner add its own context before the exception is raised.
        details.appendDetails(builder);

        throw new RenameException(action, builder.toString());
    }

    /**
     * Wall-clock milliseconds per phase. With renameLimit zero the result is the exact time and
     * three zeros. Otherwise the last two fields are the full untracked and missing counts, not
     * the unmatched ones: 5 untracked and 3 missing give 5 and 3 however many were paired.
     */
    private RenameStats runRenameDetection(RenameHandler handler) throws GitException2 {

        long start = System.currentTimeMillis();

        matchExactRenames(handler);

        long afterExact = System.currentTimeMillis();

        if (renameLimit == 0) {
            return new RenameStats(afterExact - start, 0, 0, 0);
        }

        matchInexactRenames(handler);

        long afterInexact = System.currentTimeMillis();

        return new RenameStats(afterExact - start, afterInexact - afterExact, untracked.size(), missing.size());
    }

    /**
     * Removed entries become deletions and added entries additions, keyed by path string with
     * their object ids. Pairs are looked up in the shared map by those names.
     */
    private void matchExactRenames(RenameHandler handler) {
        RenameFinder finder = new RenameFinder(repository.getConfigFiles());
        Map<String, ChangeEntry> changeEntryByName = new HashMap<>();

        for (ChangeEntry e : removed) {
            String name = e.getFromPath().getPath();
            finder.deleteFile(name, Check.requireNotNull(e.getObjectId()));
            changeEntryByName.put(name, e);
        }

        // Without removed entries there is no rename source, so added entries are not even
        // registered.
        if (changeEntryByName.isEmpty()) {
            return; // nothing to do
        }

        for (ChangeEntry e : added) {
            String name = e.getFromPath().getPath();
            finder.addFile(name, Check.requireNotNull(e.getObjectId()));
            changeEntryByName.put(name, e);
        }

        // Local to this phase; Check.check fails if the finder puts one path in two pairs.
        Set<Range> processedPaths = new HashSet<>();

        List<RenamePair> pairs = finder.findRenames();
        for (RenamePair re : pairs) {
            ChangeEntry fromChange = changeEntryByName.get(re.source());
            ChangeEntry toChange = changeEntryByName.get(re.target());

            Check.check(processedPaths.add(fromChange.getFromPath()));
            Check.check(processedPaths.add(toChange.getFromPath()));
            handler.handleRename(fromChange, toChange, re.score());
        }
    }

    /**
     * Three steps: cheap matching by name, size and time; collection of leftovers; then content
     * comparison through RenameFinder, bounded by renameLimit and the finder's file size limit.
     */
    private void matchInexactRenames(RenameHandler handler) throws GitException2 {
        // Without a scanner the working tree cannot be read, so the whole phase is skipped.
        if (cache == null || renameLimit == 0) {
            return;
        }

        // index 'untracked' entries by name, size and modification time
        CommitGraph graph = CommitGraph.create();

        // A negative size or modification time counts as unknown, and such entries take no part in
        // key matching. graph.find later yields either one entry or a collection when several
        // share a key.
        for (ChangeEntry e : untracked) {
            Range path = e.getFromPath();
            long size = e.getSize();
            long lastModified = e.getLastModified();
            if (size < 0 || lastModified < 0) {
                continue;
            }
            String name = path.getName();
            graph.add(new ContentKey(name, size, lastModified), e);
        }

        Set<Range> matchedPaths = new HashSet<>();
        Map<ContentKey, List<ChangeEntry>> firstByKey = new HashMap<>();

        // Sorting by PathOrder makes the result deterministic: when several missing entries
        // compete for the same untracked files, earlier paths choose first.
        List<ChangeEntry> sortedMissing = CollectionUtil.sorted(missing, (e1, e2) -> PathOrder.INSTANCE.compare(e1.getFromPath(), e2.getFromPath()));

        // look up each missing entry among the untracked ones
        for (ChangeEntry ce : sortedMissing) {
            Range fromPath = ce.getFromPath();
            long size = ce.getSize();
            long lastModified = ce.getLastModified();
            if (size < 0 || lastModified < 0) {
                continue;
            }

            String name = fromPath.getName();
            ContentKey missingKey = new ContentKey(name, size, lastModified);

            // Null means no untracked file has the same name, size and time.
            Object value = graph.find(missingKey);
            if (value == null) {
                continue;
            }

            @Nullable ChangeEntry UntrackedEntry = null;
            // A single candidate already taken by an earlier missing entry leaves this one
            // unmatched here; it may still pair in the content phase.
            if (value instanceof ChangeEntry) {
                UntrackedEntry = (ChangeEntry) value;

                if (matchedPaths.contains(UntrackedEntry.getFromPath())) {
                    continue;
                }
            } else if (value instanceof Collection<?>) {
                @SuppressWarnings("unchecked")
                Collection<ChangeEntry> entries = (Collection<ChangeEntry>) value;

                // The sorted candidate list is built once per key and cached, so later missing
                // entries with the same key reuse it; findBestCandidate skips candidates already
                // taken.
                @Nullable List<ChangeEntry> entryList = firstByKey.computeIfAbsent(missingKey, k -> CollectionUtil.sorted(entries, (ChangeEntry e1, ChangeEntry e2) -> PathOrder.INSTANCE.compare(e1.getFromPath(), e2.getFromPath())));

                UntrackedEntry = findBestCandidate(ce, entryList, matchedPaths);

                if (UntrackedEntry == null) {
                    continue;
                }
            } else {
                // Any other value from the graph is unexpected and aborts detection.
                throw new CommitNetException();
            }

            // Both sides are recorded before the handler runs, and a repeat aborts via
            // failDuplicate. A key match is reported with score 100.
            if (!matchedPaths.add(fromPath)) {
                failDuplicate("missing1", untracked, missing, null, fromPath);
            }
            Range unpath = UntrackedEntry.getFromPath();
            if (!matchedPaths.add(unpath)) {
                failDuplicate("untracked1", untracked, missing, null, unpath);
            }
            handler.handleRename(ce, UntrackedEntry, 100);
        }

        // Only entries untouched by the key matching go on to content comparison.
        List<ChangeEntry> notMatchedUntrackedEntries = new ArrayList<>();
        for (ChangeEntry e : untracked) {
            if (!matchedPaths.contains(e.getFromPath())) {
                notMatchedUntrackedEntries.add(e);
            }
        }

        List<ChangeEntry> notMatchedMissingEntries = new ArrayList<>();
        for (ChangeEntry e : missing) {
            if (!matchedPaths.contains(e.getFromPath())) {
                notMatchedMissingEntries.add(e);
            }
        }

        RepoSource source = repository.getSource();

        // The limit applies to the combined leftovers: with limit 10, 4 missing plus 7 untracked
        // make 11, so content comparison is skipped entirely.
        int inexactSize = notMatchedMissingEntries.size() + notMatchedUntrackedEntries.size();
        if (inexactSize > renameLimit) {
            return;
        }

        RenameFinder finder = new RenameFinder(repository.getConfigFiles());
        Map<String, ChangeEntry> changeEntryMap = new HashMap<>();

        // The same limit filters missing blobs here and sizes the working-tree snapshot below.
        int fileSizeLimit = RenameFinder.fileSizeLimit();

        Set<String> scannedPaths = new HashSet<>();

        // Missing entries whose blob exceeds the size limit are left out. The rest are registered
        // as deletions with their blob size, and their path goes into scannedPaths.
        for (ChangeEntry e : notMatchedMissingEntries) {
            String name = e.getFromPath().getPath();
            CommitId objectId = Check.requireNotNull(e.getObjectId());
            long blobSize = RepoSource.blobSize(objectId, source);
            if (blobSize > fileSizeLimit) {
                continue;
            }

            markPath(name, false, scannedPaths);
            finder.deleteBlob(name, objectId, blobSize);
            changeEntryMap.put(name, e);
        }

        // If no deletion was registered, no untracked file could pair, so none is hashed.
        if (changeEntryMap.isEmpty()) {
            return;
        }

        AttributeSet attributes = this.cache.getFileAttributes();
        FileStatusFactory fileStatuses = this.cache.newSnapshot(fileSizeLimit);

        for (ChangeEntry e : notMatchedUntrackedEntries) {
            String name = e.getFromPath().getPath();
            // An untracked file absent from the snapshot is skipped and never enters the map.
            FileStatus fileStatus = fileStatuses.get(e.getFromPath());
            if (fileStatus == null) {
                continue;
            }

            changeEntryMap.put(name, e);

            // Attempts run from 0 to 3, so a file is tried at most four times. After the fourth
            // IOException the error is logged and the file is left out of the comparison.
            for (int attempt = 0; ; attempt++) {
                try {
                    // The callback hashes the stream; a null hash becomes an IOException, which
                    // triggers a retry. Only a successful hash marks the path and registers the
                    // blob. Content is supplied lazily by a second scan: a null result becomes an
                    // empty array and an IOException is wrapped in GitException2.
                    attributes.scan(fileStatus, null, hashType, (in, size) -> {
                        @Nullable CommitId hash = attributes.hashOf(in, size, hashType);
                        if (hash == null) {
                            throw new IOException("Couldn't determine hash for '" + name + "'");
                        }
                        markPath(name, true, scannedPaths);
                        finder.addBlob(name, hash, () -> {
                            try {
                                byte[] bytes = (byte[]) attributes.scan(fileStatus, null, CancelFlag.DEFAULT, (in2, size2) -> StreamUtil.readAll(in2), null);
                                return bytes != null ? bytes : new byte[0];
                            } catch (IOException e1) {
                                throw new GitException2(e1);
                            }
                        });
                        // The scan's own result is not used here.
                        return in;
                    }, null);
                    break;
                } catch (IOException ex) {
                    if (attempt >= 3) {
                        LOG.error(ex.getMessage() + "; too many retries", ex);
                        break;
                    }
                    LOG.warn(ex.getMessage() + "; retrying ...");
                }
            }
        }

        // Pairs are mapped back by path. A path already used in the key phase or an earlier pair
        // aborts, and the dump includes the full pair list.
        List<RenamePair> inexactPairs = finder.findRenames();
        for (RenamePair pair : inexactPairs) {
            ChangeEntry missingChange = changeEntryMap.get(pair.source());
            ChangeEntry untrackedChange = changeEntryMap.get(pair.target());

            Range mm = missingChange.getFromPath();
            if (!matchedPaths.add(mm)) {
                failDuplicate("missing2", notMatchedUntrackedEntries, notMatchedMissingEntries, inexactPairs, mm);
            }

            Range um = untrackedChange.getFromPath();
            if (!matchedPaths.add(um)) {
                failDuplicate("untracked2", notMatchedUntrackedEntries, notMatchedMissingEntries, inexactPairs, um);
            }
            handler.handleRename(missingChange, untrackedChange, pair.score());
        }
    }

    /**
     * Each path may be registered once across deletions and additions; a second time aborts,
     * labelled added or deleted. The return value is always true.
     */
    private boolean markPath(String path, boolean added, Set<String> scannedPaths) {
        if (!scannedPaths.add(path)) {
            failWithDump(added ? "added" : "deleted", path, null);
        }
        return true;
    }

    /**
     * Skips taken candidates and keeps the one whose common range with the missing path has the
     * longest path string. Because the comparison is strict, ties keep the earliest candidate in
     * PathOrder: lengths 3, 5, 5 select the second. Returns null when every candidate is taken.
     */
    @Nullable
    private static ChangeEntry findBestCandidate(@NotNull ChangeEntry missingEntry, @NotNull List<ChangeEntry> entryList,
                                                 @NotNull Set<Range> matchedPaths) {

        @Nullable ChangeEntry bestCandidate = null;
        @Nullable Range bestCommon = null;

        for (ChangeEntry candidate : entryList) {
            Range candidatePath = candidate.getFromPath();
            if (matchedPaths.contains(candidatePath)) {
                continue;
            }

            Range common = FileLocator.commonRange(missingEntry.getFromPath(), candidatePath);

            if (bestCandidate == null) {
                bestCandidate = candidate;
                bestCommon = common;
                continue;
            }

            // take the longest match
            if (common.getPath().length() > bestCommon.getPath().length()) {
                bestCandidate = candidate;
                bestCommon = common;
            }
        }

        return bestCandidate;
    }

    /**
     * Always throws RenameException with the action label, the duplicate path and both lists. The
     * raw lists must hold ChangeEntry objects, and matched must hold RenamePair objects, or the
     * casts fail.
     */
    private static void failDuplicate(@NotNull String action, @NotNull List untracked, @NotNull List missing,
                                      @Nullable List matched, @NotNull Range newPath) {
        StringBuilder builder = new StringBuilder();
        builder.append(action).append("\n");
        builder.append("DUPLICATE:\n");
        builder.append(newPath).append("\n");

        builder.append("UNTRACKED:\n");
        for (Object un : untracked) {
            ChangeEntry ce = (ChangeEntry)un;

            builder.append(ce.getFromPath())
                    .append("\t")
                    .append(ce.getToPath())
                    .append("\n");
        }

        builder.append("MISSING:\n");
        for (Object m : missing) {
            ChangeEntry ce = (ChangeEntry)m;

            builder.append(ce.getFromPath())
                    .append("\t")
                    .append(ce.getToPath())
                    .append("\n");
        }

        // The key phase passes null because it has no pair list, so ENTRIES appears only for
        // content-phase duplicates.
        if (matched != null) {
            builder.append("ENTRIES:\n");
            for (Object m : matched) {
                RenamePair pair = (RenamePair)m;
                builder.append(pair.toString())
                    .append("\n");
            }
        }

        throw new RenameException(action, builder.toString());
    }
}
