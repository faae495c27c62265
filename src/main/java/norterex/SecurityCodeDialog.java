/*
 * Modal dialog with one text field for a GitHub security code. The entered text is captured only
 * when OK is pressed and is exposed through getSecurityCode.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SecurityCodeDialog extends AbstractDialog {

	private TextField securityCodeField;

	private String securityCode;

	public SecurityCodeDialog(@NotNull String accountId, @NotNull UiContext context) {
		// The account id is built into the message text, so each prompt names the account it is
		// for.
		super(268437616, "sgGitHubOpt", "Enter the security code for '" + accountId + "'",
			"This code is either sent to you by SMS from GitHub or you can " +
			"retrieve it from your TOTP application (on your smartphone).", context);

		setTitle("GitHub Security Code");
	}

	@Override
	protected void okPressed() {
		// The text is copied into a field before the superclass handles OK, so it stays readable
		// through getSecurityCode after the dialog ends.
		securityCode = securityCodeField.getText();

		super.okPressed();
	}

	@Override
	protected @NotNull Control createControl(@NotNull Composite parent) {
		Composite composite = LayoutUtil.createComposite(parent);

		securityCodeField = new TextField("Security Code", false, composite);
		securityCodeField.setValidator(VALIDATOR);

		FileChooserBinder binder = FileChooserBinder.create(composite);
		binder.startLayout();
		binder.resetColumns();
		binder.endLayout();
		// The field goes at the binder's current row, in column 0.
		binder.add(securityCodeField, binder.getRow(), 0);

		return composite;
	}

	/**
	 * Returns null unless OK was pressed.
	 */
	public String getSecurityCode() {
		return securityCode;
	}

}
