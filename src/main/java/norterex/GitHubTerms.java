/*
 * Holds the shared wording for GitHub repositories, which call their reviews pull requests.
 */
package norterex;

public class GitHubTerms {
  public static final RepositoryFormat terms = new RepositoryFormat("GitHub", "pull request", "pull requests", "Pull Request", "Pull Requests", "Pr");
}
