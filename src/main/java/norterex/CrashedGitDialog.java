/*
 * Dialog that adds a Delete option to the base text and closes only once the file at path is gone.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class CrashedGitDialog extends BaseDialog {

  final AppWindows owner;
  final Path path;

  CrashedGitDialog ( final AppWindows owner, final String title, final String message, final String id, final DialogButtons buttons, final DialogImage icon, final boolean isWarning, final DialogLayout layout, final Path path ) {

    super ( title, message, id, buttons, icon, isWarning, layout );

    this.owner = owner;
    this.path = path;
  }

  @Override
  public void configure ( @NotNull final DescriptionBuilder builder ) {
    builder.addLine ( "This could indicate a problem with a crashed Git command recently." );

    builder.setIndent ( 2 );

    builder.addOption ( "Delete", "delete" );
  }

  @Override
  public void onResult ( @NotNull final String id ) {
    // Any other result id leaves the dialog open.
    if ( id.equals ( "delete" ) ) {
      final Path lockPath = path;

      // The dialog also closes when deleteFile reports failure but the file no longer exists, for
      // example when it was already absent.
      if ( PathUtils.deleteFile ( lockPath ) || !Files.exists ( lockPath ) ) {
        close ( false );
      }
    }
  }
}
