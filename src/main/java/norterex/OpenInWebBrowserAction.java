/*
 * Action labelled for opening a URL; performing it passes the URL given at construction to
 * BrowserLauncher.open.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class OpenInWebBrowserAction extends ActionBase
{
	private final String url;

	public OpenInWebBrowserAction (@NotNull final String url)
	{
		super ();
		this.url = url;
		this.setText ( "Open in Web Browser" );
	}

	@Override
	protected void perform()
	{
		BrowserLauncher.open (this.url);
	}
}
