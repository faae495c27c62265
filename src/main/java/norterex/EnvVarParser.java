/*
 * Reads the login environment by running a login shell that prints a blank line, a random marker
 * and then printenv output. The text after the marker is parsed into a name-to-value map, and the
 * shell run is cut off at a deadline.
 */
package norterex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

public class EnvVarParser {

  public static final Logger LOG = LoggerFactory.getLogger( "env.parser" );

  /**
   * Seconds, read once when the class loads; 20 unless configured.
   */
  private static final int TIMEOUT = ( new EnvVarTimeoutProp() ).getValue();
  private final TaskRunner executor;

  public EnvVarParser( @NotNull TaskRunner executor ) {
    this.executor = executor;
  }

  public Map parse() throws ProcessException {
    String marker = randomMarker();
    String shellPath = System.getenv( "SHELL" );
    // An unset SHELL or a tcsh shell falls back to /bin/bash.
    if( shellPath == null || shellPath.endsWith( "/tcsh" ) ) {
      shellPath = "/bin/bash";
    }
    // Deadline in milliseconds; the predicate below reports cancellation once the clock passes it.
    long stopTime = System.currentTimeMillis() + TIMEOUT * 1000L;
    String output = CommandRunner2.runAndCapture( Arrays.asList( shellPath, "--login", "-c", "echo && echo " + marker + " && /usr/bin/printenv" ), executor, () -> {
      return System.currentTimeMillis() > stopTime;
    } );
    // Output before the marker, such as login-script text, is dropped; without the marker all
    // output is parsed.
    int pos = output.indexOf( marker );
    if( pos >= 0 ) {
      output = output.substring( pos + marker.length() );
    } else {
      LOG.warn( "Could not find random string" );
    }
    Map result = new HashMap();
    List lines = StringUtils.split( output, false );
    Iterator i = lines.iterator();
    while( i.hasNext() ) {
      String line = (String)i.next();
      parseLine( line, result );
    }
    return result;
  }

  private void parseLine( String line, Map result ) {
    int p = line.indexOf( '=' );
    // p > 0 rejects an empty name; A=b=c gives name A, value b=c, and a repeated name overwrites
    // the earlier value.
    if( p > 0 ) {
      String key = line.substring( 0, p );
      if( result.put( key, line.substring( p + 1 ) ) != null ) {
        LOG.warn( "duplicate key " + key );
      }
    } else {
      if( line.length() != 0 ) {
        LOG.warn( "skipping line: " + line );
      }
    }
  }

  private static String randomMarker() {
    return String.valueOf( Math.abs( ( new Random() ).nextLong() ) );
  }

}
