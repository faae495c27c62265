package norterex;

public interface Filter
{
  /**
   * Tries to match the passed item against some criteria.
   *
   * @param item the item to match against
   *
   * @return true if the item matches
   */
  boolean matches(Item item);
}
