package norterex;

public class BitbucketNames {
    public static final ProviderNames bitbucketTerms = new ProviderNames("Bitbucket", "pull request", "pull requests", "Pull Request", "Pull Requests", "Pr");
}
