/*
 * Settles whether Pull merges or rebases, and asks the user only when no setting can be resolved.
 * The static show method resolves the stored fetch mode first and, in most cases, runs the
 * callback without any UI. Only when none applies does it open the dialog. The dialog offers
 * rebase or merge options with explanations plus a remember checkbox. okPressed copies their state
 * into package-visible fields, which PullConfigAction then persists.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog for configuring whether to merge or rebase.
 */
public final class PullConfigDialog extends ConfigDialogBase {
    private OptionSelector rebaseRadio;
    private Button rememberCheckbox;

    boolean rebaseSelected;
    boolean rememberAsDefault;

    /**
     * Each path ends in the callback, an error report, or the dialog. Active context with mode
     * null still passes the first test, because null differs from NONE, so rebase is forced.
     * Active with NONE skips that test and runs the callback unchanged. Inactive with null is the
     * only case that reaches the dialog.
     */
    public static void show(@NotNull FetchSettings config, @NotNull GitFlowContext gitFlowContext, @NotNull UiContext owner, final Runnable onSuccess) {
        if (config == null) {
            $$$reportNull$$$0(0);
        }
        if (gitFlowContext == null) {
            $$$reportNull$$$0(1);
        }
        if (owner == null) {
            $$$reportNull$$$0(2);
        }
        ImageLoader.init();

        try {
            // Both branch arguments are null, so the mode is resolved without naming a branch. A
            // GitException2 from here or from save is reported, and onSuccess does not run.
            FetchMode fetchMode = config.resolve((BranchName) null, (BranchName) null);
            if (gitFlowContext.isActive() && fetchMode != FetchMode.NONE) {
                // Rebase is stored locally and saved before the callback, so a failed save lands
                // in the catch and the callback is skipped.
                config.set(true, ConfigScope.LOCAL);
                config.save();
                onSuccess.run();
                return;
            } else if (fetchMode != null) {
                onSuccess.run();
                return;
            }
        } catch (GitException2 m) {
            ErrorReporter.report(m, false, owner);
            return;
        }

        // The dialog is handed to the action so the action can read the fields that okPressed
        // fills.
        PullConfigDialog dialog = new PullConfigDialog(owner);
        dialog.open(new PullConfigAction(config, dialog, onSuccess, owner));
    }

    private PullConfigDialog(@NotNull UiContext owner) {
        super(268437600, "sgPullConfiguration", "Configure how to pull", "Specify whether to merge or rebase on Pull for the current repository.", null, owner);
        if (owner == null) {
            $$$reportNull$$$0(3);
        }
        setTitle("Configure Pull");
        getOkButton().setText("Configure");
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        if (parent == null) {
            $$$reportNull$$$0(4);
        }
        Composite panel = LayoutUtil.createPanel(parent);

        LayoutHint layoutHint = new LayoutHint();
        rebaseRadio = new OptionSelector("Rebase", layoutHint, panel);
        OptionSelector mergeRadio = new OptionSelector("Merge", layoutHint, panel);
        validator.register(rebaseRadio.getButton());
        validator.register(mergeRadio.getButton());
        // Rebase is preselected, so confirming without touching the options stores rebaseSelected
        // as true.
        rebaseRadio.select();

        // Description wrap width scales with the panel, e.g. a scale of 2 gives 800.
        int textWidth = 400 * TextPresenter.getScale(panel);

        GridLayoutBuilder gridBuilder = GridLayoutBuilder.create(panel);
        gridBuilder.margin();
        gridBuilder.spacing();
        gridBuilder.newRow();
        gridBuilder.fillHorizontal();
        gridBuilder.newRow();
        gridBuilder.growVertical();
        gridBuilder.newRow();
        gridBuilder.fillHorizontal();
        gridBuilder.newRow();
        gridBuilder.growVertical();
        gridBuilder.newRow();
        gridBuilder.fillHorizontal();
        gridBuilder.newRow();
        // Each radio and its description are placed at increasing first indices (0, 2, 4, 6), with
        // the descriptions at second index 1, so each label follows its own option.
        gridBuilder.add(rebaseRadio.getControl(), 0, 0, 1, 2);
        gridBuilder.add(ControlFactory.createLabel("Rebasing gives a clean linear history and is recommended in general.", ImageLoader.getStyles().getDescriptionStyle(), textWidth, panel), 2, 1);
        gridBuilder.add(mergeRadio.getControl(), 4, 0, 1, 2);
        gridBuilder.add(ControlFactory.createLabel("Merging produces additional 'merge'-commits and is not recommended. It might however be a convention of your repository (ask the maintainer to find out).", ImageLoader.getStyles().getDescriptionStyle(), textWidth, panel), 6, 1);

        // This guards the @NotNull return value and raises IllegalStateException through report
        // index 5.
        if (panel == null) {
            $$$reportNull$$$0(5);
        }
        return panel;
    }

    @Override
    protected void createButtons(@NotNull DialogButtons buttons) {
        if (buttons == null) {
            $$$reportNull$$$0(6);
        }
        // okPressed reads this checkbox, so it is created here, before the base class adds its own
        // buttons.
        rememberCheckbox = buttons.addCheckbox("Remember as default for other repositories");
        validator.register(rememberCheckbox);
        super.createButtons(buttons);
    }

    @Override
    protected void okPressed() {
        // PullConfigAction reads only these two fields, so they are copied from the widgets before
        // the base okPressed runs.
        rebaseSelected = rebaseRadio.isSelected();
        rememberAsDefault = rememberCheckbox.getSelection();
        super.okPressed();
    }

    // Generated Method

    private static void $$$reportNull$$$0(int n) {
        // Builds the failure from index n. Index 5 reports a null return as IllegalStateException
        // with no argument. Every other index reports a null argument as IllegalArgumentException
        // naming its parameter position, e.g. 2 gives "Argument 2 for @NotNull parameter must not
        // be null". Indices 0, 3, 4 and 6 all report position 0, being the first parameter of
        // show, the constructor, createControl and createButtons.
        String format;
        switch (n) {
            case 5:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int argCount;
        switch (n) {
            case 5:
                argCount = 0;
                break;
            default:
                argCount = 1;
                break;
        }
        final Object[] args = new Object[argCount];
        switch (n) {
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            case 5:
                break;
            default:
                args[0] = "0";
                break;
        }
        final String message = String.format(format, args);
        RuntimeException exception;
        switch (n) {
            case 5:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }
        throw exception;
    }
}
