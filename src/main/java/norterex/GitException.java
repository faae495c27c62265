/*
 * Checked VcsException subtype, built from a message, a cause or nothing.
 */
package norterex;

public class GitException extends VcsException {

	public GitException( String message ) {
		super( message );
	}

	public GitException( Throwable cause ) {
		super( cause );
	}

	public GitException() {
		super();
	}
}
