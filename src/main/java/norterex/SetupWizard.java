/*
 * Shows the added pages one at a time in a StackLayout, with a title, Back, a Next button that
 * reads Finish on the last page, and Cancel. Pages must be added before createContents, which
 * creates each page's control once. Pressing Next only commits the current page; the wizard moves
 * on when next() is called, and after the last page next() closes with OK. Pages share the licence
 * data, the non-commercial flag and the editor registry; a veto from the registry disables Next.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the first-start wizard: one page after the other with Back / Next; after the last page open() returns OK
public final class SetupWizard extends OptionPage {

    private final LicenseType licenseType;
    private final List<BasePage> pages = new ArrayList<>();
    private final List<Control> pageControls = new ArrayList<>();
    /**
     * Next is enabled only while the registry reports no veto (null), so one vetoing editor blocks
     * moving on.
     */
    private final CheckingEditorRegistry editorRegistry = new CheckingEditorRegistry(veto -> setNextEnabled(veto == null));
    @Nullable
    private byte[] licenseData;
    private boolean nonCommercial;
    /**
     * Stays -1 until show(0) runs in createContents; the NEXT and BACK handlers index the pages
     * with it.
     */
    private int current = -1;
    @Nullable
    private Composite stack;
    @Nullable
    private Label pageTitle;
    @Nullable
    private Button backButton;
    @Nullable
    private Button nextButton;

    public SetupWizard(@NotNull String title, @NotNull LicenseType licenseType, @NotNull UiContext uiContext) {
        super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE, title, uiContext);
        this.licenseType = licenseType;
    }

    /**
     * pageControls is filled once in createContents, so a page added after that has no control to
     * show.
     */
    public void addPage(@NotNull BasePage page) {
        pages.add(page);
    }

    @NotNull
    public LicenseType getLicenseType() {
        return licenseType;
    }

    @NotNull
    CheckingEditorRegistry getEditorRegistry() {
        return editorRegistry;
    }

    // the licence file chosen on the licence page (empty: none)
    public void setLicenseData(@Nullable byte[] data) {
        licenseData = data;
    }

    @Nullable
    public byte[] getLicenseData() {
        return licenseData;
    }

    public void setNonCommercial(boolean nonCommercial) {
        this.nonCommercial = nonCommercial;
    }

    public boolean isNonCommercial() {
        return nonCommercial;
    }

    public void setNextEnabled(boolean enabled) {
        if (nextButton != null && !nextButton.isDisposed()) {
            nextButton.setEnabled(enabled);
        }
    }

    // to the next page, or done after the last one
    public void next() {
        // Example: with 3 pages and current 2, 3 < 3 is false, so the dialog closes with OK
        // instead of showing a page.
        if (current + 1 < pages.size()) {
            show(current + 1);
        }
        else {
            close(OK);
        }
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        Composite root = new Composite(shell, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 12;
        layout.marginHeight = 12;
        layout.verticalSpacing = 12;
        root.setLayout(layout);
        pageTitle = new Label(root, SWT.NONE);
        pageTitle.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        stack = new Composite(root, SWT.NONE);
        stack.setLayout(new StackLayout());
        stack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // pages and pageControls stay index-aligned, which show relies on.
        for (BasePage page : pages) {
            pageControls.add(page.createControl(stack));
        }
        DialogButtons buttons = new DialogButtons(root);
        buttons.getControl().setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
        backButton = buttons.addButton(new ButtonAction(this, "< Back", BACK), ButtonRole.AFFIRMATION);
        nextButton = buttons.addButton(new ButtonAction(this, "Next >", NEXT), ButtonRole.AFFIRMATION);
        buttons.addButton(new ButtonAction(this, ButtonLabels.cancel(), CANCEL), ButtonRole.CANCEL);
        // As the default button, Next is also pressed by Enter.
        setDefaultButton(nextButton);
        // With no pages nothing is shown and current stays -1.
        if (!pages.isEmpty()) {
            show(0);
        }
    }

    private static final int BACK = 100;
    private static final int NEXT = 101;

    @Override
    protected void buttonPressed(int buttonId) {
        // Ids other than NEXT and BACK, such as CANCEL, go to the base class.
        if (buttonId == NEXT) {
            pages.get(current).commit();
        }
        else if (buttonId == BACK) {
            // Back is disabled on the first page, so current - 1 never drops below 0 here.
            show(current - 1);
        }
        else {
            super.buttonPressed(buttonId);
        }
    }

    private void show(int index) {
        current = index;
        ((StackLayout)stack.getLayout()).topControl = pageControls.get(index);
        stack.layout();
        pageTitle.setText(TextStyler.create(pages.get(index).getName(), WidgetStyle.label, pageTitle));
        backButton.setEnabled(index > 0);
        // Example: with 3 pages at index 2, 3 < 3 is false, so the button reads Finish.
        nextButton.setText(index + 1 < pages.size() ? "Next >" : "Finish");
        // The label's width can change between "Next >" and "Finish", so the button row is laid
        // out again.
        nextButton.getParent().layout(true);
        // Next is enabled again before the page is activated and the editors are checked, so a
        // veto that checkAll reports on the new page wins.
        setNextEnabled(true);
        pages.get(index).activate();
        editorRegistry.checkAll();
    }
}
