/*
 * Runs the same callback whether the master password is entered or cancelled, logging which of the
 * two happened, so the caller's work continues either way.
 */
package norterex;

class MasterPasswordCallback extends PasswordCallbackBase {

  final AppWindows owner;
  final Runnable callback;

  MasterPasswordCallback ( final AppWindows owner, final Runnable callback ) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void onMasterPasswordEntered () {
    AppWindows.LOG.info ( "Master password entered" );
    callback.run ();
  }

  @Override
  public void onMasterPasswordCancelled () {
    AppWindows.LOG.info ( "Master password cancelled - continue anyway" );
    callback.run ();
  }
}
