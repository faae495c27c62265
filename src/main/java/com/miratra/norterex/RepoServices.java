package com.miratra.norterex;

import norterex.OperationLog;
import norterex.DiffSource;
import norterex.WorkTreeState;

import org.jetbrains.annotations.NotNull;

/** The services of one open repository: its working tree status and where its diff views read from. */
public final class RepoServices {
    @NotNull
    private final WorkTreeState statusModel;
    @NotNull
    private final DiffSource diffSource;
    @NotNull
    private final OperationLog operationLog;

    public RepoServices(@NotNull WorkTreeState statusModel, @NotNull DiffSource diffSource, @NotNull OperationLog operationLog) {
        this.statusModel = statusModel;
        this.diffSource = diffSource;
        this.operationLog = operationLog;
    }

    @NotNull
    public WorkTreeState getStatusModel() {
        return statusModel;
    }

    @NotNull
    public DiffSource getDiffSource() {
        return diffSource;
    }

    /** The operations the window's jobs ran. */
    @NotNull
    public OperationLog getOperationLog() {
        return operationLog;
    }
}
