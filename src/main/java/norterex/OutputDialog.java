/*
 * Dialog that reports a finished command with an image control, a headline, optional details and,
 * when the session has output, a monospace copy of that output with a copy and word-wrap context
 * menu. When a suppression store is given, it adds a checkbox that writes the same flag for every
 * suppression key. Content uses a three-column grid: the image column, a gap and a filling text
 * column.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OutputDialog extends OptionPage {

    private final DialogImage repoContext;
    private final String message;
    private final MessageText detail;
    private final boolean detailWrap;
    private final CommandOutputSession outputSource;
    private final FlagStore suppressionStore;
    private final Set suppressionKeys;
    /**
     * Package-private so that WordWrapAction can store the wrap choice.
     */
    final ViewSettings settings;

    public OutputDialog(@NotNull DialogImage repoContext, String title, String message, @Nullable MessageText detail, boolean detailWrap, @NotNull CommandOutputSession outputSource, @Nullable FlagStore suppressionStore, @NotNull Set suppressionKeys, @NotNull AppContext app, @NotNull UiContext uiContext) {
        super(268437616, "sgOutput", uiContext);
        this.setTitleStyle(WidgetStyle.dialogTitle, HeaderOption.remove);
        this.detail = detail;
        this.detailWrap = detailWrap;
        this.outputSource = outputSource;
        this.message = message;
        this.repoContext = repoContext;
        this.suppressionStore = suppressionStore;
        this.suppressionKeys = suppressionKeys;
        this.settings = app.getViewSettings();
        this.setTitle(title);
        if (outputSource.hasOutput()) {
            this.bindSettings("output", app.getDialogSettings().getStore());
        }
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        Composite panel = WidgetFactory.createComposite(shell);
        Control panelFirstFocusChild = this.layoutContent(panel);
        //  create buttons
        DialogButtons buttons = new DialogButtons(panel);
        if (this.suppressionStore != null) {
            // The label follows the key count: one key gives "Don't show again for this warning",
            // and three give "Don't show again for these 3 warnings".
            int warningCount = this.suppressionKeys.size();
            StringBuilder text = new StringBuilder();
            text.append("Don't show again for ");
            if (warningCount == 1) {
                text.append("this warning");
            } else {
                text.append("these ");
                text.append(warningCount);
                text.append(" warnings");
            }
            Button dontShowAgainCb = buttons.addCheckBox(text.toString());
            PrefStore.getDefault().register(dontShowAgainCb);
            // Every toggle writes the checkbox state to all keys, so unchecking clears them again;
            // the flags only matter for later showResult calls.
            dontShowAgainCb.addListener(13, e -> {
                for (String key : (Set<String>) this.suppressionKeys) {
                    this.suppressionStore.setFlag(key, dontShowAgainCb.getSelection());
                }
            });
        }
        // Close is the only button and takes the cancel role.
        ButtonAction cBtn = new ButtonAction(this, ButtonLabels.getClose(), -1);
        this.registerButton(buttons.addButton(cBtn, ButtonRole.CANCEL));
        Control buttonsControl = buttons.getControl();
        DialogLayout.layout(panelFirstFocusChild, buttonsControl, panel);
    }

    @NotNull
    private Control layoutContent(@NotNull Composite panel) {
        // Sizes scale with the display factor: details and output are capped at 700 times scale
        // wide, and the output at 300 times scale tall.
        int scale = ScaleUtil.getScale(panel);
        Composite content = WidgetFactory.createComposite(panel);
        Control repo = this.repoContext.createControl(content);
        Control messageControl = ControlFactory.createLabel(this.message, AppServices.getFonts().getMessageFont(), content);
        Control detailControl = null;
        if (this.detail != null) {
            // Wrapped details become link text handled by a new LinkHandler; unwrapped ones are
            // formatted as label-styled text.
            if (this.detailWrap) {
                detailControl = ControlFactory.createLinkText(this.detail.getText(), AppServices.getFonts().getDetailFont(), 700 * scale, content, new LinkHandler());
            } else {
                detailControl = ControlFactory.createText(this.detail.format(WidgetStyle.label, panel), AppServices.getFonts().getDetailFont(), 700 * scale, content);
            }
        }
        StyledText outputControl = null;
        if (this.outputSource.hasOutput()) {
            outputControl = this.createOutputText(scale, content);
        }
        FileChooserBinder formLayout = FileChooserBinder.create(content);
        formLayout.addColumn();
        formLayout.addColumnGap();
        formLayout.addFillColumn();
        // The image goes in column 0 and the message in column 2, with column 1 as the gap;
        // details add a filling row under the message, and without them the message gets a
        // centered row.
        if (detailControl != null) {
            int repoRow = formLayout.addRow();
            formLayout.addRowGap();
            int detailRow = formLayout.addFillRow();
            formLayout.place(repo, repoRow, 0, 3, 1, true, false, false, false);
            formLayout.place(messageControl, repoRow, 2, true, true, false, false);
            formLayout.place(detailControl, detailRow, 2);
        } else {
            formLayout.place(repo, formLayout.addRow(), 0);
            formLayout.place(messageControl, formLayout.addCenteredRow(), 2, true, true, true, false);
        }
        // Output comes last, in a growing row that starts at column 0 below the image and text.
        if (outputControl != null) {
            formLayout.addRowGap();
            formLayout.place(outputControl, formLayout.addGrowingRow(), 0, 1, 3);
        }
        return content;
    }

    /**
     * Fills a styled text with the session's output, limits its preferred size, restores the saved
     * wrap setting and attaches the copy and wrap menu.
     */
    private StyledText createOutputText(int scale, Composite parent) {
        StyledText outputControl = WidgetFactory.createStyledText(parent, 2824);
        outputControl.setFont(AppServices.getFonts().getMonospaceFont());
        this.outputSource.copyOutputTo(outputControl);
        Point size = SizeUtil.getSize(outputControl);
        // Example: with scale 1 and a natural size of 900x120, the control gets 700x120; smaller
        // outputs keep their natural size.
        SizeUtil.setSize(outputControl, new Point(Math.min(700 * scale, size.x), Math.min(300 * scale, size.y)));
        //  set up word wrap
        outputControl.setWordWrap(this.settings.getBoolean("output.wordWrap", false));
        ContextMenuBuilder menu = new ContextMenuBuilder(outputControl.getShell(), new OutputTextMenu(this, outputControl));
        outputControl.setMenu(menu.createMenu());
        StyledTextSupport.install(outputControl, TextFlags.DEFAULT);
        return outputControl;
    }
}
