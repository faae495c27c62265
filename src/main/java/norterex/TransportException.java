/*
 * Wraps a failed server connection as a VcsException, and decides whether a throwable counts as
 * one by walking its cause chain: the first network exception found answers yes, and the first
 * SVNException found answers by its error code's category alone.
 */
package norterex;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;

/** The connection to the server failed. */
public class TransportException extends VcsException {
    public TransportException(Throwable cause) {
        super(cause);
    }

    /** network failures and SVNKit's repository-access errors */
    public static boolean isTransportError(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException || t instanceof ConnectException || t instanceof NoRouteToHostException
                    || t instanceof SocketTimeoutException || t instanceof SocketException) {
                return true;
            }
            // The first SVNException in the chain decides the answer either way; causes below it
            // are not looked at.
            if (t instanceof SVNException) {
                SVNErrorCode code = ((SVNException) t).getErrorMessage().getErrorCode();
                return code.getCategory() == SVNErrorCode.RA_CATEGORY;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }
}
