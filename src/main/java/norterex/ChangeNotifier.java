/*
 * Single-method callback that signals a change without passing any details.
 */
package norterex;

public interface ChangeNotifier {
	void notifyChanged();
}
