/*
 * Answers the credential requests of hg commands. SSH prompts go to SshPrompt in the window that
 * window finds. HTTP user and password are looked up per URL in registered; if none are stored and
 * prompting is allowed, ask opens a dialog on the display thread and gives register to
 * SshPrompt.openModal as its action, and getCredentials then returns whatever is stored.
 * invalidateCredentials drops a URL's entry, so the next request may ask again.
 */
package com.miratra.hgapp.file.state.transport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.SshPrompt;
import norterex.UiContext;

/**
 * The program's answers to its hg commands' credential requests: SSH prompts are asked in a window ({@link SshPrompt}); the
 * HTTP user and password of a URL are the ones registered for it, else asked once and registered until the server rejects them.
 */
public final class HgCredentials implements HgTransportContext {
    /**
     * Keyed by the exact URL string; each value is {user, password}.
     */
    private final Map<String, String[]> registered = new ConcurrentHashMap<>();

    public void register(@NotNull String url, @NotNull String user, @NotNull String password) {
        registered.put(url, new String[] {user, password});
    }

    @Override
    @Nullable
    public String getSecret(@NotNull String prompt, @Nullable UiContext uiContext) {
        // When no window is found, the UiContext is built with a null shell.
        return SshPrompt.INSTANCE.getSecret(prompt, new UiContext(window(uiContext)));
    }

    @Override
    @Nullable
    public String[] getCredentials(@NotNull String url, boolean mayPrompt, @Nullable UiContext uiContext) {
        // No dialog when prompting is not allowed, the URL already has an entry or no window is
        // found; the result is then the stored entry or null.
        final Shell parent = mayPrompt && !registered.containsKey(url) ? window(uiContext) : null;
        if (parent != null) {
            // syncExec runs ask on the display thread and waits for it to return before the lookup
            // below.
            parent.getDisplay().syncExec(() -> ask(parent, url));
        }
        // Null when nothing is registered for the URL.
        return registered.get(url);
    }

    @Override
    public void invalidateCredentials(@NotNull String url) {
        registered.remove(url);
    }

    /** The window to ask in: the job's, else the application's active (or first) one. */
    @Nullable
    private static Shell window(@Nullable UiContext uiContext) {
        if (uiContext != null && uiContext.getShell() != null) {
            return uiContext.getShell();
        }
        final Display display = Display.getDefault();
        final Shell[] shell = new Shell[1];
        // Runs on the display thread; the one-element array carries the result out of the lambda.
        // The result is null when the display has no windows.
        display.syncExec(() -> shell[0] = display.getActiveShell() != null ? display.getActiveShell() : display.getShells().length > 0 ? display.getShells()[0] : null);
        return shell[0];
    }

    private void ask(@NotNull Shell parent, @NotNull String url) {
        final Shell dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        dialog.setText("HTTP Authentication");
        dialog.setLayout(new GridLayout(2, false));
        final Label label = new Label(dialog, SWT.WRAP);
        label.setText("User name and password for " + url + ":");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        new Label(dialog, SWT.NONE).setText("User:");
        final Text user = new Text(dialog, SWT.BORDER);
        user.setLayoutData(new GridData(300, SWT.DEFAULT));
        new Label(dialog, SWT.NONE).setText("Password:");
        final Text password = new Text(dialog, SWT.BORDER | SWT.PASSWORD);
        password.setLayoutData(new GridData(300, SWT.DEFAULT));
        // The fields are read only when the action runs, so it registers whatever was typed at
        // that moment, even empty text.
        SshPrompt.openModal(dialog, () -> register(url, user.getText(), password.getText()));
    }
}
