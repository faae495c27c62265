/*
 * Holds one shared RepositoryFormat with Bitbucket's wording for pull requests.
 */
package norterex;

public class BitbucketNames {
    public static final RepositoryFormat bitbucketTerms = new RepositoryFormat("Bitbucket", "pull request", "pull requests", "Pull Request", "Pull Requests", "Pr");
}
