package norterex;

/**
 * Told which button of a dialog was chosen (its index, negative when the dialog was cancelled).
 */
@FunctionalInterface
public interface DialogCallback {

    DialogCallback NONE = choice -> {
    };

    void onResult(int choice);
}
