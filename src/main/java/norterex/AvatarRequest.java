package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The avatar shown on a control: set an e-mail address, and the icon follows (placeholder first, then the image).
 * The request lives as long as its control.
 */
public final class AvatarRequest {
	private final AvatarCache cache;
	private final Control control;
	final int size;
	private final Consumer callback;
	String email;
	private AvatarIcon icon;

	AvatarRequest(@NotNull AvatarCache cache, @NotNull Control control, int size, @NotNull Consumer callback) {
		this.cache = cache;
		this.control = control;
		this.size = size;
		this.callback = callback;
		cache.requests.add(this);
		control.addDisposeListener(e -> cache.requests.remove(this));
	}

	/** Shows the avatar of the e-mail address; call on the UI thread. */
	public void setEmail(@NotNull String email) {
		this.email = email;
		this.cache.setGravatar(email, this);
	}

	@Nullable
	public AvatarIcon getIcon() {
		return this.icon;
	}

	/**
	 * @param notify whether the callback is told and the control redrawn
	 */
	void setIcon(@NotNull AvatarIcon icon, boolean notify) {
		this.icon = icon;
		if (notify && !this.control.isDisposed()) {
			this.callback.accept(icon);
			this.control.redraw();
		}
	}
}
