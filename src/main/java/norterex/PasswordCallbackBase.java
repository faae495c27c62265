package norterex;

/** Told how the master-password prompt ended: the password was entered, or the prompt was cancelled. */
public abstract class PasswordCallbackBase {

    public abstract void onMasterPasswordEntered();

    public abstract void onMasterPasswordCancelled();
}
