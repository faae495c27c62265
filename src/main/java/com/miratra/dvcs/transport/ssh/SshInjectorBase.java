package com.miratra.dvcs.transport.ssh;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppContext;
import norterex.Injector;
import norterex.LaunchSupport;
import norterex.PathUtils;
import norterex.Platform;
import norterex.Settings;
import norterex.SshCredentialsHandler;
import norterex.UiContext;
import norterex.UserHints;

/**
 * Lets a started process connect over SSH through the program's helper ({@link SdSshMain}, started by a launcher
 * script), which asks the program for passwords and passphrases.
 */
public abstract class SshInjectorBase implements Injector {
    private final SshContext sshContext;
    private final UserHints userHints;
    private final SshCredentialsHandler credentialsHandler;
    @Nullable
    private final UiContext uiContext;
    @Nullable
    private String id;

    protected SshInjectorBase(@NotNull SshContext sshContext, @NotNull UserHints userHints,
                              @NotNull SshCredentialsHandler credentialsHandler, @Nullable UiContext uiContext) {
        this.sshContext = sshContext;
        this.userHints = userHints;
        this.credentialsHandler = credentialsHandler;
        this.uiContext = uiContext;
    }

    /** Adds the variables the helper needs for the session {@code id}. */
    protected abstract void addSshEnvironment(String id, @NotNull Map env);

    @Override
    public final synchronized void addEnvironment(@NotNull Map env) {
        if (id == null) {
            id = sshContext.register(credentialsHandler, uiContext);
        }
        addSshEnvironment(id, env);
        String user = userHints.getDefaultUser();
        if (user != null) {
            env.put("norterex_intern_sshUser", user);
        }
    }

    @Override
    public synchronized boolean wasUsed() {
        return id != null && sshContext.wasUsed(id);
    }

    @Override
    public synchronized void dispose() {
        if (id != null) {
            sshContext.unregister(id);
            id = null;
        }
    }

    /** What the launcher script needs to start {@code mainClass}, and the program's IPC port. */
    protected void addLauncherEnvironment(@NotNull Class<?> mainClass, int port, @NotNull AppContext app, @NotNull Map env) {
        addLauncherEnvironment(mainClass, port, env);
    }

    protected void addLauncherEnvironment(@NotNull Class<?> mainClass, int port, @NotNull Map env) {
        String java = Settings.getSystemProperty("java.home") + File.separator + "bin" + File.separator + (Platform.isWindows() ? "java.exe" : "java");
        env.put("norterex_intern_port", String.valueOf(port));
        env.put("norterex_java", java);
        env.put("norterex_classpath", LaunchSupport.getClassPath(mainClass));
        env.put("norterex_mainClass", mainClass.getName());
    }

    /** Where the helper writes its log: the program's log directory when it logs for debugging, else nowhere. */
    protected void addLogEnvironment(@NotNull AppContext app, @NotNull Map env) {
        env.put("norterex_intern_logDir", LaunchSupport.DEBUG_LOGGING ? PathUtils.toPathString(app.getLogDirectory()) : "");
    }

    /** The launcher script {@code name} (written once into the temporary directory) that starts the helper set up by {@link #addLauncherEnvironment}. */
    @NotNull
    protected String getLauncherCommand(@NotNull String name) {
        boolean windows = Platform.isWindows();
        Path script = Paths.get(System.getProperty("java.io.tmpdir"), "norterex-launcher-" + System.getProperty("user.name"), windows ? name + ".cmd" : name);
        String content = windows
                ? "@\"%norterex_java%\" -cp \"%norterex_classpath%\" %norterex_mainClass% %*\r\n"
                : "#!/bin/sh\nexec \"$norterex_java\" -cp \"$norterex_classpath\" \"$norterex_mainClass\" \"$@\"\n";
        try {
            checkLauncherDirectory(script.getParent());
            if (!Files.isRegularFile(script, LinkOption.NOFOLLOW_LINKS) || !content.equals(Files.readString(script, StandardCharsets.UTF_8))) {
                Files.deleteIfExists(script);
                Files.writeString(script, content, StandardCharsets.UTF_8);
                script.toFile().setExecutable(true, true);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Could not write the launcher script " + script, ex);
        }
        return PathUtils.toPathString(script);
    }

    /** Creates {@code dir} if needed and makes sure it belongs to the current user and only that user may change it. */
    private static void checkLauncherDirectory(@NotNull Path dir) throws IOException {
        Files.createDirectories(dir);
        Path probe = Files.createTempFile("norterex-owner", ".tmp");
        UserPrincipal me;
        try {
            me = Files.getOwner(probe);
        } finally {
            Files.deleteIfExists(probe);
        }
        if (Files.isSymbolicLink(dir) || !me.equals(Files.getOwner(dir, LinkOption.NOFOLLOW_LINKS))) {
            throw new IOException("The directory " + dir + " does not belong to the current user");
        }
        if (dir.getFileSystem().supportedFileAttributeViews().contains("posix")) {
            Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwx------"));
        }
    }
}
