/*
 * Unchecked exception for Git errors, with an optional message.
 */
package norterex;

public class GitRuntimeException extends RuntimeException {
	public GitRuntimeException() {
		super();
	}

	public GitRuntimeException(String message) {
		super(message);
	}
}
