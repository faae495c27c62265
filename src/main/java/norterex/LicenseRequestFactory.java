/*
 * Creates license requests, signed or unsigned depending on whether a subclass supplies an id.
 * Subclasses provide the id and build both URL forms, and the factory adds the matching auth
 * header.
 */
package norterex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseRequestFactory {
	@Nullable
	protected abstract String getId();
	protected abstract String buildUrl(String licenseId, String unknownId);
	protected abstract String buildUnsignedUrl(String unknownId);

	protected LicenseRequestFactory() {
	}

	@NotNull
	public LicenseRequest createRequest(final String unknownId) {
		final String id = getId();
		// A null id yields an unsigned request built from the query alone.
		if (id == null) {
			return new LicenseRequest(false, AuthHeaders.create(false), buildUnsignedUrl(unknownId));
		} else {
			return createSignedRequest(unknownId, id);
		}
	}

	@NotNull
	public LicenseRequest createSignedRequest(final String unknownId, @NotNull final String id) {
		// The id is URL-encoded as UTF-8 before buildUrl sees it, e.g. "a b" becomes "a+b".
		return new LicenseRequest(true, AuthHeaders.create(true), buildUrl(urlEncode(id), unknownId));
	}

	private String urlEncode(final String id) {
		try {
			return URLEncoder.encode(id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new CommitNetException(e);
		}
	}
}
