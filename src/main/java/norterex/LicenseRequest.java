/*
 * Immutable holder for a license request: whether it is signed, its auth header and its URL.
 */
package norterex;

public class LicenseRequest {

	public final boolean signed;

	public final String authHeader;

	public final String url;

	protected LicenseRequest(boolean signed, String authHeader, String url) {
		this.signed = signed;
		this.authHeader = authHeader;
		this.url = url;
	}
}
