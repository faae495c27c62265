/*
 * Callbacks for a license operation: log messages, the result type, raw license bytes, and finish,
 * cancel, stop or error signals.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LicenseObserver {
	void log(@Nullable String source, String title, String message, int flags);
	void finish();
	void cancel();
	void onResult(@NotNull LicenseType result);
	void onStop();
	void onLicenseData(@NotNull byte[] data);
	void onError();
}
