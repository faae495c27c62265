package norterex;

// callbacks for dialogs whose answer needs no handling
public final class DialogResult {

    // the dialog only informs: its button acknowledges it
    public static final DialogCallback OK = DialogCallback.NONE;

    private DialogResult() {
    }
}
