package norterex;

/** Told which button of an error dialog the user chose (its index, negative when it was closed). */
@FunctionalInterface
public interface ErrorCallback {
    void onResult(int choice);
}
