package norterex;

import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNException;

public class VcsException extends Exception
{
  /**
   * Wraps the passed {@code throwable} into the most suitable instance of
   * {@code VcsException} subclass.
   *
   * @param throwable any {@code Throwable}
   *
   * @return {@code VcsException}
   */
  public static VcsException wrap(Throwable throwable)
  {
    if(throwable instanceof VcsException)
    {
      return (VcsException) throwable;
    }
    else if(isAuthenticationError(throwable))
    {
      return new WrappedGitException(throwable);
    }
    else if(TransportException.isTransportError(throwable))
    {
      return new TransportException(throwable);
    }
    else if(throwable instanceof SVNCancelException)
    {
      return new GitException(throwable);
    }
    else
    {
      return new VcsException(throwable);
    }
  }

  /**
   * Creates new VcsException
   */
  public VcsException()
  {
  }

  /**
   * Creates new VcsException
   *
   * @param message the exception message
   */
  public VcsException(String message)
  {
    super(message);
  }

  /**
   * Creates new VcsException
   *
   * @param message the exception message
   * @param cause   the cause
   */
  public VcsException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * Wraps specified exception into internal exception
   *
   * @param cause the exception cause
   */
  protected VcsException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }

  private static boolean isAuthenticationError(Throwable throwable)
  {
    if(throwable instanceof SVNAuthenticationException)
    {
      return true;
    }
    else if(!(throwable instanceof SVNException))
    {
      return false;
    }
    else
    {
      return ((SVNException) throwable).getErrorMessage().getErrorCode().isAuthentication();
    }
  }
}
