package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Confirms deleting tags; optionally they are deleted in the remote repositories as well. */
class TagDeleteDialog extends ConfirmDialog {
   private final RepoKey repoKey;
   private final List tagNames;
   private final RepoEnvironment environment;
   private OptionCheckBox remoteBox;

   /**
    * @param existingRefs the names of the refs of the repository (the dialog needs none of them)
    * @param tagNames     the (short) names of the tags to delete
    */
   TagDeleteDialog(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String hint, @NotNull String okLabel, boolean dangerous,
                   @NotNull UiContext uiContext, @NotNull Set existingRefs, @NotNull RepoKey repoKey, @NotNull List tagNames, @NotNull RepoEnvironment environment) {
      super(key, title, message, hint, okLabel, dangerous, uiContext);
      this.repoKey = repoKey;
      this.tagNames = tagNames;
      this.environment = environment;
   }

   @Override
   protected Control createDialogArea(@NotNull Composite parent, int style, @NotNull PrefStore prefs) {
      Composite composite = LayoutUtil.createComposite(parent);
      composite.setLayout(new GridLayout(1, false));
      super.createDialogArea(composite, style, prefs);
      remoteBox = new OptionCheckBox(tagNames.size() == 1 ? "Delete from remote repositories" : "Delete them from remote repositories", composite);
      remoteBox.setSelected(BranchDeleteAction.preselectDeleteFromRemote.getValue());
      return composite;
   }

   @Override
   protected void okPressed() {
      boolean deleteFromRemote = remoteBox != null && remoteBox.isSelected();
      super.okPressed();
      environment.getGitContext().run(new DeleteTagOperation(repoKey, tagNames, deleteFromRemote), new ActionLabel("Delete Tag"));
   }
}
