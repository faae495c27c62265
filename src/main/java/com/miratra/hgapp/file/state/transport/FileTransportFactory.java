/*
 * Builds the injector for one transport run. SSH handling comes from SshInjector when the config
 * enables SSH and from the default factory otherwise. Each call also creates a new HttpInjector,
 * and both are wrapped in a CompositeInjector with the transport options and a new TimeoutContext.
 * The two static factories differ only in whether a UiContext is supplied; a null one is passed
 * through to every part.
 */
package com.miratra.hgapp.file.state.transport;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.CompositeInjector;
import norterex.Injector;
import norterex.InjectorFactories;
import norterex.InjectorFactory;
import norterex.TimeoutContext;
import norterex.TransportConfig;
import norterex.UiContext;

public final class FileTransportFactory implements InjectorFactory {

    private final HgTransportContext context;
    private final TransportConfig settings;
    private final UiContext uiContext;


    public static FileTransportFactory createWithMonitor(@NotNull HgTransportContext context, @NotNull TransportConfig settings, @NotNull UiContext uiContext) {
        return new FileTransportFactory(context, settings, uiContext);
    }

    public static FileTransportFactory create(@NotNull HgTransportContext context, @NotNull TransportConfig settings) {
        return new FileTransportFactory(context, settings, (UiContext) null);
    }

    private FileTransportFactory(@NotNull HgTransportContext context, @NotNull TransportConfig settings, @Nullable UiContext uiContext) {
        this.context = context;
        this.settings = settings;
        this.uiContext = uiContext;
    }

    @Override
    public Injector createInjector(@NotNull Path path, boolean verbose, @Nullable String extraArgs) {
        // A new TimeoutContext is built on every call rather than shared between injectors.
        TimeoutContext timeoutContext = new TimeoutContext(this.uiContext);
        Injector base;
        if (this.settings.isSshEnabled()) {
            base = new SshInjector(
                this.settings.getPort(), this.settings.getSshContext(), this.settings.getUserHints(), this.context, this.settings.getAppContext(), this.uiContext
            );
        } else {
            // path, verbose and extraArgs reach only this default factory; the SSH branch does not
            // use them.
            base = InjectorFactories.DEFAULT.createInjector(path, verbose, extraArgs);
        }
        // Each call creates a script file and registers a channel through HttpInjector, and its
        // cleanup deletes the file and unregisters the channel again.
        Injector httpInjector = HttpInjector.create(this.settings.getHttpChannelRegistry(), this.context, this.settings.getPort(), this.settings.getScriptDirectory(), this.settings.getAppContext(), this.uiContext);
        return new CompositeInjector(base, httpInjector, this.settings.getTransportOptions(), timeoutContext, this.uiContext);
    }

}
