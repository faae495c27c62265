package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.GitException2;
import norterex.RepoContext4;
import norterex.RepoKey;
import norterex.UiContext;

// the application's access to Git repositories
public interface GitContext {

    // opens repositories to read their refs
    @NotNull
    RefReader getRefReader();

    interface RefReader {

        // the environment of the repository, to be closed after use; waits at most timeoutMillis (0: no wait) for its lock
        @NotNull
        RepoContext4 open(@NotNull RepoKey repo, int timeoutMillis, boolean write, @Nullable UiContext uiContext) throws GitException2;
    }
}
