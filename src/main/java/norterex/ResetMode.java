/*
 * Three reset modes; only mixed and wt reset the work tree.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum ResetMode
{
  mixed, wt, index;

  public static boolean resetsWorkTree( @Nullable ResetMode mode )
  {
    return mode == mixed || mode == wt;
  }
}
