package norterex;

import org.jetbrains.annotations.NotNull;

/** An error shown to the user; once closed, it tells which button was chosen. */
public final class SgErrorMessage {
    private final int choice;

    /** @param choice the chosen button's index, negative when the message was closed */
    public SgErrorMessage(int choice) {
        this.choice = choice;
    }

    public int getChoice() {
        return choice;
    }

    public void handle(@NotNull ErrorCallback callback) {
        callback.onResult(choice);
    }
}
