package norterex;

/** What runs once the user has confirmed a question (e.g. to overwrite a file). */
public abstract class ConfirmCallback {
    public abstract void onConfirm();
}
