// Stands in for the svngitkit update (GsUpdate): `git svn rebase`, counting the SVN revisions it brings in.
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class SvnUpdateOperation extends SvnOperation {
    private static final Pattern FETCHED = Pattern.compile("^r\\d+ = [0-9a-f]{40}", Pattern.MULTILINE);

    private StatsListener statsListener = StatsListener.NONE;

    SvnUpdateOperation(@NotNull SvnWorkingCopy workingCopy) {
        super(workingCopy);
    }

    public void setStatsListener(@NotNull StatsListener statsListener) {
        this.statsListener = statsListener;
    }

    @Override
    protected void run(@NotNull ProgressAdapter progress) throws VcsException {
        long start = System.nanoTime();
        String output = gitSvn(progress, "rebase");
        long count = 0;
        Matcher m = FETCHED.matcher(output);
        while (m.find()) {
            count++;
        }
        statsListener.report(count, System.nanoTime() - start, 1_000_000_000L);
    }
}
