/*
 * Input stream wrapper that reports each read returning data to a CommandListener, so whoever
 * consumes command output can watch for activity.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

class ListeningInputStream extends FilterInputStream {
  final CommandListener listener;

  ListeningInputStream( InputStream in, CommandListener listener ) {
    super( in );
    this.listener = listener;
  }

  @Override
  public long skip( long n ) {
    throw new CommitNetException("not implemented");
  }

  @Override
  public int read() throws IOException {
    int b = super.read();
    // End of stream (-1) is not activity, so the listener hears only about reads that return data.
    if ( b==-1 ) {
      return b;
    }
    listener.onActivity();
    return b;
  }

  @Override
  public int read( @NotNull byte[] b )
      throws IOException {
    int read = super.read( b );
    // A read returning 0 still counts as activity, since only -1 is excluded.
    if ( read==-1 ) {
      return read;
    }
    listener.onActivity();
    return read;
  }

  @Override
  public int read( @NotNull byte[] b, int off, int len )
      throws IOException {
    int read = super.read( b, off, len );
    if ( read==-1 ) {
      return read;
    }
    listener.onActivity();
    return read;
  }
}
