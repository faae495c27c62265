/*
 * Source of a product's license path (possibly absent) and name, plus factories for request
 * builders and detail views.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public interface LicenseStore {
	@Nullable Path getLicensePath();

	String getProductName();

	LicenseRequestFactory createRequestFactory(LicenseParser formatter);

	LicenseDetailsBuilder createDetailsBuilder(LicenseDetails licenseDetails);
}
