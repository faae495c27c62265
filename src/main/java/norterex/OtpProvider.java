/*
 * Asks the user for a one-time code for an account through a modal prompt. It throws
 * ConnectionException when the prompt is not confirmed.
 */
package norterex;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OtpProvider implements OtpProvider2 {

	final UiContext context;

	public OtpProvider(@NotNull UiContext context) {
		this.context = context;
	}

	@Override
	@Nullable
	@SneakyThrows
	public String getOtp(@NotNull final String accountId) {
		ImageLoader.init();

		// A one-element array acts as an out-parameter that the handler fills in.
		final String[] securityCodeHolder = new String[1];

		boolean result = new OtpPromptHandler(this, accountId, securityCodeHolder).show();
		// A false result from show aborts the call rather than returning null.
		if (!result) {
			throw new ConnectionException();
		}

		return securityCodeHolder[0];
	}

}
