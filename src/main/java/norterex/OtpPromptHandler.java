/*
 * Shows the security-code dialog for one account. It writes the entered code into the caller's
 * one-element array so the caller can read it back after the prompt ends.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OtpPromptHandler extends OptionHandler {

	private SecurityCodeDialog dialog;
	final String[] securityCodeHolder;
	final String accountId;
	final OtpProvider otpProvider;

	OtpPromptHandler(OtpProvider otpProvider, String accountId, String[] securityCodeHolder) {
		super();

		this.otpProvider = otpProvider;
		this.accountId = accountId;
		this.securityCodeHolder = securityCodeHolder;
	}

	@NotNull
	@Override
	protected OptionPage createDialog() {
		dialog = new SecurityCodeDialog(accountId, otpProvider.context);

		return dialog;
	}

	@Override
	public void handleOption(int option) {
		// Only option 2 copies the code, and it does so before the superclass handles the option.
		// The dialog field is set only in createDialog, so that must run first.
		if (option == 2) {
			securityCodeHolder[0] = dialog.getSecurityCode();
		}

		super.handleOption(option);
	}

}
