/*
 * Runtime exception with only a message, handed straight to LogRuntimeException.
 */
package norterex;

public class GerritException extends LogRuntimeException {

    public GerritException(final String message) {
        super(message);
    }
}
