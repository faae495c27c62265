/*
 * Internal consistency checks. Each entry point ends in notNull or check(boolean, String), and any
 * failure goes to fail. fail builds an AssertionError with the message, passes it to the handler
 * installed through setHandler if there is one, and then throws it. The handler is a volatile
 * static, so it is shared across threads.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Internal consistency checks: a failed check is handed to the installed handler and thrown.
 */
public final class Check {
    @Nullable
    private static volatile ThrowableHandler handler;

    private Check() {
    }

    public static void setHandler(@Nullable ThrowableHandler handler) {
        Check.handler = handler;
    }

    /**
     * Boolean.FALSE fails with "false". Any other value, Boolean.TRUE included, then goes through
     * notNull, so null fails with "null" and anything else is returned.
     */
    public static <T> T check(T value) {
        if (Boolean.FALSE.equals(value)) {
            fail("false");
        }
        return notNull(value);
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            fail(message);
        }
    }

    public static <T> T notNull(T value) {
        if (value == null) {
            fail("null");
        }
        return value;
    }

    public static <T> T assertNotNull(T value) {
        return notNull(value);
    }

    public static <T> T requireNotNull(T value) {
        return notNull(value);
    }

    public static <T> T checkNotNull(T value) {
        return notNull(value);
    }

    public static <T> T requireNonNull(T value) {
        return notNull(value);
    }

    public static <T> T require(T value) {
        return check(value);
    }

    public static void isTrue(boolean condition) {
        check(condition, "false");
    }

    public static void assertTrue(boolean condition) {
        check(condition, "false");
    }

    public static void ensure(boolean condition) {
        check(condition, "false");
    }

    public static void state(boolean condition) {
        check(condition, "false");
    }

    public static void assertState(boolean condition, String message) {
        check(condition, message);
    }

    /**
     * For example, verify(3, 4) fails with the message "3 != 4".
     */
    public static void verify(int expected, int actual) {
        check(expected == actual, expected + " != " + actual);
    }

    /**
     * Both sizes must be strictly positive; for example, a width of 0 and a height of 10 fail with
     * "0x10".
     */
    public static void safeDimensions(int width, int height) {
        check(width > 0 && height > 0, width + "x" + height);
    }

    private static void fail(String message) {
        final AssertionError error = new AssertionError(message);
        // Reading the handler once into a local means a concurrent setHandler(null) cannot clear
        // it between the null test and the call.
        final ThrowableHandler h = handler;
        if (h != null) {
            h.handleAssertion(message, error);
        }
        // The error is thrown even after the handler returns, so the caller does not carry on past
        // a failed check.
        throw error;
    }
}
