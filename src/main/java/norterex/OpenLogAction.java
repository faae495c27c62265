/*
 * Menu entry that opens a log view on the group's repository and passes the chosen selection back
 * to the handler.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class OpenLogAction extends MenuAction {
  final CommitMenuGroup logNode;

  OpenLogAction(CommitMenuGroup logNode, String title, MenuItemBase parent) {
    super(title, parent);

    this.logNode = logNode;
  }

  @Override
  protected void select(@NotNull Consumer handler) {
    // The repository is asserted non-null; CommitMenuGroup adds this item only when hasRepository
    // is true.
    LogView logView = new LogView((RepoKey) Assert.notNull(this.logNode.repository),
            this.logNode.changeSet, this.logNode.refNames, this.logNode.commandContext);
    logView.open(new LogSelectionCallback(this, handler, logView));
  }

  @Override
  protected void onClose() {
  }
}
