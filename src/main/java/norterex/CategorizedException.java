/*
 * VcsException that carries a required TrackingErrorKind alongside the message and cause, so
 * callers can branch on the category instead of parsing text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CategorizedException extends VcsException
{
  private final TrackingErrorKind kind;

  /**
   * Factory equivalent to the kind-and-cause constructor.
   */
  public static CategorizedException of(@NotNull TrackingErrorKind kind, Throwable t)
  {
    return new CategorizedException(kind, t);
  }


  public CategorizedException(@NotNull TrackingErrorKind kind, String message, Throwable t)
  {
    super(message, t);
    this.kind = kind;
  }

  public CategorizedException(@NotNull TrackingErrorKind kind, Throwable t)
  {
    super(t);
    this.kind = kind;
  }

  public CategorizedException(@NotNull TrackingErrorKind kind, String message)
  {
    super(message);
    this.kind = kind;
  }

  @NotNull
  public TrackingErrorKind getKind()
  {
    return kind;
  }
}
