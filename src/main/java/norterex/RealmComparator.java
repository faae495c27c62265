/*
 * Singleton comparator that orders Realm objects by their realm names through ComparisonUtil.
 */
package norterex;

import java.util.Comparator;

public class RealmComparator implements Comparator {
  public static final RealmComparator INSTANCE;

  private RealmComparator() {
  }

  public int compareRealms(Realm realm1, Realm realm2) {
    return ComparisonUtil.compare(realm1.getRealm(), realm2.getRealm());
  }

  static {
    INSTANCE = new RealmComparator();
  }

  @Override
  public int compare(Object o1, Object o2) {
    // Arguments that are not Realm objects fail with ClassCastException.
    return this.compareRealms((Realm) o1, (Realm) o2);
  }
}
