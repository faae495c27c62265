/*
 * Shows the licence in force together with a LicensePanel for loading and reloading a licence
 * file, and acts as the LicenseStore that gives that panel the stored file path, request URLs and
 * details view. setupIfNoChoice shows the setup wizard only while license.choice is unset, then
 * stores free, commercial or non-commercial. A file that loads is remembered under license.file,
 * so both the dialog and the wizard start from it next time.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Help > License...: the licence in force, the licence file with Verify Online / Retry / Check for Updates;
// and at first start the wizard choosing free, commercial or non-commercial use
public final class LicenseDialog extends OptionPage implements LicenseStore {

    /**
     * These are settings keys: the stored choice decides whether the wizard appears, and the file
     * path is reused whenever the dialog or wizard opens.
     */
    static final String CHOICE_KEY = "license.choice";
    static final String FILE_KEY = "license.file";

    private final AppContext app;
    private final LicenseManager licenses;
    private final LicenseParser parser = new LicenseParser();

    public LicenseDialog(@NotNull AppContext app, @NotNull LicenseManager licenses, @NotNull UiContext uiContext) {
        super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE, LicenseTexts.title(), uiContext);
        this.app = app;
        this.licenses = licenses;
    }

    // the wizard at first start, when no choice is stored; true if it was shown and a choice stored
    public static boolean setupIfNoChoice(@NotNull ViewSettings settings, @NotNull LicenseManager licenses, @NotNull UiContext ui) {
        // Any stored choice, even an unrecognised string, skips the wizard.
        if (settings.getString(CHOICE_KEY, null) != null) {
            return false;
        }
        final SetupWizard wizard = new SetupWizard(ProductNames.getProductName() + " Setup", licenses.getType(), ui);
        final String path = settings.getString(FILE_KEY, null);
        wizard.addPage(new LicenseEditorPanel("license", LicenseTexts.title(), wizard, Settings.getString("license.help.url", "https://www.vendor.example/license"),
                                              ui, 400, new LicensePanelSpec(), path != null ? Paths.get(path) : null, enabled -> {}, null) {
            // Choosing free use clears the licence and advances the wizard at once, without
            // waiting for the user to press Next.
            @Override
            protected void clearLicense() {
                // free use: no licence file, the wizard goes on
                super.clearLicense();
                wizard.setNextEnabled(true);
                wizard.next();
            }
        });
        if (wizard.open() != OK) {
            return false;
        }
        // Non-commercial is checked first, so it is stored whatever licence data the wizard holds;
        // otherwise the presence of licence data decides between the other two choices.
        settings.setString(CHOICE_KEY, wizard.isNonCommercial() ? "non-commercial" : wizard.getLicenseData() != null ? "free" : "commercial");
        return true;
    }

    @Override
    @Nullable
    public Path getLicensePath() {
        final String path = app.getViewSettings().getString(FILE_KEY, null);
        return path != null ? Paths.get(path) : null;
    }

    @Override
    public String getProductName() {
        return ProductNames.getProductName();
    }

    @Override
    public LicenseRequestFactory createRequestFactory(LicenseParser formatter) {
        final String url = Settings.getString("license.url", "https://www.vendor.example/api/license/app");
        return new LicenseRequestFactory() {
            @Override
            protected @Nullable String getId() {
                final String key = licenses.getLicenseKey();
                // An empty key, as an unregistered licence gives, becomes null, meaning there is
                // no licence id.
                return key.isEmpty() ? null : key;
            }

            @Override
            protected String buildUrl(String licenseId, String query) {
                // For id K and query q, the result is the configured URL followed by ?id=K&q;
                // neither part is encoded here.
                return url + "?id=" + licenseId + "&" + query;
            }

            @Override
            protected String buildUnsignedUrl(String query) {
                return url + "?" + query;
            }
        };
    }

    @Override
    public LicenseDetailsBuilder createDetailsBuilder(LicenseDetails licenseDetails) {
        return new LicenseDetailsBuilder(licenseDetails, enabled -> {}, false);
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        final Composite root = new Composite(shell, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 12;
        layout.marginHeight = 12;
        layout.verticalSpacing = 12;
        root.setLayout(layout);
        // The details view is built from the licence in force at the time the dialog opens.
        createDetailsBuilder(licenses.getDetails()).build(null, root).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        final Path path = getLicensePath();
        // A missing or non-regular file leaves bytes null, and a read failure is only logged, so
        // the dialog still opens.
        byte[] bytes = null;
        try {
            bytes = path != null && Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
        }
        catch (IOException ex) {
            LoggerFactory.getLogger("norterex.license").warn("The license file " + path + " can't be read: " + ex.getMessage());
        }
        final LicensePanel panel = new LicensePanel(bytes, app, parser, new HttpConfig(null), createRequestFactory(parser), this, uiContext, false) {
            @Override
            protected boolean isReady() {
                // Returning true means onLicenseLoaded is always called with ready set.
                return true;
            }

            @Override
            protected void onLicenseLoaded(byte[] data, boolean ready) {
                try {
                    // The path is stored only after load succeeds, so a file that fails
                    // verification is never remembered; its error message goes to the status line
                    // instead.
                    licenses.load(data);
                    app.getViewSettings().setString(FILE_KEY, String.valueOf(editor.getPath()));
                }
                catch (IOException | InvalidLicenseException ex) {
                    setStatus(ex.getMessage());
                }
            }
        };
        final PrefStore mnemonics = PrefStore.create();
        panel.createControl(path, new CheckingEditorRegistry(veto -> {}), false, mnemonics, root).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        final DialogButtons buttons = new DialogButtons(root);
        buttons.getControl().setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));
        mnemonics.register(buttons.addButton(new ActionBase("&Load") {
            @Override
            protected void perform() {
                // Load does nothing until the editor holds a path.
                if (panel.editor.getPath() != null) {
                    panel.reload();
                }
            }
        }, ButtonRole.OTHER));
        panel.addActions(mnemonics, buttons);
        buttons.addButton(new ButtonAction(this, "Close", CANCEL), ButtonRole.CANCEL);
        // This runs last, after every control registered with mnemonics has been added.
        mnemonics.apply();
    }
}
