/*
 * VcsException subtype that only wraps a cause; its constructor is protected.
 */
package norterex;

public class WrappedGitException extends VcsException {
	protected WrappedGitException(Throwable cause) {
		super(cause);
	}
}
