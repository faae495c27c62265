/*
 * Scans a JVM native crash log line by line. It takes the first matching header line as the
 * summary and adds a CrashProblem for each text pattern found. parse is the only way to build one,
 * and the getters return the summary and the EnumSet it filled.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A JVM native crash log (hs_err_pid*.log): its summary line and the known problems found in it.
 */
public final class CrashLog {
    /**
     * PID captures the digits after "pid=". PAGEFILE captures the first megabyte count after "page
     * file" within the same comma-free stretch.
     */
    private static final Pattern PID = Pattern.compile("pid=(\\d+)");
    private static final Pattern PAGEFILE = Pattern.compile("page file[^,]*?(\\d+)M", Pattern.CASE_INSENSITIVE);
    private static final long BIG_PID = 1000000;
    private static final long LOW_PAGEFILE_MB = 4096;

    private final String summary;
    private final Set<CrashProblem> problems;

    private CrashLog(@NotNull String summary, @NotNull Set<CrashProblem> problems) {
        this.summary = summary;
        this.problems = problems;
    }

    @NotNull
    public static CrashLog parse(@NotNull InputStream in, @NotNull CrashLogOs os) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        final Set<CrashProblem> problems = EnumSet.noneOf(CrashProblem.class);
        String summary = "";
        // Every check runs on every line, so one line can add several problems, and repeats
        // collapse in the EnumSet.
        for (String line; (line = reader.readLine()) != null; ) {
            // The summary is the first "#" line naming a signal, exception, internal error or
            // memory failure, without the "#" and padding: "#  SIGSEGV (0xb)" gives "SIGSEGV
            // (0xb)". If no line matches, the summary stays empty.
            if (summary.isEmpty() && line.matches("#\\s+(SIG|EXCEPTION_|Internal Error|Out of Memory|There is insufficient).*")) {
                summary = line.substring(1).trim();
            }
            if (line.contains("There is insufficient memory") || line.contains("Out of swap space")) {
                problems.add(CrashProblem.LOW_FREE_MEMORY);
            }
            if (line.contains("EXCEPTION_IN_PAGE_ERROR")) {
                problems.add(CrashProblem.EXCEPTION_IN_PAGE_ERROR);
            }
            if (line.startsWith("Command Line:") && !line.contains("AppController")) {
                problems.add(CrashProblem.HELPER_APPLICATION_CRASHED);
            }
            Matcher matcher = PID.matcher(line);
            // Only "#" lines count here: "pid=1234567" reaches 1000000 and flags BIG_PROCESS_ID.
            if (line.startsWith("#") && matcher.find() && Long.parseLong(matcher.group(1)) >= BIG_PID) {
                problems.add(CrashProblem.BIG_PROCESS_ID);
            }
            matcher = PAGEFILE.matcher(line);
            // This is checked only for Windows logs, on the "Memory:" line: "page file 2048M" is
            // below 4096 and flags LOW_TOTAL_PAGEFILE.
            if (os == CrashLogOs.win && line.startsWith("Memory:") && matcher.find() && Long.parseLong(matcher.group(1)) < LOW_PAGEFILE_MB) {
                problems.add(CrashProblem.LOW_TOTAL_PAGEFILE);
            }
        }
        return new CrashLog(summary, problems);
    }

    @NotNull
    public String getSummary() {
        return summary;
    }

    @NotNull
    public Set<CrashProblem> getProblems() {
        return problems;
    }
}
