/*
 * VcsException subtype whose message-only, cause-only and message-with-cause constructors each
 * pass straight to the superclass.
 */
package norterex;

public class ValueFormatException extends VcsException
{
  public ValueFormatException(String message)
  {
    super(message);
  }

  public ValueFormatException(Throwable cause)
  {
    super(cause);
  }

  public ValueFormatException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
