// Stands in for the svngitkit config error: a repository's git or git-svn config is not as an operation needs it.
package norterex;

public class GitConfigException extends GitException2 {
    public GitConfigException(String message) {
        super(message);
    }
}
