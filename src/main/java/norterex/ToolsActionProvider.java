/*
 * Action provider that hands tool action creation to the page's tools view, which may return null
 * for a definition.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ToolsActionProvider extends ActionProvider {

  final ToolsPage page;

  ToolsActionProvider ( final ToolsPage page, final ProviderSettings settings ) {
    super ( settings );
    this.page = page;
  }

  @Override
  protected @Nullable ToolAction createToolAction ( @NotNull final ToolDef def ) {
    return page.toolsView.createToolAction ( def );
  }
}
