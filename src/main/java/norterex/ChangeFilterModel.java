/*
 * Filter model that holds an optional range and an enabled flag. Each setter asserts it runs on
 * the UI thread and notifies listeners only when the value really changes.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A change filter model which defines how some filter should behave.
 */
public final class ChangeFilterModel extends FilterModelBase {
	private Range filter;
	private boolean enabled;

	public ChangeFilterModel()
	{
		enabled = true;
	}

	public boolean isActive()
	{
		// Active means enabled with no range set, so setting any range makes the model inactive.
		return enabled && filter == null;
	}

	public void setEnabled(boolean enabled) {
		AppServices.assertUiThread();

		if (this.enabled == enabled)
			return;

		this.enabled = enabled;
		fireChanged();
	}

	public Range getFilter()
	{
		return filter;
	}

	public void setFilter(@Nullable Range filter) {
		AppServices.assertUiThread();
		if (Objects.equals(this.filter, filter))
			return;

		this.filter = filter;
		fireChanged();
	}
}
