/*
 * Holds the collaborators that one repository window's actions draw on: a repository facade, a
 * settings store, a service registry, a UI context, the commit message and commit services, the
 * Repositories view, the compare service, connection settings and the clipboard. The constructor
 * takes all eleven at once and keeps them in final fields. Each getter returns its field
 * unchanged, so one instance hands out the same objects for its whole life. Nothing here creates,
 * copies or disposes them, so their lifetime stays with whoever built this object.
 */
package com.miratra.norterex;

import norterex.CommitController;
import norterex.CommitMessages;
import norterex.ConnectionSettings;
import norterex.RepoFacade;
import norterex.Repository3;
import norterex.RepositoryListView;
import norterex.ServiceRegistry;
import norterex.SettingsStore;
import norterex.UiContext;

import org.eclipse.swt.dnd.Clipboard;
import org.jetbrains.annotations.NotNull;

/** The services a main window's action registry takes its actions' collaborators from, for the repository the window shows. */
public final class AppServices {
    @NotNull
    private final RepoServices repoServices;
    @NotNull
    private final RepoFacade repository;
    @NotNull
    private final SettingsStore actionSettings;
    @NotNull
    private final ServiceRegistry serviceRegistry;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final CommitMessages commitMessages;
    @NotNull
    private final CommitController commitService;
    @NotNull
    private final RepositoryListView repositoryList;
    @NotNull
    private final Repository3 diffService;
    @NotNull
    private final ConnectionSettings pullRequestSupport;
    @NotNull
    private final Clipboard clipboard;

    /**
     * Each parameter has its own type, so the compiler catches a misplaced argument. Values are
     * stored exactly as passed, and the getters return those same objects.
     */
    public AppServices(@NotNull RepoServices repoServices, @NotNull RepoFacade repository, @NotNull SettingsStore actionSettings, @NotNull ServiceRegistry serviceRegistry,
                       @NotNull UiContext uiContext, @NotNull CommitMessages commitMessages, @NotNull CommitController commitService,
                       @NotNull RepositoryListView repositoryList, @NotNull Repository3 diffService, @NotNull ConnectionSettings pullRequestSupport,
                       @NotNull Clipboard clipboard) {
        this.repoServices = repoServices;
        this.repository = repository;
        this.actionSettings = actionSettings;
        this.serviceRegistry = serviceRegistry;
        this.uiContext = uiContext;
        this.commitMessages = commitMessages;
        this.commitService = commitService;
        this.repositoryList = repositoryList;
        this.diffService = diffService;
        this.pullRequestSupport = pullRequestSupport;
        this.clipboard = clipboard;
    }

    @NotNull
    public RepoServices getRepoServices() {
        return repoServices;
    }

    /** The repository the window shows. */
    @NotNull
    public AppServices getRepositoryHolder() {
        // Returns this very object. A caller that asks for the holder and then calls getRepository
        // reaches the same facade as a direct getRepository call.
        return this;
    }

    @NotNull
    public RepoFacade getRepository() {
        return repository;
    }

    /** Where the window's action and toolbar choices are kept. */
    @NotNull
    public SettingsStore getActionSettings() {
        return actionSettings;
    }

    @NotNull
    public ServiceRegistry getServiceRegistry() {
        return serviceRegistry;
    }

    @NotNull
    public UiContext getUiManager() {
        // Hands back the UI context passed to the constructor as uiContext.
        return uiContext;
    }

    @NotNull
    public CommitMessages getCommitMessages() {
        return commitMessages;
    }

    @NotNull
    public CommitController getCommitService() {
        return commitService;
    }

    /** The Repositories view, which clones and initializes repositories. */
    @NotNull
    public RepositoryListView getRepositoryList() {
        return repositoryList;
    }

    /** The compare windows. */
    @NotNull
    public Repository3 getDiffService() {
        return diffService;
    }

    @NotNull
    public ConnectionSettings getPullRequestSupport() {
        return pullRequestSupport;
    }

    @NotNull
    public Clipboard getClipboard() {
        return clipboard;
    }
}
