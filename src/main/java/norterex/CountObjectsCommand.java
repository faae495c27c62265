/*
 * Runs git count-objects -v and feeds its output through a GcStatsParser, whose GcStats result is
 * read only after execute returns and the output is complete.
 */
package norterex;

import java.util.Arrays;

public class CountObjectsCommand extends PathspecCommand {
    public CountObjectsCommand(@org.jetbrains.annotations.NotNull RepoKey repoKey2, @org.jetbrains.annotations.NotNull ProcessRunner2 processRunner2) {
        super(repoKey2, processRunner2);
    }

    public GcStats countObjects(@org.jetbrains.annotations.NotNull ProgressMonitor3 monitor3) throws GitException2 {
        GcStatsParser parser = new GcStatsParser(monitor3);
        execute("count-objects", Arrays.asList("-v"), parser);
        return parser.toStats();
    }
}
