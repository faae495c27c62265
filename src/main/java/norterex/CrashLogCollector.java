/*
 * Finds native JVM crash logs at the location named by the -XX:ErrorFile option, moves each into a
 * temporary file, parses them for known problems, packs them into a zip and opens a report dialog.
 * run is the only entry point and does these steps in order. Any failure before the zip is
 * complete logs a message and returns without a dialog. Problems are merged across all logs, and
 * that merged set picks the dialog title, the description, the help lines and whether logs are
 * sent.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CrashLogCollector implements Runnable {

  final Logger log;
  final UiContext reporter;
  final AssertionHandler owner;

  CrashLogCollector(AssertionHandler owner, Logger log, UiContext reporter) {
    this.owner = owner;
    this.log = log;
    this.reporter = reporter;
  }

  @Override
  public void run() {
    Path errorFilePath = findErrorFilePath();
    // Only the JVM option tells where crash logs are written; without it there is nothing to
    // search.
    if (errorFilePath == null) {
      log.warn("No -XX:ErrorFile= parameter found, can't find crash logs.");
      return;
    }
    // Only absolute paths are accepted, because the parent directory is used directly for listing
    // and writing.
    if (!errorFilePath.isAbsolute()) {
      log.warn("Invalid -XX:ErrorFile= parameter found, can't find crash logs.");
      return;
    }

    String pattern = PathUtils.getFileName(errorFilePath);
    Path dirPath = errorFilePath.getParent();
    if (dirPath == null || pattern.length() == 0) {
      log.warn("-XX:ErrorFile= contains no file, can't find crash logs.");
      return;
    }
    // A missing directory is created, so a later crash can be written there; a plain file in its
    // place ends the run.
    if (!Files.isDirectory(dirPath)) {
      if (Files.exists(dirPath)) {
        log.warn("-XX:ErrorFile= specifies a directory which is obstructed by a file: " + dirPath);
        return;
      } else {
        try {
          Files.createDirectories(dirPath);
        } catch (IOException e) {
          log.warn("-XX:ErrorFile= specifies a directory which could not be created: " + dirPath, e);
          return;
        }
      }
    }

    // Splits the file name around the first "%p", the JVM's process-id placeholder, into a prefix
    // and a suffix. For example, "hs_err_pid%p.log" gives "hs_err_pid" and ".log". Without a
    // placeholder the whole name is the prefix and the suffix is empty, so any name starting with
    // it matches.
    String start = "%p";
    int pos = pattern.indexOf(start);
    final String startPattern = pos >= 0 ? pattern.substring(0, pos) : pattern;
    final String endPattern = pos >= 0 ? pattern.substring(pos + start.length()) : "";

    log.info("Searching crash logs in " + dirPath);
    final List<Path> logs = ProcessUtils.listFiles(dirPath);
    // Removes entries through the iterator, so the list returned by listFiles must be modifiable.
    for (final Iterator<Path> it = logs.iterator(); it.hasNext(); ) {
      final String name = PathUtils.getFileName(it.next());
      if (!name.startsWith(startPattern) || !name.endsWith(endPattern)) {
        it.remove();
      }
    }
    if (logs.isEmpty()) {
      log.info("Found no crash logs");
      return;
    }
    log.info("Found " + logs.size() + " crash logs");

    final Set<CrashProblem> problems = new HashSet<CrashProblem>();
    // Stays true only if every parsed log reports HELPER_APPLICATION_CRASHED; it also stays true
    // when no log could be parsed.
    boolean onlyHelperCrashes = true;

    // each crash log is taken over into a temporary file, remembering its original name
    List<Path> tmpLogs = new ArrayList<Path>();
    Map<Path, String> displayNames = new HashMap<Path, String>();
    for (Path log : logs) {
      try {
        String name = PathUtils.getFileName(log);
        // The temporary name is reserved with createTempFile in the same directory, deleted, and
        // then the log is moved onto it. A log named x.log becomes x.log.<random>.tmp. A log that
        // fails to move is logged and left out of the report.
        Path tmp = Files.createTempFile(log.getParent(), name + ".", ".tmp");
        ProcessUtils.delete(tmp);
        ProcessUtils.move(log, tmp);

        tmpLogs.add(tmp);
        displayNames.put(tmp, name);
      } catch (final IOException e) {
        LoggerFactory.getLogger("core.assertions").error(e.getMessage(), e);
      }
    }

    // Counts the logs that were moved, not the ones that parse successfully.
    final boolean multiple = tmpLogs.size() >= 2;
    FileTime latest = null;
    for (Path log : tmpLogs) {
      try {
        FileTime fileTime = Files.getLastModifiedTime(log);
        // Keeps the newest modification time across all logs, for the "crashed at" line.
        if (latest == null || fileTime.toMillis() > latest.toMillis()) {
          latest = fileTime;
        }
        try (final InputStream is = Files.newInputStream(log)) {
          final CrashLogOs os = Platform.isWindows() ? CrashLogOs.win :
                        Platform.isLinux() ? CrashLogOs.linux :
                        Platform.isMac() ? CrashLogOs.osx : CrashLogOs.other;
          final CrashLog crashLog = CrashLog.parse(is, os);
          problems.addAll(crashLog.getProblems());
          // Becomes false as soon as any log lacks the helper-crash problem.
          onlyHelperCrashes &= crashLog.getProblems().contains(CrashProblem.HELPER_APPLICATION_CRASHED);

          final StringBuilder sb = new StringBuilder();
          // Joins the problem ids with commas, so two problems give "a,b"; no problems give an
          // empty string, which is passed through StringUtils.emptyToNull.
          for (CrashProblem problem : crashLog.getProblems()) {
            if (sb.length() > 0) {
              sb.append(",");
            }
            sb.append(problem.id);
          }

          final String summary = crashLog.getSummary();
          // Records each crash under its original file name, together with the temporary path that
          // now holds it.
          owner.logger.addNativeCrash(summary, 0, getDisplayName(log, displayNames), PathUtils.toPathString(log), StringUtils.emptyToNull(sb.toString()));
        }
      } catch (IOException e) {
        LoggerFactory.getLogger("core.assertions").error(e.getMessage(), e);
      }
    }

    Path zipPath;
    try {
      // The zip is created next to the crash logs and starts with header.txt; the line labelled
      // version carries the product name.
      zipPath = Files.createTempFile(dirPath, "hs_err_pid", ".zip");
      try (final ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zipPath))) {
        zos.putNextEntry(new ZipEntry("header.txt"));
        final PrintWriter w = new PrintWriter(new OutputStreamWriter(zos, StandardCharsets.UTF_8));
        w.println("build=" + owner.buildNumber);
        w.println("version=" + owner.productName);
        w.println("run=" + ErrorReporter.getRunInfo());
        // Flushes the text into the header entry before the next entry starts; the writer is not
        // closed, because that would also close the zip stream.
        w.flush();

        for (Path log : tmpLogs) {
          // Each log is stored under its original name, not its temporary name.
          zos.putNextEntry(new ZipEntry(getDisplayName(log, displayNames)));
          try (final InputStream is = Files.newInputStream(log)) {
            ProcessUtils.copy(is, zos);
          }
        }

        // The optional extra log is resolved against the crash directory; failing to add it is
        // only logged and does not stop the zip.
        Path backlogData = dirPath.resolve("logs/log.txt.0");
        if (Files.isRegularFile(backlogData)) {
          try {
            zos.putNextEntry(new ZipEntry(PathUtils.getFileName(backlogData)));
            try (final InputStream is = Files.newInputStream(backlogData)) {
              ProcessUtils.copy(is, zos);
            }
          } catch (final IOException e) {
            LoggerFactory.getLogger("core.assertions").error(e.getMessage(), e);
          }
        }

        zos.flush();
      }

      // Temporary copies are deleted only after the zip is complete. Any I/O failure in this block
      // returns without a dialog and leaves them in place.
      for (Path tmp : tmpLogs) {
        Files.deleteIfExists(tmp);
      }
    } catch (IOException e) {
      LoggerFactory.getLogger("core.assertions").error(e.getMessage(), e);
      return;
    }

    String title;
    String description;
    boolean sendLogs;
    List<String> extras = new ArrayList<String>();
    // latest stays null when no modification time could be read, and then no time line is added.
    if (latest != null) {
      final String datetime = AssertionHandler.DATE_FORMAT.format(new Date(latest.toMillis()));
      if (multiple) {
        extras.add(ProductNames.getProductName() + " has crashed multiple times, at " + datetime + " at latest.");
      } else {
        extras.add(ProductNames.getProductName() + " has crashed at " + datetime + ".");
      }
    }

    // The title is chosen by priority: helper-only crashes, then low free memory, then page-in
    // errors, then a generic notice. sendLogs is true only in the two middle cases. For example, a
    // set holding both LOW_FREE_MEMORY and EXCEPTION_IN_PAGE_ERROR picks the low-memory title, but
    // both help lines below are still added.
    if (onlyHelperCrashes) {
      title = "Native Crash Logs";
      description = "Pull/push/rebase operation crashes have been detected";
      extras.add("Following problems were detected:");
      extras.add("\\* [https://help.example/doc/pages/viewpage.action?pageId=24871146 Pull/push/rebase operation failures]");
      sendLogs = false;
    } else if (problems.contains(CrashProblem.LOW_FREE_MEMORY)) {
      title = "Low System Memory Detected";
      description = ProductNames.getProductName() + " has crashed due to insufficient system memory";
      extras.add("Following problems were detected:");
      sendLogs = true;
    } else if (problems.contains(CrashProblem.EXCEPTION_IN_PAGE_ERROR)) {
      title = "Native Crash Logs";
      description = ProductNames.getProductName() + " has crashed due to external reasons";
      extras.add("Following problems were detected:");
      sendLogs = true;
    } else {
      title = "Native Crash Logs";
      description = ProductNames.getProductName() + " crash logs have been detected";
      sendLogs = false;
    }

    // These help lines are added for every matching problem, whichever title branch was taken.
    if (problems.contains(CrashProblem.LOW_FREE_MEMORY)) {
      extras.add("\\* [https://help.example/doc/pages/viewpage.action?pageId=24871142 Your system ran out of virtual memory]");
    }
    if (problems.contains(CrashProblem.LOW_TOTAL_PAGEFILE)) {
      extras.add("\\* [https://help.example/doc/pages/viewpage.action?pageId=24871138 Your pagefile is limited to a low size]");
    }
    if (problems.contains(CrashProblem.BIG_PROCESS_ID)) {
      extras.add("\\* [https://help.example/doc/pages/viewpage.action?pageId=24871140 You probably have a process leak on your system]");
    }
    if (problems.contains(CrashProblem.EXCEPTION_IN_PAGE_ERROR)) {
      extras.add("\\* [https://help.example/doc/pages/viewpage.action?pageId=24871169 Storage device failure]");
    }

    new AssertionCrashLogsTask(this, title, description, extras, sendLogs, zipPath).show();
  }

  /**
   * Falls back to the file's own name when the path was never given a display name.
   */
  private @NotNull String getDisplayName(Path tmp, Map<Path, String> displayNames) {
    String s = displayNames.get(tmp);
    if (s != null) return s;

    String s1 = PathUtils.getFileName(tmp);
    return s1;
  }

  /**
   * Scans the JVM input arguments; if the option appears several times, the last one wins. A value
   * that cannot form a path is logged, and null is returned.
   */
  private @Nullable Path findErrorFilePath() {
    final String errorFileParam = "-XX:ErrorFile=";
    String errorFile = null;

    List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
    for (String arg : arguments) {
      if (arg.startsWith(errorFileParam)) {
        errorFile = arg.substring(errorFileParam.length());
      }
    }

    try {
      return errorFile != null ? Paths.get(errorFile) : null;
    } catch (InvalidPathException e) {
      log.warn(e.getMessage());
    }
    return null;
  }
}
