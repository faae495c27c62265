package norterex;

/** Base of the classes that hold the user-visible texts of one command group (only static members). */
public abstract class MessageBundle {
    protected MessageBundle() {
    }
}
