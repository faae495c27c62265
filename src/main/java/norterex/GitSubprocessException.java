/*
 * VcsException subtype built from either a message or a cause.
 */
package norterex;

public class GitSubprocessException extends VcsException {
 public GitSubprocessException(String s) {
	 super(s);
 }

 public GitSubprocessException(Throwable throwable) {
	 super(throwable);
 }
}
