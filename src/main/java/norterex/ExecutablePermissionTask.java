/*
 * Task whose execute applies the executable file type to the given UI context through the owner's
 * file services.
 */
package norterex;

class ExecutablePermissionTask extends AbstractTask {

  final AppWindows owner;
  final UiContext file;

  ExecutablePermissionTask ( final AppWindows owner, final UiContext file ) {
    this.owner = owner;
    this.file = file;
  }

  @Override
  protected void execute() {
    owner.fileServices.getPermissions ().apply ( FileType.EXECUTABLE, file );
  }
}
