/*
 * Carries one batch of crash-log findings from a CrashLogCollector into a CrashReportPage dialog;
 * the values are fixed at construction and read only when the dialog is built.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class AssertionCrashLogsTask extends OptionHandler {

  final String title;
  final String message;
  /**
   * Raw list of the message lines the collector gathered for the dialog body; the constructor only
   * accepts a list of strings.
   */
  final List extras;
  final boolean sendLogs;
  final Path archive;
  final CrashLogCollector owner;

  AssertionCrashLogsTask(CrashLogCollector owner, String title, String message, List<String> extras, boolean sendLogs, Path archive) {
    this.owner = owner;
    this.title = title;
    this.message = message;
    this.extras = extras;
    this.sendLogs = sendLogs;
    this.archive = archive;
  }

  @Override
  protected @NotNull OptionPage createDialog() {
    // Product name, contact name, logger and executor come from the AssertionHandler that owns the
    // collector, while the UI context comes from the collector itself.
    return new CrashReportPage("scDialogAssertionHandler", title, message, extras, sendLogs, archive, ProductNames.getSupportAddress(), owner.owner.productName, owner.owner.contactName, owner.owner.logger, owner.owner.executor, owner.reporter);
  }
}
