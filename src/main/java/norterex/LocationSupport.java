package norterex;

import org.jetbrains.annotations.NotNull;

/** Knows where a repository's history comes from; tells Git repositories cloned from SVN (git-svn) apart. */
public interface LocationSupport {
    boolean isSvnRepository(@NotNull RepoConfig repoConfig);
}
