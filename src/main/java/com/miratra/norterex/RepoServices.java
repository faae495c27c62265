package com.miratra.norterex;

import norterex.DiffSource;
import norterex.WorkTreeState;

import org.jetbrains.annotations.NotNull;

/** The services of one open repository: its working tree status and where its diff views read from. */
public final class RepoServices {
    @NotNull
    private final WorkTreeState statusModel;
    @NotNull
    private final DiffSource diffSource;

    public RepoServices(@NotNull WorkTreeState statusModel, @NotNull DiffSource diffSource) {
        this.statusModel = statusModel;
        this.diffSource = diffSource;
    }

    @NotNull
    public WorkTreeState getStatusModel() {
        return statusModel;
    }

    @NotNull
    public DiffSource getDiffSource() {
        return diffSource;
    }
}
