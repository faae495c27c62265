/*
 * Prepares a Mercurial subprocess to ask this application for HTTP credentials. Construction
 * copies the bundled Python extension into a new numbered script file and registers an HttpChannel
 * under a random id. addConfiguration points Mercurial at that extension and names the Java
 * binary, classpath and ShHttpMain as the helper, while addEnvironment passes the id, IPC port and
 * log directory. cleanup deletes the script and unregisters the channel.
 */
package com.miratra.hgapp.file.state.transport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppContext;
import norterex.BackgroundWindowName;
import norterex.CancelFlag;
import norterex.ChannelStrategy;
import norterex.GitException2;
import norterex.HttpChannel;
import norterex.HttpChannelRegistry;
import norterex.HttpCredentialsHandler;
import norterex.Injector;
import norterex.KillableProcess;
import norterex.LaunchSupport;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.PathUtils;
import norterex.Platform;
import norterex.ProcessEnvironment;
import norterex.ProcessUtils;
import norterex.Settings;
import norterex.UiContext;

public class HttpInjector implements Injector {

    private static final Logger log = LoggerFactory.getLogger("norterex.transport.injector");

    private static final SecureRandom random = new SecureRandom();
    /**
     * Read once at class load from the system property, with 100 as the default; it caps how many
     * numbered file names createScriptFile tries.
     */
    private static final int MAX_SCRIPT_COUNT = Integer.getInteger("norterex.script.maxCount", 100);
    private final Path scriptPath;
    private final int port;
    private final HttpChannelRegistry registry;
    private final HttpChannel channel;
    private final AppContext repo;
    /**
     * Drawn from SecureRandom, used as the registry key and handed to the helper as
     * norterex_intern_httpId.
     */
    private final long httpId;


    public static Injector create(HttpChannelRegistry registry, HttpCredentialsHandler owner, int port, Path path, @NotNull AppContext repo, @Nullable UiContext uiContext) {
        HttpChannel channel = new HttpChannel(owner, ChannelStrategy.DEFAULT, uiContext);
        return new HttpInjector(path, port, registry, channel, repo);
    }

    private HttpInjector(Path path, int port, @NotNull HttpChannelRegistry registry, @NotNull HttpChannel httpCt, @NotNull AppContext ai) {
        this.port = port;
        this.registry = registry;
        this.channel = httpCt;
        this.repo = ai;
        this.httpId = Math.abs(random.nextLong());
        // The script is extracted before registration, so if extraction throws, no channel is left
        // registered.
        this.scriptPath = this.extractScript(path);
        registry.register(this.getHttpId(), httpCt);
    }

    @Override
    @NotNull
    public CancelFlag adaptCancelFlag(@NotNull CancelFlag cancelFlag) {
        return CancelFlag.NONE;
    }

    @Override
    public boolean wasUsed() {
        return this.channel.wasUsed();
    }

    @Override
    public void addEnvironment(@NotNull Map m) {
        m.put("norterex_intern_httpId", String.valueOf(this.httpId));
        m.put("norterex_intern_port", String.valueOf(this.port));
        // The log directory is passed only when debug logging is on; otherwise the variable is set
        // to an empty string.
        m.put("norterex_intern_logDir", LaunchSupport.DEBUG_LOGGING ? PathUtils.toPathString(this.repo.getLogDirectory()) : "");
    }

    @Override
    public void addConfiguration(@NotNull Map m) {
        m.put("extensions.norterex_http", PathUtils.toPathString(this.scriptPath));
        StringBuilder javaCmd = new StringBuilder();
        // Uses the running JVM's java.home, giving for example <home>/bin/java, or
        // <home>\bin\java.exe on Windows.
        javaCmd.append(Settings.getSystemProperty("java.home")).append(File.separatorChar).append("bin").append(File.separatorChar).append("java");
        if (Platform.isWindows()) {
            javaCmd.append(".exe");
        }
        m.put("norterex.java", javaCmd.toString());
        m.put("norterex.classpath", LaunchSupport.getClassPath(this.getClass()));
        m.put("norterex.mainClass", ShHttpMain.class.getName());
    }

    @Override
    public final void cleanup(@NotNull ProcessEnvironment env) throws GitException2 {
        // A failed delete throws before unregister runs, so the channel then stays registered.
        if (!PathUtils.deleteFile(this.scriptPath)) {
            throw new GitException2("Could not delete " + BackgroundWindowName.getName() + "-extension file '" + PathUtils.toPathString(this.scriptPath) + "'. Maybe the sub-process is still running?");
        }
        this.registry.unregister(this.channel);
    }

    @Override
    public void onStart(@NotNull List list, Path wd, @NotNull KillableProcess process) {
    }

    @Override
    public void dispose() {
    }

    private long getHttpId() {
        return this.httpId;
    }

    @SneakyThrows
    private Path extractScript(Path tempDir) {
        try {
            Path file = createScriptFile("norterex_http", tempDir);
            try (OutputStream out = Files.newOutputStream(file);
                 InputStream in = this.getClass().getResourceAsStream("/hgext/norterex_http.py")) {
                ProcessUtils.copyStream(in, out);
            }
            return file;
        } catch (IOException e) {
            throw new GitException2(e);
        }
    }

    /**
     * Tries nameBase-0.py, nameBase-1.py and so on in tempDir. If tryCreateFile fails for 0 and 1,
     * the result is norterex_http-2.py; after MAX_SCRIPT_COUNT failures it throws IOException.
     */
    private static Path createScriptFile(String nameBase, Path tempDir) throws IOException {
        for (int i = 0; i < MAX_SCRIPT_COUNT; ++i) {
            Path file = PathUtils.resolve(tempDir, nameBase + "-" + i + ".py");
            if (PathUtils.tryCreateFile(file)) {
                log.debug("Created python file " + file);
                return file;
            }
        }
        throw new IOException("Could not create python file in " + tempDir + " (tried " + MAX_SCRIPT_COUNT + " times). Please check, that after exiting " + BackgroundWindowName.getName() + " no " + nameBase + "*-files are left in the directory " + tempDir + ". To increase the max script count, set it using the VM property norterex.script.maxCount.");
    }

}
