/*
 * Bundles a loaded avatar image with the email it belongs to and the URL it was taken from.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AvatarIcon {
	public final Image image;
	final String email;
	/**
	 * May be null, while image and email are marked not null.
	 */
	@Nullable
	public final String url;

	AvatarIcon(@NotNull Image image, @NotNull String email, @Nullable String url) {
		this.image = image;
		this.email = email;
		this.url = url;
	}
}
