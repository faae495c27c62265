/*
 * Starts an external process from a command list and returns its exit code once the process and
 * its stream handling have finished. It checks the executable and working directory, builds the
 * child environment, and looks up a relative executable on that environment's PATH. It then hands
 * stdout and stderr to sinks, and an optional input stream to stdin, through Gobbler tasks on the
 * given TaskRunner. Two routes can cancel the run: the kill callback given to the listener and a
 * polled StopCondition. Both set a shared flag, destroy the process and release the semaphore that
 * the output wait uses. runAndCapture wraps run to collect stdout as UTF-8 text.
 */
package norterex;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandRunner2 {
  private static final Logger log = LoggerFactory.getLogger("q.exec");

  /**
   * Limits how much of the logged command text goes into gobbler names when debug logging is off.
   */
  private static final int gobblerMaxLength = Settings.getInt( "exec.gobbler.maxLength", 1, Integer.MAX_VALUE, 100 );

  /**
   * Only read and incremented under the class lock below, so concurrent runs get distinct names
   * such as #0, #1 and #2.
   */
  private static int processCounter;

  /**
   * A null stream gives a null sink, which makes the main overload discard that output.
   */
  public static int run( @NotNull List command, @Nullable Consumer<Map> environmentConfigurer, @Nullable Path workingDir, @Nullable OutputStream stdoutStream, @Nullable OutputStream stderrStream, @Nullable InputStream stdinStream, boolean unbuffered, @Nullable CommandListener listener, @Nullable StopCondition stopCondition, @NotNull TaskRunner taskRunner)
    throws ProcessException
  {
    return run( command, environmentConfigurer, workingDir, stdoutStream != null ? new StreamSink( stdoutStream ) : null, stderrStream != null ? new StreamSink( stderrStream ) : null, stdinStream, unbuffered, listener, stopCondition, taskRunner );
  }

  public static int run( @NotNull List command, @Nullable Consumer<Map> environmentConfigurer, @Nullable Path workingDir, @Nullable OutputSink stdoutSink, @Nullable OutputSink stderrSink, @Nullable InputStream stdinStream, boolean unbuffered, @Nullable CommandListener listener, @Nullable StopCondition stopCondition, @NotNull TaskRunner taskRunner )
    throws ProcessException
  {
    Check.isTrue( command.size()>0 );

    final String executable = (String) command.get( 0 );

    Path executablePath = PathUtils.parse( executable );
    // Because && binds tighter than ||, only an absolute path is checked for existence here. A
    // relative name passes and is looked up on PATH later. A null from parse is always rejected.
    if ( executablePath==null || executablePath.isAbsolute() && !Files.isRegularFile( executablePath ) ) {
      throw new ProcessException( "The executable '" + executable + "' does not exist." );
    }

    if ( workingDir!=null && !Files.isDirectory( workingDir ) ) {
      throw new ProcessException( "The working directory '" + PathUtils.toPathString( workingDir ) + "' does not exist." );
    }

    final ProcessBuilder processBuilder = new ProcessBuilder();

    if ( workingDir!=null ) {
      processBuilder.directory( workingDir.toFile() );
    }

    // The environment is applied before the PATH lookup, so the lookup sees the child's
    // environment rather than this JVM's.
    applyEnvironment( environmentConfigurer, processBuilder );

    if ( !executablePath.isAbsolute() ) {
      final Path resolvedExecutable = findExecutable( executablePath.toString(), processBuilder.environment() );
      if ( resolvedExecutable!=null ) {
        final String resolvedExecutableStr = PathUtils.toPathString( resolvedExecutable );
        // The list is copied so the caller's list is left unchanged; element 0 is replaced only
        // when a match was found, otherwise ProcessBuilder resolves the name itself.
        command = new ArrayList( command );
        command.set( 0, resolvedExecutableStr );

        log.debug( "replacing command '" + executablePath.toString() + "' by '" + resolvedExecutableStr + "'" );
      }
    }

    processBuilder.command( command );

    String processName;
    synchronized ( CommandRunner2.class ) {
      processName = "#" + processCounter++;
    }
    String commandStr = ProcessUtils.logCommand( processBuilder, log, processName );
    // For example, with debug off, the default limit of 100 and a 250-character command string,
    // only the first 100 characters go into the name.
    String gobblerName = processName + " " + commandStr.substring( 0, log.isDebugEnabled() ? commandStr.length() : Math.min( commandStr.length(), gobblerMaxLength ) );

    // Unread output is discarded instead of piped, so the child cannot block on a full pipe that
    // nobody drains.
    if ( stdoutSink==null ) {
      processBuilder.redirectOutput( ProcessBuilder.Redirect.DISCARD );
    }
    if ( stderrSink==null ) {
      processBuilder.redirectError( ProcessBuilder.Redirect.DISCARD );
    }

    Process processImp;
    try {
      processImp = processBuilder.start();
    } catch ( IOException ex ) {
      throw new ProcessException( ex );
    }

    // Starts with no permits. The wait after exit asks for one permit per output gobbler, and each
    // cancellation route releases two so that wait can return.
    final Semaphore gobblerFinished = new Semaphore( 0 );

    InputStream stdout = processImp.getInputStream();
    InputStream stderr = processImp.getErrorStream();
    OutputStream stdin = processImp.getOutputStream();

    Gobbler stdoutGobbler = stdoutSink!=null ? Gobbler.start( "stdout-" + gobblerName, wrapWithListener( stdout, listener ), stdoutSink, gobblerFinished, false, taskRunner ) : null;
    Gobbler stderrGobbler = stderrSink!=null ? Gobbler.start( "stderr-" + gobblerName, wrapWithListener( stderr, listener ), stderrSink, gobblerFinished, false, taskRunner ) : null;
    // The stdin gobbler gets no semaphore and is not counted in the wait. The unbuffered flag
    // selects 1 rather than 1024 as the pump's size argument.
    Gobbler stdinGobbler = stdinStream!=null ? Gobbler.start( "stdin-" + gobblerName, stdinStream, new ProcessInputPump( stdin, unbuffered ? 1 : 1024 ), null, true, taskRunner ) : null;
    // With no input source, stdin is closed at once so the child sees end of input instead of
    // waiting to read.
    if ( stdinStream==null ) {
      ProcessUtils.closeQuietly( stdin );
    }

    final Flag cancelledCmd = new Flag();

    if ( listener!=null ) {
      listener.onStart( command, workingDir, () -> {
        // KillableProcess
        cancelledCmd.set( true );
        destroyProcess( processImp, commandStr, workingDir );
        gobblerFinished.release( 2 );
      } );
    }

    final Flag stopped = new Flag();

    if ( stopCondition!=null ) {
      // Polls the condition with a sleep of 0.1 between checks. The loop ends on its own once the
      // stopped flag is set after the process exits or fails.
      taskRunner.submit( () -> {
        while ( !stopped.isSet() ) {
          if ( stopCondition.isStopped() ) {
            cancelledCmd.set( true );
            destroyProcess( processImp, commandStr, workingDir );
            gobblerFinished.release( 2 );
            return;
          }
          ThreadUtils.sleep( 0.1 );
        }
      } );
    }

    int exitCode;

    try {
      log.debug( "waiting for process" );
      exitCode = processImp.waitFor();
      log.debug( "return code: " + exitCode );

      stopped.set( true );

      // Closing stdin after exit ends the pump's target even if the input stream still has data.
      ProcessUtils.closeQuietly( stdin );

      log.debug( "waiting for gobblers for 60 seconds..." );

      int gobblerCount = 0;
      if ( stdoutGobbler!=null ) {
        gobblerCount++;
      }
      if ( stderrGobbler!=null ) {
        gobblerCount++;
      }
      boolean kill = false;
      if ( gobblerCount>0 ) {
        // Waits up to 60 seconds for every output gobbler to release its permit. A timeout only
        // marks the run for the forced handling below.
        if ( !gobblerFinished.tryAcquire( gobblerCount, 60L, TimeUnit.SECONDS ) ) {
          log.warn( "force-closing gobblers" );
          kill = true;
        }
      }
      Gobbler.await( stdoutGobbler );
      Gobbler.await( stderrGobbler );

      // Closing the process streams lets a gobbler that is still blocked in a read come out with
      // an end or an error.
      ProcessUtils.closeQuietly( (Closeable) stdout );
      ProcessUtils.closeQuietly( (Closeable) stderr );

      if ( kill ) {
        log.debug( "waiting for gobblers for further 60 seconds..." );

        // After the streams were force-closed, this waits another 60 seconds for two permits and
        // destroys the process if they do not arrive.
        if ( !gobblerFinished.tryAcquire( 2, 60L, TimeUnit.SECONDS ) ) {
          log.warn( "gobblers still waiting - killing process" );
          destroyProcess( processImp, commandStr, workingDir );
        }
      }

      log.debug( "command finished: " + commandStr );
    } catch ( InterruptedException | IllegalThreadStateException ex ) {
      // An interrupted wait must not leave the child running, so it is destroyed before the
      // exception is wrapped.
      destroyProcess( processImp, commandStr, workingDir );
      throw new ProcessException( ex );
    } finally {
      // Sinks are closed on every path, including failure and cancellation, and before the
      // cancellation check below.
      stopped.set( true );
      if ( stdoutSink!=null ) {
        stdoutSink.close();
      }
      if ( stderrSink!=null ) {
        stderrSink.close();
      }
    }

    // Cancellation takes precedence over the exit code and over any errors recorded by the
    // gobblers.
    if ( cancelledCmd.isSet() ) {
      log.info( "Cancelled." );
      throw new CancelledException2();
    }

    Gobbler.checkErrors( stdoutGobbler );
    Gobbler.checkErrors( stderrGobbler );
    Gobbler.checkErrors( stdinGobbler );

    return exitCode;
  }

  public static String runAndCapture( List command, TaskRunner taskRunner )
    throws ProcessException
  {
    return runAndCapture( command, taskRunner, null );
  }

  public static String runAndCapture( List command, TaskRunner taskRunner, @Nullable StopCondition stopCondition )
    throws ProcessException
  {
    // stderr is discarded and no stdin is given; only stdout is collected here.
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    int result = 0;
    ProcessException localException = null;
    try {
      result = run( command, null, null, out, null, null, false, null, stopCondition, taskRunner );
    } catch ( ProcessException ex ) {
      localException = ex;
    }
    // A thrown exception leaves result at 0. For example, ["git","status"] exiting with 1 gives "
    // git status failed with error code 1.", while a failed start reports code 0 with the cause
    // attached.
    if ( result!=0 || localException!=null ) {
      final StringBuilder buffer = new StringBuilder();
      for ( Object aCommand1 : command ) {
        buffer.append( " " ).append( aCommand1 );
      }
      throw new ProcessException( buffer.toString() + " failed with error code " + result + ".", localException );
    }

    return new String( out.toByteArray(), StandardCharsets.UTF_8 );
  }

  private static void applyEnvironment( @Nullable Consumer<Map> environmentConfigurer, ProcessBuilder processBuilder ) {
    // Without a configurer, Windows children get the entries from EnvironmentProvider.get(false)
    // added. On other platforms the inherited environment is left as it is.
    if ( environmentConfigurer==null ) {
      environmentConfigurer = env -> {
        if ( Platform.isWindows() ) {
          CollectionUtil.putAll( env, EnvironmentProvider.get( false ) );
        }
      };
    }

    environmentConfigurer.accept( processBuilder.environment() );
  }

  private static void destroyProcess( Process process, String commandStr, @Nullable Path workingDir ) {
    // Reads the private "handle" field of the Process by reflection to get the native handle,
    // turns it into a PID through Kernel32, and runs taskkill with /f /t to end the whole tree.
    // Exit code 0 returns; any other result or exception falls through to the portable route.
    if (Platform.isWindows()) {
      // on Windows, kill the whole process tree via taskkill
      try {
        Field handleField = process.getClass().getDeclaredField("handle");
        handleField.setAccessible(true);
        WinNT.HANDLE nativeHandle = new WinNT.HANDLE(new Pointer((Long) handleField.get(process)));
        int pid = Kernel32.INSTANCE.GetProcessId(nativeHandle);

        ProcessBuilder killPb = new ProcessBuilder();
        killPb.command("taskkill", "/f", "/t", "/pid", String.valueOf(pid));
        log.info("killing '" + commandStr + "' ('" + workingDir + "') " + killPb.command());
        int result = killPb.start().waitFor();
        log.info(" ... result=" + result);
        if ( result==0 ) {
          return;
        }
      } catch (Exception ex) {
        log.error( ex.getMessage(), ex );
      }
    }

    log.info("killing '" + commandStr + "' ('" + workingDir + "') [destroy]");
    // Descendants are collected before the parent is destroyed, because after the parent ends its
    // children may no longer be listed as its descendants.
    process.descendants().forEach(ProcessHandle::destroy);
    process.destroy();
  }

  private static InputStream wrapWithListener( InputStream in, @Nullable CommandListener listener ) {
    if ( listener==null ) {
      return in;
    }
    return new ListeningInputStream( in, listener );
  }

  @Nullable
  private static Path findExecutable( @NotNull String fileName, Map environment ) {
    // On Windows the variable is read as "Path"; elsewhere it is read as "PATH". If it is unset,
    // no lookup happens.
    final String pathStr = (String) environment.get( Platform.isWindows() ? "Path" : "PATH" );
    if ( pathStr==null ) {
      return null;
    }
    // Directories are tried in PATH order and the first hit wins. For example, with PATH
    // "/usr/bin:/bin" and name "ls", /usr/bin/ls is returned if it is a regular, executable file.
    for ( String dirStr : StringUtils.split( pathStr, File.pathSeparator ) ) {
      final Path dir = PathUtils.resolve( dirStr, fileName );
      // Entries that PathUtils cannot resolve are skipped rather than ending the search.
      if ( dir==null ) {
        continue;
      }
      if ( Files.isRegularFile( dir ) && dir.toFile().canExecute() ) {
        return dir;
      }

      // On Windows a bare name such as "git" is also tried as "git.exe" in the same directory
      // before moving on.
      if ( Platform.isWindows() && !dir.toString().endsWith( ".exe" ) ) {
        final Path dirWithSuffix = PathUtils.withSuffix( dir, ".exe" );
        if ( Files.isRegularFile( dirWithSuffix ) && dirWithSuffix.toFile().canExecute() ) {
          return dirWithSuffix;
        }
      }
    }

    return null;
  }
}
