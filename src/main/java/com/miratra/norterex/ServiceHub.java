package com.miratra.norterex;

import norterex.EventBus;
import norterex.ProviderSettings;
import norterex.RepositoryModel;
import org.jetbrains.annotations.NotNull;

// the services the application's windows share
public final class ServiceHub {

    private final EventBus eventBus;
    private final ProviderSettings providerSettings;
    private final RepositoryModel selectionModel;

    public ServiceHub(@NotNull EventBus eventBus, @NotNull ProviderSettings providerSettings, @NotNull RepositoryModel selectionModel) {
        this.eventBus = eventBus;
        this.providerSettings = providerSettings;
        this.selectionModel = selectionModel;
    }

    // tells the windows which settings changed
    @NotNull
    public EventBus getEventBus() {
        return eventBus;
    }

    // the tools the user defined in the preferences
    @NotNull
    public ProviderSettings getProviderSettings() {
        return providerSettings;
    }

    // the repositories list
    @NotNull
    public RepositoryModel getSelectionModel() {
        return selectionModel;
    }
}
