/*
 * Installs one handler as the process-wide assertion handler, logger and uncaught-exception
 * handler, and routes each reported throwable to a tagged log entry, an error dialog, or process
 * exit. create builds the handler and registers it with LoggerFactory, Check and Thread before
 * returning it. The Logger methods forward info and higher levels to the ErrorReporter and drop
 * trace and debug. reportThrowable asks classifyThrowable, which walks the cause chain, for a
 * HandlingResult; null means no special case matched, and the generic dialog is shown. After an
 * OutOfMemoryError, the outOfMemory flag makes every later report a no-op.
 */
package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AssertionHandler implements ThrowableHandler, Logger, HostApp {

  /**
   * Formats crash times to minute precision as year-month-day hour:minute; CrashLogCollector reads
   * it when describing the latest crash.
   */
  static final @NotNull DateFormat DATE_FORMAT;

  static {
    DATE_FORMAT = DateFormats.wrap(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
  }

  /**
   * Computed in create, before any error is reported, and later used as the body of the
   * out-of-memory dialog; it stays null if create was never called.
   */
  private static String memoryMessage;

  private static @NotNull String getOutOfMemoryTitle() {
    return "Out Of Memory";
  }

  final ErrorReporter logger;
  private final String supportContact;
  final String contactName;
  final TaskRunner executor;
  final String productName;
  final int buildNumber;

  /**
   * Never cleared once set, so the first OutOfMemoryError silences all later reports; every read
   * and write is done under the instance lock.
   */
  private boolean outOfMemory;

  /**
   * Builds the handler, then registers it in three global places, so create is meant to run once
   * at startup. useBundle only changes the wording of the memory advice. Uncaught exceptions
   * arrive with the thread name as the message, which the handler ignores.
   */
  public static @NotNull AssertionHandler create(@NotNull String productName,
                                                 @NotNull String version,
                                                 int buildNumber,
                                                 @NotNull HostApp app,
                                                 @Nullable String supportContact,
                                                 @Nullable String contactName,
                                                 @NotNull TaskRunner executor,
                                                 boolean useBundle) {
    memoryMessage = new MemoryAdvice(useBundle).getRecommendation();
    AssertionHandler handler = new AssertionHandler(productName, version, buildNumber, supportContact, contactName, executor);
    LoggerFactory.setProvider(new ContextRegistration(app, handler));
    Check.setHandler(new ReportingTask(new DefaultReportSink(), handler));
    Thread.setDefaultUncaughtExceptionHandler((thread, t) -> handler.handleError(thread.getName(), t));
    return handler;
  }

  private AssertionHandler(@NotNull String productName,
                           @NotNull String version,
                           int buildNumber,
                           @Nullable String supportContact, @Nullable String contactName, @NotNull TaskRunner executor) {
    this.productName = productName;
    this.buildNumber = buildNumber;
    this.supportContact = supportContact;
    this.contactName = contactName;
    // The shared ErrorReporter singleton, also used by CrashLogCollector and by the dialogs built
    // in reportThrowable.
    this.logger = ErrorReporter.getInstance();
    this.executor = executor;
    // Writes the version header when the handler is constructed, so it comes before every entry
    // this handler logs.
    logger.writeHeader(ProductNames.getProductName() + " version = " + version);
  }

  /**
   * The message is dropped; only the throwable is classified and reported, the same way
   * handleError does.
   */
  @Override
  public void handleAssertion(String message, Throwable t) {
    reportThrowable(t);
  }

  @Override
  public void handleError(String message, Throwable t) {
    reportThrowable(t);
  }

  /**
   * Every logger name yields this same instance, so all named loggers share the fixed levels below
   * and write to one ErrorReporter.
   */
  @Override
  public Logger getLogger(String name) {
    return this;
  }

  @Override
  public boolean isTraceEnabled() {
    return false;
  }

  @Override
  public boolean isDebugEnabled() {
    return false;
  }

  @Override
  public boolean isInfoEnabled() {
    return true;
  }

  @Override
  public boolean isWarnEnabled() {
    return true;
  }

  @Override
  public boolean isErrorEnabled() {
    return true;
  }

  @Override
  public boolean isFatalEnabled() {
    return true;
  }

  /**
   * Trace and debug calls do nothing, matching isTraceEnabled and isDebugEnabled returning false.
   */
  @Override
  public void trace(Object msg) {
  }

  @Override
  public void trace(Object msg, Throwable e) {
  }

  @Override
  public void trace(LogEntry logEntry) {
  }

  @Override
  public void debug(Object msg) {
  }

  @Override
  public void debug(Object msg, Throwable e) {
  }

  @Override
  public void debug(LogEntry logEntry) {
  }

  @Override
  public void trace(LogEntry logEntry, Throwable e) {
  }

  /**
   * Info, warn, error and fatal all write to the same ErrorReporter log with no level marker;
   * String.valueOf turns a null message into the text "null".
   */
  @Override
  public void info(Object msg) {
    logger.log(String.valueOf(msg));
  }

  @Override
  public void info(Object msg, Throwable e) {
    logger.log(String.valueOf(msg));
    logger.logThrowable(e);
  }

  @Override
  public void warn(Object msg) {
    logger.log(String.valueOf(msg));
  }

  @Override
  public void warn(Object msg, Throwable e) {
    logger.log(String.valueOf(msg));
    logger.logThrowable(e);
  }

  @Override
  public void error(Object msg) {
    logger.log(String.valueOf(msg));
  }

  @Override
  public void error(Object msg, Throwable e) {
    logger.log(String.valueOf(msg));
    logger.logThrowable(e);
  }

  @Override
  public void fatal(Object msg) {
    logger.log(String.valueOf(msg));
  }

  @Override
  public void fatal(Object msg, Throwable e) {
    logger.log(String.valueOf(msg));
    logger.logThrowable(e);
  }

  /**
   * The collector is handed to the executor instead of running on the calling thread; it reads
   * crash logs, writes a zip and then shows a dialog.
   */
  public void scheduleCrashLogCollection(final Logger log, final UiContext reporter) {
    executor.execute(new CrashLogCollector(this, log, reporter));
  }

  private void reportThrowable(final Throwable t) {
    // Checked under the lock: once an OutOfMemoryError has been seen, nothing further is
    // classified, logged or shown.
    synchronized (this) {
      if (outOfMemory) {
        return;
      }
    }

    HandlingResult result = classifyThrowable(t);
    // No special case matched: a plain error dialog is shown when no support contact was given,
    // and a report dialog otherwise.
    if (result == null) {
      final String about = ProductNames.getSupportAddress();
      logger.showErrorDialog(t, about,
                           (parent, some, context) -> {
                             if (supportContact == null) {
                               return new ErrorDialog("scDialogAssertionHandlerErrorDetected",
                                                        "An internal error has been detected!",
                                                        "Please report to your administrator.",
                                                        parent,
                                                        true,
                                                        context);
                             } else {
                               return new ReportDialog(parent,
                                                       logger.getReportContext(),
                                                       about,
                                                       productName,
                                                       some,
                                                       supportContact,
                                                       logger,
                                                       executor,
                                                       context);
                             }
                           },
                           ImageLoader.getInstance().getActiveShell());
    } else {
      // processedSilently tags the entry with "SILENT\n", and processed logs with no tag. For
      // example, a macOS NullPointerException with no stack trace is logged tagged, while an
      // OutOfMemoryError is logged untagged after its dialog is queued.
      logger.logError(result == HandlingResult.processedSilently ? "SILENT\n" : null, t);
    }
  }

  /**
   * Walks t and then each cause, outermost first, and returns on the first match. It returns
   * processed when it queued or showed its own dialog, processedSilently for known platform
   * failures, and null when no link in the chain matched. The set ends the walk when a cause chain
   * loops back on itself.
   */
  private @Nullable HandlingResult classifyThrowable(Throwable t) {
    HandlingResult result;
    Set<Throwable> known = new HashSet<Throwable>();
    String appName = ProductNames.getProductName();
    String about = ProductNames.getSupportAddress();
    for (Throwable exception = t; exception != null; exception = exception.getCause()) {
      if (!known.add(exception)) {
        // circular references
        break;
      }
      if (exception instanceof OutOfMemoryError) {
        synchronized (this) {
          // The flag is set before the dialog is queued, so reports raised while the dialog is
          // pending are already dropped.
          outOfMemory = true;
        }
        // The dialog is queued through ImageLoader.asyncExec rather than built here; its single
        // action ends the process through ExitOnConfirmAction.
        ImageLoader.asyncExec(() -> {
          ActionDialog dialog = ActionDialog.create("scDialogAssertionHandlerOutOfMemory", getOutOfMemoryTitle(), appName + " ran out of memory!", memoryMessage, false, ImageLoader.getInstance().getActiveShell());
          dialog.addButton("Force Exit");
          dialog.addAction(new ExitOnConfirmAction(this));
        });
        return HandlingResult.processed;
      } else if (exception instanceof LinkageError) {
        // A LinkageError is reported as a damaged installation, and the dialog asks the user to
        // reinstall.
        logger.showErrorDialog(exception, about, (parent, some, context) -> {
            String message = appName + " has detected inconsistencies within its installation files (JAR files), what has most likely been caused by a faulty installation.\n" +
                             "\n" +
                             "Please uninstall " + appName + " completely, make sure there are no more installation files left (especially JAR files), then reinstall.\n" +
                             "\n" +
                             "If the problem persists, send following log file as an attachment to " + about + ".";
            return new ErrorDialog("scDialogAssertionHandlerLinkageError",
                                     "Your " + appName + "-installation seems to be damaged.",
                                     message,
                                     parent,
                                     false,
                                     context);
          },
          ImageLoader.getInstance().getActiveShell());
        return HandlingResult.processed;
      }
      // The checks below use List.contains, so each string must equal a whole trace line, not just
      // part of one.
      List<String> trace = ConfigDefault.getStackTraceLines(exception);

      // On Windows, three known SWT accessibility failures, each recognised by a pair of frames,
      // are logged under their own tag and end the process.
      if (Platform.isWindows() && trace.contains("at org.eclipse.swt.widgets.Widget.error")) {
        if (trace.contains("org.eclipse.swt.custom.StyledText$15.getState") && trace.contains("org.eclipse.swt.accessibility.Accessible.get_accState")) {
          result = handleSwtBug(371326, exception);
          return result;
        }
        if (trace.contains("at org.eclipse.swt.accessibility.Accessible.get_accRole")
            && trace.contains("at org.eclipse.swt.accessibility.Accessible$1.method13")) {
          result = handleSwtBug(380505, exception);
          return result;
        }
        if (trace.contains("at org.eclipse.swt.custom.StyledText.getAssociatedLabel")
            && trace.contains("at org.eclipse.swt.accessibility.Accessible.get_accName")) {
          result = handleSwtBug(408550, exception);
          return result;
        }
      }

      // On macOS, a NullPointerException thrown while creating a GC during Tree or Table item
      // measuring, or one with no stack trace at all, is logged silently and otherwise ignored.
      if (Platform.isMac() && exception instanceof NullPointerException) {
        if (trace.contains("org.eclipse.swt.widgets.Control.internal_new_GC")) {
          if (trace.contains("org.eclipse.swt.widgets.Tree.sendMeasureItem")
              || trace.contains("org.eclipse.swt.widgets.Table.sendMeasureItem")) {
            result = HandlingResult.processedSilently;
            return result;
          }
        } else if (trace.isEmpty()) {
          // a NullPointerException without any stack trace is ignored
          result = HandlingResult.processedSilently;
          return result;
        }
      }

      // A TestBugException is logged with the SILENT tag and ends the process.
      if (exception instanceof TestBugException) {
        result = showFatalAndExit(appName, "SILENT\n", exception, "You have run into a test bug.", "There is nothing to do.");
        return result;
      }
    }
    return null;
  }

  /**
   * The tag carries the issue id, so id 380505 gives the tag "SWT ISSUE #380505".
   */
  private HandlingResult handleSwtBug(int id, Throwable t) {
    String shortProductName = ProductNames.getProductName();
    HandlingResult result = showFatalAndExit(shortProductName,
                                             "SWT ISSUE #" + id,
                                             t,
                                             "You have run into an SWT bug.",
                                             "To fix this problem, " + shortProductName + " should be restarted now. Please vote for the resolution of this bug at https://bugs.eclipse.org/bugs/show_bug.cgi?id=" + id);
    return result;
  }

  @SuppressWarnings("UseOfSystemOutOrSystemErr")
  private HandlingResult showFatalAndExit(String appName,
                                          String tag,
                                          Throwable t,
                                          String headline,
                                          String description) {
    // The error is written before exit so that the entry is recorded; the process ends with status
    // -1.
    logger.logError(tag, t);
    System.exit(-1);
    return HandlingResult.processedSilently;
  }
}
