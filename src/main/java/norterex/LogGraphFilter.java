/*
 * Keeps the commit log's text filter state: the declared filter columns, the current matcher and
 * whether filtering is topological. setFilter builds a CommitFilterMatcher from the enabled
 * columns when both text and predicate are present, and clears it otherwise; getMatcher hands it
 * out. createRowSource picks a TopoNodeMatcher, which also gets the merge-inclusion setting, or a
 * plain FilteringNodeMatcher, depending on the topo flag. Changing that flag and calling
 * invalidate both fire a change event. The static helpers test a predicate against commit
 * messages, name pairs, parsed revision names, first-parent history and file or diff content.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The `LogGraphFilter` holds the filter options as well as the filter itself.
 */
public class LogGraphFilter extends AbstractLogFilter {
    static final Logger logger = LoggerFactory.getLogger("norterex.log.graph.filter");
    @SuppressWarnings("rawtypes")
	private static final Charset charset = StandardCharsets.UTF_8;
    @SuppressWarnings("rawtypes")
	private static final BooleanProp alwaysIncludeMergesProp = new @QPropDescB(key = "log.graph.topoFilter.alwaysIncludeContainingMerges", def = false, desc = "Set to `true` to always include (at least) those merge commits by which a matching commit is reachable.") AlwaysIncludeMergesProp();
    @SuppressWarnings("rawtypes")
	private static final BooleanProp persistFileNameProp = new @QPropDescB(key = "log.graph.filter.persistFileNameOption", def = false, desc = "Set to `true` to remember if *File Name* filter option was selected.") PersistFileNameProp();

    final GitSvnIdMetadata nameIndex = new GitSvnIdMetadata();

    /**
     * Chooses the row source in createRowSource; after construction it changes only through
     * setTopoFilter.
     */
    private boolean topoFilter;

    /**
     * Null while no filter is active; setFilter replaces it and invalidate only flags it.
     */
    private CommitFilterMatcher matcher;

    @SuppressWarnings("unchecked")
	public LogGraphFilter(@NotNull FilterColumns columns, boolean topoFilter) {
        super(columns);
        this.topoFilter = topoFilter;
    }

    @Override
    protected void declareColumns(FilterColumns columns) {
        // The file column takes its last flag from the persisted file name setting; content is
        // declared with both flags false.
        columns.add("author", true, true);
        columns.add("committer", true, true);
        columns.add("message", true, true);
        columns.add("ref", true, true);
        columns.add("id", true, true);
        columns.add("file", false, persistFileNameProp.getValue());
        columns.add("content", false, false);
    }

    @Override
    protected void applyDetails(CommitDetails details, FilterColumns columns) {
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void setFilter(@Nullable String text, @Nullable Predicate test, @NotNull FilterColumns columns) {
        // Either argument being null counts as no filter, so getMatcher returns null afterwards.
        if (test == null || text == null) {
            matcher = null;
        } else {
            // Enabled states are read once here and passed as booleans alongside the columns
            // object.
            var matchRef = columns.isEnabled("ref");
            var matchAuthor = columns.isEnabled("author");
            var matchContent = columns.isEnabled("content");
            var matchCommitter = columns.isEnabled("committer");
            var matchFile = columns.isEnabled("file");
            var matchMessage = columns.isEnabled("message");
            var matchId = columns.isEnabled("id");
            matcher = new CommitFilterMatcher(this, text, columns, matchRef, matchAuthor, matchContent, matchCommitter, matchFile, matchMessage, matchId, test);
        }
    }

    @Override
    public NodeMatcher createRowSource(NodeMerger merger, NodeSource source, NodeOrder order) {
        // The merge setting is read on each call, so a changed value applies to the next row
        // source built.
        if (topoFilter)
            return new TopoNodeMatcher(merger, order, source, alwaysIncludeMergesProp.getValue());
        return new FilteringNodeMatcher(merger, order, source);
    }

    @Nullable
    public FilterMatcher getMatcher() {
        return matcher;
    }

    public boolean isTopoFilter() {
        return topoFilter;
    }

    public void setTopoFilter(boolean topoFilter) {
        // Setting the current value again changes nothing and fires no event.
        if (topoFilter == this.topoFilter) return;
        this.topoFilter = topoFilter;
        fireChanged(true);
    }

    /**
     * Invalidates the current matcher and fires a change.
     */
    public void invalidate() {
        // The matcher object is kept and only flagged; with no matcher only the change event
        // fires.
        if (matcher != null)
            matcher.invalidated = true;
        fireChanged(true);
    }

    private static boolean anyCommitMatches(@NotNull Collection collection, @NotNull Predicate predicate) {
        // An empty collection never matches.
        if (collection.isEmpty()) {
            return false;
        }
        // Rows are cast to CommitRow, so any other element type throws ClassCastException; the
        // loop stops at the first message the predicate accepts.
        for (CommitRow row : (Collection<CommitRow>) collection) {
            if (predicate.test(row.getCommit().getMessage())) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesEither(@Nullable String first, @Nullable String second, @NotNull Predicate predicate) {
        // The second value is tested only when the first does not match; null handling is left to
        // CommitDetails.matches.
        return CommitDetails.matches(first, predicate) || CommitDetails.matches(second, predicate);
    }

    @SuppressWarnings("rawtypes")
	private static boolean matchesIndexedName(GitSvnIdMetadata idFilter, GraphNode2 node, Predicate predicate) {
        String name = node.getName();
        // Nodes without a name never match.
        if (name == null)
            return false;

        try {
            // The name is parsed for a revision, which is tested as its String.valueOf text; a
            // name that fails to parse counts as no match.
            return predicate.test(String.valueOf(idFilter.parse(name).getRevision()));
        } catch (ValueFormatException e) {
            return false;
        }
    }

    private static boolean matchesFirstParentOf(@NotNull GraphNode2 node, @NotNull ConfigFiles factory, @NotNull Predicate predicate, @NotNull CancelFlag cancel) {
        // One-element array lets the visitor report a match back out of the walk.
        boolean[] matched = new boolean[]{false};
        CommitMatchVisitor visitor = new CommitMatchVisitor(matched, predicate, cancel);
        ParentWalker walker = new ParentWalker(factory, false, false);
        List parents = Check.notNull(node.getParents());
        // Only the first parent is walked; a node without parents walks an empty list.
        walker.walk(parents.size() > 0 ? parents.subList(0, 1) : Collections.emptyList(), Check.notNull(node.getCommitId()), visitor);
        return matched[0];
    }

    static boolean matchesFirstParentWorkingCopy(@NotNull GraphNode2 node, @NotNull ConfigFiles factory, @NotNull Predicate predicate, @NotNull CancelFlag cancel) {
        WorkingCopy workingCopy = factory.getWorkingCopy();

        boolean[] matched = new boolean[]{false};
        // Same first-parent walk as matchesFirstParentOf, but the visitor also receives the
        // working copy and the node itself.
        WorkingCopyMatchVisitor visitor = new WorkingCopyMatchVisitor(workingCopy, factory, node, matched, predicate, cancel);
        ParentWalker walker = new ParentWalker(factory, false, false);
        List parents = node.getParents();
        walker.walk(parents.size() > 0 ? parents.subList(0, 1) : Collections.emptyList(), node.getCommitId(), visitor);
        return matched[0];
    }

    private static boolean matchesFileContent(@NotNull CommitId commit, @NotNull Predicate predicate, @NotNull ConfigFiles factory) {
        // Commits missing from the store never match.
        if (ConfigFiles.isMissing(commit, factory))
            return false;

        // Content is read as UTF-8 line by line, stopping at the first line the predicate accepts.
        return (Boolean)ConfigFiles.withContent(factory, commit, (stream) -> {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));

            for(String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (predicate.test(line)) {
                    return true;
                }
            }

            return false;
        });
    }

    private static boolean matchesDiffContent(@NotNull CommitId commit1, @NotNull CommitId commit2, @NotNull Predicate predicate, @NotNull ConfigFiles factory) {
        // Both versions are opened nested and compared by DiffContentMatcher, which records a
        // match in result; the diff text goes to an in-memory buffer that is not kept.
        return (Boolean)ConfigFiles.withContent(factory, commit1, (stream1) -> {
            return (Boolean)ConfigFiles.withContent(factory, commit2, (stream2) -> {
                boolean[] result = new boolean[]{false};
                DiffContentMatcher matcher = new DiffContentMatcher(new HashMap(), result, predicate);
                matcher.compare(stream1, stream2, charset.name(), new OutputStreamWriter(new ByteArrayOutputStream(), StandardCharsets.UTF_8));
                return result[0];
            });
        });
    }

    @SuppressWarnings("rawtypes")
	private static boolean matchesAnyEntry(ContentLines lines, int firstEntry, int lastEntry, Predicate test) {
        // Both bounds are inclusive: entries 2 to 4 test three lines, each decoded from its bytes
        // as UTF-8; firstEntry above lastEntry tests none.
        for(int i = firstEntry; i <= lastEntry; ++i) {
            if (test.test(new String(lines.getLine(i).getBytes(), charset))) {
                return true;
            }
        }

        return false;
    }
}
