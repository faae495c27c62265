/*
 * Runtime exception carrying a short message plus separate details, both handed to
 * LogRuntimeException.
 */
package norterex;

public class GerritDetailedException extends LogRuntimeException {

    public GerritDetailedException(final String shortMessage, final String details) {
        super(shortMessage, details);
    }
}
