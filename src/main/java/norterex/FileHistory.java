/*
 * Runs an hg log over the revisions reached by following the file back from fromRevision,
 * reversed, and keeps each parsed PersonInfo by revision number in output order. A second log
 * reads the two parent numbers of every revision between the lowest and highest collected ones.
 * From that graph, each entry's parents become its nearest ancestors that are themselves in the
 * history, skipping revisions that never touched the file. The entries then go to the handler in
 * collection order until it returns false.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The history of one file in a Mercurial repository, newest first, following copies and renames. The parents of an
 * entry are its nearest ancestors that are in the file's history, so that the entries form a graph of their own.
 */
public final class FileHistory {

    /** Receives an entry and the file's path; returns false to stop. */
    public interface Handler {
        boolean handle(@NotNull LogEntry entry, @NotNull Range lastPath);
    }

    private FileHistory() {
    }

    public static void walk(@NotNull CommandRunner runner, @NotNull Range filepath, @NotNull CommitId fromRevision,
                            @NotNull Handler handler) throws GitException2 {
        CommandBuilder builder = new CommandBuilder("log", runner);
        builder.addOption("--style", PathUtils.toPathString(PersonInfo.getTemplate()));
        // The path sits inside a single-quoted revset string, so its quotes are escaped with a
        // backslash.
        builder.addOption("--rev", "reverse(follow('path:" + filepath.getPath().replace("'", "\\'") + "', " + fromRevision.getHash() + "))");
        // Emptying defaults.log keeps configured default log arguments from changing the output
        // that is parsed.
        builder.addOption("--config", "defaults.log=");
        Map<Integer, PersonInfo> infos = new LinkedHashMap<>();
        try {
            builder.parse(reader -> {
                reader.skip('\0');
                // The output must start with this marker once NULs are skipped. Otherwise nothing
                // is read, infos stays empty and walk returns without calling the handler.
                if (!reader.tryExpect("[)]bYQHP.&?C.G-J7NCE", true)) {
                    return;
                }
                while (reader.tryExpect("commit", true)) {
                    PersonInfo info = PersonInfo.read(reader);
                    // A repeated revision number keeps its first position in the map but takes the
                    // later info.
                    infos.put(info.getNumber(), info);
                }
            });
        } catch (CommitNetException ex) {
            // The parse wraps failures in CommitNetException; a GitException2 cause is rethrown
            // itself so callers see the declared exception.
            if (ex.getCause() instanceof GitException2) {
                throw (GitException2)ex.getCause();
            }
            throw ex;
        }
        if (infos.isEmpty()) {
            return;
        }

        Map<Integer, int[]> dag = readParents(runner, infos.keySet());
        for (PersonInfo info : infos.values()) {
            List<ParentRef> parents = new ArrayList<>();
            for (int rev : nearestAncestors(info.getNumber(), dag, infos.keySet())) {
                parents.add(new ParentRef(infos.get(rev).getHash(), rev));
            }
            if (!handler.handle(new LogEntry(filepath, parents, null, info, null), filepath)) {
                return;
            }
        }
    }

    /** The parent revisions of every revision between the lowest and the highest of {@code revs}. */
    private static Map<Integer, int[]> readParents(CommandRunner runner, Set<Integer> revs) throws GitException2 {
        // The orElse(0) fallback is never reached from walk, which returns early on an empty
        // history.
        int min = revs.stream().mapToInt(Integer::intValue).min().orElse(0);
        int max = revs.stream().mapToInt(Integer::intValue).max().orElse(0);
        // Querying the whole min:max span also returns revisions outside the history, which
        // nearestAncestors must walk through to reach ancestors that are in it.
        String output = runner.run(List.of("log", "--rev", min + ":" + max, "--template", "{rev} {p1rev} {p2rev}\\n",
                                           "--config", "defaults.log="), "log");
        Map<Integer, int[]> dag = new HashMap<>();
        for (String line : output.split("\n")) {
            String[] parts = line.trim().split(" ");
            // Lines that do not split into exactly three fields, such as an empty trailing line,
            // are skipped.
            if (parts.length == 3) {
                dag.put(Integer.parseInt(parts[0]), new int[] {Integer.parseInt(parts[1]), Integer.parseInt(parts[2])});
            }
        }
        return dag;
    }

    /**
     * Walks the parent graph breadth-first, because pop takes from the front and add appends at
     * the end. It stops each path at the first revision in the history. Example: if rev 7 has
     * parents 5 and -1, 5 is not in the history, and 5's parents 3 and 4 are, the result is [3,
     * 4].
     */
    private static List<Integer> nearestAncestors(int rev, Map<Integer, int[]> dag, Set<Integer> history) {
        List<Integer> result = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        Deque<Integer> todo = new ArrayDeque<>();
        int[] parents = dag.get(rev);
        if (parents != null) {
            todo.add(parents[0]);
            todo.add(parents[1]);
        }
        while (!todo.isEmpty()) {
            int parent = todo.pop();
            // A negative number, which p2rev gives when there is no second parent, is skipped. The
            // seen set keeps a revision reached through two merge paths from being walked twice.
            if (parent < 0 || !seen.add(parent)) {
                continue;
            }
            if (history.contains(parent)) {
                if (!result.contains(parent)) {
                    result.add(parent);
                }
                continue;
            }
            int[] next = dag.get(parent);
            if (next != null) {
                todo.add(next[0]);
                todo.add(next[1]);
            }
        }
        return result;
    }
}
