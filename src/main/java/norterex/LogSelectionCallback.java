/*
 * Task run by the log view; it hands the view's current selection to the consumer, which is the
 * menu selection handler passed in by OpenLogAction.
 */
package norterex;

import java.util.function.Consumer;

class LogSelectionCallback extends AbstractTask {
  final Consumer consumer;
  final LogView logView;
  final OpenLogAction parent;

  LogSelectionCallback(OpenLogAction parent, Consumer consumer, LogView logView) {
    this.parent = parent;
    this.consumer = consumer;
    this.logView = logView;
  }

  @Override
  protected void execute() {
    this.consumer.accept(this.logView.getSelection());
  }
}
