/*
 * Shows an exception as an error page on the UI thread, using a generic message unless the
 * exception carries extra detail.
 */
package norterex;

import java.io.IOException;

/**
 * Static methods for dialogs.
 */
public final class ExceptionDialogs {

	public static void showException (GitException2 exception, boolean isUserRequested, UiContext uiContext) {
		showException((Exception)exception, isUserRequested, uiContext);
	}
	
	public static void showException (IOException exception, boolean isUserRequested, UiContext uiContext) {
		showException((Exception)exception, isUserRequested, uiContext);
	}
	
	/**
	 * The dialog is built and opened inside runOnUiThread, since createErrorDialog insists on the
	 * UI thread.
	 */
	private static void showException (Exception exception, boolean isUserRequested,
			final UiContext uiContext) {
		AppServices.runOnUiThread(() ->
				createErrorDialog(exception, "Command Failed", isUserRequested, uiContext).open(DialogResult.OK));
	}
	
	private static OptionPage createErrorDialog (Exception exception, String title,
			boolean isUserRequested, UiContext uiContext) {
		AppServices.ensureUiThread();
		final String tech = exception.getMessage();
		final String detail = (exception instanceof GitException2) ? ((GitException2)exception).getDetail() : null;
		final String core;
		final String optionalDetails;
		// With detail, the exception message becomes the main text and the detail the expandable
		// part; without it, the message moves to the details under a fixed text.
		if (detail != null) {
			core = (tech != null) ? tech : "Executing a command has failed.";
			optionalDetails = detail;
		} else {
			core = "Executing a command has failed.";
			optionalDetails = tech;
		}
		ErrorPage page = ErrorPage.create("dgClientException", title,
				core, optionalDetails, isUserRequested, uiContext);
		page.setOptions(new ErrorOptions(false, false, false), TextFlags.DEFAULT);
		return page;
	}
}
