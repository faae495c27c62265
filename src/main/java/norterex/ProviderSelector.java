/*
 * Edits a hosting account in an SWT panel: build() creates the widgets and fills them from the
 * given account or leaves them empty for a new one. createAccount() copies the current field texts
 * into an immutable HostingAccount, which both the Test button (through the Tester) and submit()
 * (through the acceptor) use. The GitHub Log In button fills the token field, either by trading
 * the typed password for a token or by a browser OAuth round trip through a loopback HTTP server.
 * build() must run before submit(), because the widget fields are only assigned there.
 */
package norterex;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import com.sun.net.httpserver.HttpServer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the provider (one of the registered ones) and the name of a hosting account; "Test" runs the account once,
// submit() hands the account to the caller
final class ProviderSelector {

    /**
     * Called by the Test button with the registry's provider for the chosen key, the trimmed name
     * and the account copied from the fields.
     */
    interface Tester {
        void test(@NotNull HostingProvider provider, @NotNull String name, @NotNull HostingItem account);
    }

    /**
     * When true, the provider combo is disabled, so an edited account keeps its provider.
     */
    private final boolean editing;
    /**
     * Source of the initial field values; null gives empty fields and the first registered
     * provider.
     */
    @Nullable
    private final HostingAccount account;
    @NotNull
    private final Supplier<Collection> accounts;
    @NotNull
    private final Tester tester;
    @NotNull
    private final BiConsumer<HostingAccount, String> acceptor;
    @NotNull
    private final UiContext ui;
    /**
     * Null until build() runs.
     */
    private Combo providerCombo;
    private Text nameText;
    private Text urlText;
    private Text userText;
    private Text tokenText;

    ProviderSelector(boolean editing, @Nullable HostingAccount account, @NotNull Supplier<Collection> accounts, @NotNull ProviderState state,
                     @NotNull Tester tester, @NotNull BiConsumer<HostingAccount, String> acceptor, @NotNull TaskRunner runner, @NotNull UiContext ui) {
        this.editing = editing;
        this.account = account;
        this.accounts = accounts;
        this.tester = tester;
        this.acceptor = acceptor;
        this.ui = ui;
    }

    // a name must be given, and no other account may have it
    static boolean validate(@NotNull Collection accounts, @NotNull String name, @NotNull HostingAccount account, @NotNull UiContext ui) {
        // A blank name sets a problem, but a later duplicate overwrites it, so at most one message
        // is shown. The identity check skips the edited account itself: with accounts "work" and
        // "home", renaming "home" to "work" fails.
        String problem = name.trim().isEmpty() ? "Please enter a name for the account." : null;
        for (Object other : accounts) {
            if (other != account && ((HostingItem) other).getLabel().equals(name)) {
                problem = "There is already an account named '" + name + "'.";
            }
        }
        if (problem != null) {
            MessageBox.showError("sgHostingProviderInvalid", "Hosting Provider", problem, null, false, ui);
        }
        // True exactly when no error was shown.
        return problem == null;
    }

    @NotNull
    Control build(@NotNull String title, @NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        // Three columns: caption, field spanning two, except the Name row, whose third cell holds
        // the Test button.
        panel.setLayout(new GridLayout(3, false));
        new Label(panel, SWT.NONE).setText("Provider:");
        providerCombo = new Combo(panel, SWT.READ_ONLY);
        providerCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        List keys = ProviderRegistry.getKeys();
        for (Object key : keys) {
            providerCombo.add((String) key);
        }
        // indexOf gives -1 for an unregistered key, and Math.max turns that into 0. With no keys
        // registered, the combo stays unselected, so createAccount() returns null.
        providerCombo.select(account != null ? Math.max(0, keys.indexOf(account.getProviderKey())) : 0);
        providerCombo.setEnabled(!editing);
        new Label(panel, SWT.NONE).setText("Name:");
        nameText = new Text(panel, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameText.setText(account != null ? account.getLabel() : "");
        Button test = new Button(panel, SWT.PUSH);
        test.setText("Test");
        test.addListener(SWT.Selection, event -> {
            // Tests the unsaved field values, not the stored account; does nothing when no
            // provider is selected.
            HostingAccount created = createAccount();
            if (created != null) {
                tester.test(ProviderRegistry.providerFor(created.getProviderKey()), created.getLabel(), created);
            }
        });
        test.setToolTipText(title);
        urlText = addField(panel, "API URL:", account != null ? account.getUrl() : "", SWT.BORDER);
        userText = addField(panel, "User:", account != null ? account.getUser() : "", SWT.BORDER);
        tokenText = addField(panel, "Token or password:", account != null ? account.getToken() : "", SWT.BORDER | SWT.PASSWORD);
        Button logIn = new Button(panel, SWT.PUSH);
        logIn.setText("GitHub Log In...");
        logIn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 3, 1));
        logIn.addListener(SWT.Selection, event -> logIn());
        return panel;
    }

    @NotNull
    private static Text addField(@NotNull Composite panel, @NotNull String label, @NotNull String value, int style) {
        new Label(panel, SWT.NONE).setText(label);
        Text text = new Text(panel, style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        text.setText(value);
        return text;
    }

    // GitHub: a password becomes a new token (POST authorizations, asking for a two-factor code when the server wants one);
    // without one the browser logs in (OAuth), returning to a local port, and the code is exchanged for the token
    private void logIn() {
        String api = urlText.getText().trim();
        Credentials credentials = new Credentials(UrlBuilder.of(api.replaceFirst("api/v3/?$", "").replace("://api.", "://")), UrlBuilder.of(api),
                Settings.getString("github.oauth.clientId", ""), Settings.getString("github.oauth.clientSecret", ""), null, false, null, null, null);
        try {
            // A non-empty token field is treated as a password and exchanged, with the user name,
            // for a new token; an empty field starts the browser flow. Either result replaces the
            // field text, while any exception leaves it unchanged and shows a message.
            tokenText.setText(!tokenText.getText().isEmpty() ? new GitHubAuthenticator(credentials, new OtpProvider(ui), new HttpConfig(null), new RequestLogger(),
                    CertificateStore.getShared(), ui).createToken(userText.getText().trim(), tokenText.getText()) : oauthToken(credentials));
        } catch (Exception e) {
            MessageBox.showError("sgHostingLogInFailed", "Hosting Provider", "Log in failed: " + e.getMessage(), null, false, ui);
        }
    }

    @NotNull
    private String oauthToken(@NotNull Credentials credentials) throws Exception {
        // Port 0 lets the system pick a free loopback port, which is then put into the redirect
        // URI.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CompletableFuture<String> code = new CompletableFuture<>();
        Display display = tokenText.getDisplay();
        // Only a callback carrying this exact state completes the code; other requests get an
        // empty 200 response and are otherwise ignored.
        String state = UUID.randomUUID().toString();
        server.createContext("/", exchange -> {
            // A missing query becomes "null", so the state match simply fails.
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            if (query.matches("^(.*&)?state=" + state + "(&.*)?$")) {
                // Keeps the value of the code parameter: "code=abc&state=s" yields "abc".
                code.complete(query.replaceFirst("^(.*&)?code=([^&]*).*$", "$2"));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            // The handler runs on the server's thread; waking the display makes the loop below
            // recheck whether the code has arrived.
            display.wake();
        });
        server.start();
        try {
            BrowserLauncher.openUrl(GitHubAuthenticator.authorizeUrl(credentials) + "&redirect_uri=http://127.0.0.1:" + server.getAddress().getPort() + "/"
                    + "&state=" + state);
            // A nested event loop keeps the UI responsive for up to 300000 ms (five minutes),
            // until the code arrives or the token field is disposed.
            for (long end = System.currentTimeMillis() + 300000; !code.isDone() && System.currentTimeMillis() < end && !tokenText.isDisposed(); ) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            // After a timeout or disposal, getNow returns its fallback instead of a code; exchange
            // failures reach logIn()'s message box.
            return GitHubAuthenticator.exchangeCodeForToken(code.getNow(""), credentials, CertificateStore.getShared(), new HttpConfig(null), new RequestLogger(), ui);
        } finally {
            // Runs on every path, including an exception from the browser launch, so the port is
            // released; 0 means no grace period for open exchanges.
            server.stop(0);
        }
    }

    void submit() {
        HostingAccount created = createAccount();
        // createAccount() returns null only when no provider is selected.
        if (created == null) {
            MessageBox.showError("sgHostingProviderNone", "Hosting Provider", "No hosting provider is available.", null, false, ui);
            return;
        }
        acceptor.accept(created, created.getLabel());
    }

    @Nullable
    private HostingAccount createAccount() {
        // -1 when the combo is empty.
        if (providerCombo.getSelectionIndex() < 0) {
            return null;
        }
        String key = providerCombo.getItem(providerCombo.getSelectionIndex());
        String label = nameText.getText().trim();
        String url = urlText.getText().trim();
        String user = userText.getText().trim();
        // Unlike the other fields, the token is not trimmed, so surrounding spaces are kept.
        String token = tokenText.getText();
        // The values were read above, so later edits to the fields do not change this account.
        return new HostingAccount() {
            @NotNull
            @Override
            public String getUrl() {
                return url;
            }

            @NotNull
            @Override
            public String getUser() {
                return user;
            }

            @NotNull
            @Override
            public String getToken() {
                return token;
            }

            @NotNull
            @Override
            public String getLabel() {
                return label;
            }

            @NotNull
            @Override
            public String getProviderKey() {
                return key;
            }
        };
    }
}
