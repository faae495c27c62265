/*
 * Menu entry that hands a fixed commit message template to the selection handler.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class CommitTemplateItem extends MenuAction {
  final String template;
  final CommitMenuGroup owner;

  CommitTemplateItem(CommitMenuGroup owner, String title, MenuItemBase parent, String template) {
    super(title, parent);

    this.owner = owner;
    this.template = template;
    this.setVisibility(Visibility.off);
  }

  @Override
  protected void select(@NotNull Consumer handler) {
    // The template is passed through untouched, with none of the placeholder substitution
    // IssueMenuItem performs.
    handler.accept(this.template);
  }

  @Override
  protected void onClose() {
  }
}
