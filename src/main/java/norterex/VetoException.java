package norterex;

import org.jetbrains.annotations.Nullable;

// a page's input is not acceptable (yet); the message, if any, tells why
public class VetoException extends Exception {

    public VetoException() {
    }

    public VetoException(@Nullable String message) {
        super(message);
    }
}
