/*
 * Combines filters by logical OR: they are checked in order, the first match wins, and an empty
 * array matches nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class AnyFilter implements Filter
{
  private final Filter[] filters;

  public AnyFilter(@NotNull Filter... filters)
  {
    this.filters = filters;
  }

  @Override
  public boolean matches(Item f)
  {
    for(Filter filter : filters)
    {
      if(filter.matches(f))
        return true;
    }
    return false;
  }
}
