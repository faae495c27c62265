/*
 * Display names for presenting the hosting service as GitLab with merge requests.
 */
package norterex;

public class GitLabMergeRequestNames {
    public static final RepositoryFormat gitLabNames = new RepositoryFormat(
            "GitLab", "merge request", "merge requests", "Merge Request", "Merge Requests", "Mr");
}
