package norterex;

public interface DoubleClickListener {
	/**
	 * A double-click on the given item has occurred.
	 */
	void notifyDoubleClick(final Object item);
}
