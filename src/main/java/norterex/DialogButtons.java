/*
 * Lays the bar out as one GridLayout row. Every control added joins one of three groups, and place
 * rebuilds the child order as left group, filler label, affirmative group, cancel group. It then
 * sets the column count to the total, so all controls share a single row. The filler is the only
 * column that grabs horizontal space, which pushes the affirmative and cancel buttons to the right
 * edge.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

// the button bar of a dialog: check boxes and other buttons on the left, affirmative buttons and then cancel on the right
public final class DialogButtons {

    /**
     * Minimum width of a push button, in pixels.
     */
    private static final int MIN_BUTTON_WIDTH = 80;

    private final Composite composite;
    private final Label filler;
    private final List<Control> left = new ArrayList<>();
    private final List<Control> affirmative = new ArrayList<>();
    private final List<Control> cancel = new ArrayList<>();

    public DialogButtons(@NotNull Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        filler = new Label(composite, SWT.NONE);
        filler.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    public Control getControl() {
        return composite;
    }

    @NotNull
    public Button addButton(@NotNull ActionBase action, @NotNull ButtonRole role) {
        Button button = new Button(composite, SWT.PUSH);
        // A null action text gives an unlabelled button instead of failing.
        button.setText(action.getText() != null ? action.getText() : "");
        button.setImage(action.getIcon());
        button.setEnabled(action.isEnabled());
        button.addListener(SWT.Selection, event -> action.start());
        if (action instanceof ButtonAction) {
            ((ButtonAction)action).attach(button);
        }
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        // For example, a button whose natural width is 60 gets 80, and one of 95 keeps 95.
        data.widthHint = Math.max(MIN_BUTTON_WIDTH, button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        button.setLayoutData(data);
        // CANCEL goes to the cancel group and OTHER to the left group. Every other role counts as
        // affirmative.
        place(button, role == ButtonRole.CANCEL ? cancel : role == ButtonRole.OTHER ? left : affirmative);
        return button;
    }

    @NotNull
    public Button add(@NotNull ActionBase action, @NotNull ButtonRole role) {
        return addButton(action, role);
    }

    @NotNull
    public Button createButton(@NotNull ActionBase action, @NotNull ButtonRole role) {
        return addButton(action, role);
    }

    // a check box on the left of the bar ("Don't show again", ...)
    @NotNull
    public Button addCheckBox(@NotNull String text) {
        Button checkBox = new Button(composite, SWT.CHECK);
        checkBox.setText(text);
        // Check boxes keep their natural width at the left of the bar instead of stretching like
        // push buttons.
        checkBox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        place(checkBox, left);
        return checkBox;
    }

    @NotNull
    public Button addCheckbox(@NotNull String text) {
        return addCheckBox(text);
    }

    @NotNull
    public Button addButton(@NotNull String checkBoxText) {
        // Despite the method name, this creates a check box, not a push button.
        return addCheckBox(checkBoxText);
    }

    private void place(@NotNull Control control, @NotNull List<Control> group) {
        group.add(control);
        // Rebuilt on every add, because a control created later is last among the children even
        // when its group comes earlier.
        List<Control> order = new ArrayList<>(left);
        order.add(filler);
        order.addAll(affirmative);
        order.addAll(cancel);
        for (Control each : order) {
            // Moving each control to the bottom of the child order in turn leaves the children in
            // list order, and GridLayout fills its columns in that order.
            each.moveBelow(null);
        }
        ((GridLayout)composite.getLayout()).numColumns = order.size();
        composite.layout(true);
    }
}
