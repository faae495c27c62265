package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;

/**
 * Utility class which is able to execute command-line programs.
 */
public class ProcessRunner {

	private static final ExecutorService executor = Executors.newCachedThreadPool( new PumperThreadFactory() );

	/**
	 * Execute specified command, receive data from stdout and stderr 
	 * 
	 * @param command command line to execute
	 * @param workDir working directory
	 * @param out stream for stdout
	 * @param err stream for stderr
	 * 
	 * @return process' exit code. 
	 */
	public static int execute( List command, File workDir, OutputStream out, OutputStream err ) throws VcsException {

		return execute( command, null, null, workDir, out, err );
	}

	/**
	 * Execute specified command, receive data from stdout and stderr, set some environment variables.
	 * 
	 * @param command command line to execute
	 * @param environment is a set of variables that passed to a newly created process
	 * @param label suffix for the names of the stream pumpers
	 * @param workDir working directory
	 * @param out stream for stdout
	 * @param err stream for stderr
	 * 
	 * @return process' exit code. 
	 */
	public static int execute( List command, Map environment, String label, File workDir, OutputStream out, OutputStream err ) throws VcsException {

		return executeWithInput( command, environment, label, workDir, null, out, err );
	}

	/**
	 * Execute specified command, receive data from stdout and stderr, set some environment variables, pass data to stdin.
	 * 
	 * @param command command line to execute
	 * @param environment is a set of variables that passed to a newly created process
	 * @param label suffix for the names of the stream pumpers
	 * @param workDir working directory
	 * @param in stream for stdin
	 * @param out stream for stdout
	 * @param err stream for stderr
	 * 
	 * @return process' exit code. 
	 */
	public static int executeWithInput( List command, Map environment, String label, File workDir, InputStream in, OutputStream out, OutputStream err ) throws VcsException {

		String suffix = label == null ? "" : "-" + label;

		//Create and initialize stdout and stderr streams for process. If primary ones are not set, emulate with dummy OutputStream.
		OutputStream stdout = out != null ? out : SVNFileUtil.DUMMY_OUT;
		OutputStream stderr = err != null ? err : SVNFileUtil.DUMMY_OUT;

		//Prepare actual environment map
		Map finalEnv = mergeEnvironment( environment );

		//Default to the current working directory
		if( workDir == null ) {
			workDir = new File( "" ).getAbsoluteFile();
		}

		//Do actual start process
		LoggerFactory.getLogger("core.assertions").debug("Executing " + command + "; environmentVariables=" + finalEnv + ";workingDirectory=" + workDir);
		Process process = createProcess( command, finalEnv, workDir );

		//Create streams and add them to async process pool
		Semaphore semaphore = new Semaphore( 0 );
		StreamPumper stdoutPumper = new StreamPumper( "Command-stdout" + suffix, process.getInputStream(), stdout, semaphore );
		StreamPumper stderrPumper = new StreamPumper( "Command-stderr" + suffix, process.getErrorStream(), stderr, semaphore );
		executor.execute( stdoutPumper );
		executor.execute( stderrPumper );

		//Pump data to process' stdin if it exists
		if( in != null ) {
			OutputStream stdin = process.getOutputStream();
			StreamUtils.copy( in, stdin   );
			StreamUtils.close( in );
			StreamUtils.close( stdin );
		}
		//Wait until both streams are pumped and the process has finished
		int result;
		try {
			semaphore.acquire( 2 );
			result = process.waitFor();
		} catch( InterruptedException e ) {
			throw VcsException.wrap( e );
		} finally {
			stderrPumper.closeInput();
			stdoutPumper.closeInput();
			process.destroy();
		}

		//If an exception occurred in the streams, throw it
		stdoutPumper.rethrowFailure();
		stderrPumper.rethrowFailure();
		return result;
	}

	//Starts the process and returns a stream of its stdout. Data from the given stream is passed to the process' stdin.
	public static ProcessInputStream startStream( List command, Map environment, @Nullable InputStream stdIn, File workingDirectory ) throws VcsException {

		final Map finalEnv = ProcessRunner.mergeEnvironment( environment );
		Process process = createProcess( command, finalEnv, workingDirectory );
		//stderr is drained and stdin written by pumpers, so that neither pipe blocks the process while the caller reads its stdout
		executor.execute( new StreamPumper( "Command-stderr", process.getErrorStream(), SVNFileUtil.DUMMY_OUT, null ) );
		if( stdIn != null ) {
			executor.execute( () -> {
				OutputStream stdin = process.getOutputStream();
				try {
					StreamUtils.copy( stdIn, stdin );
				} catch( VcsException e ) {
					LoggerFactory.getLogger("core.assertions").error( e.getMessage(), e );
				} finally {
					StreamUtils.closeQuietly( stdIn );
					StreamUtils.closeQuietly( stdin );
				}
			} );
		}
		return new ProcessInputStream( process.getInputStream(), process );
	}

	/*
		Actual process creation:
		1) Initialize process builder and its environment (only the given environment parameters)
		2) Try to actually create process.  
	*/
  private static Process createProcess(@NotNull List command, @NotNull Map environment, @NotNull File directory) throws VcsException {
    if (command == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (environment == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (directory == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else {
      File executable = new File((String)command.get(0));
      if (executable.isAbsolute() && !executable.isFile()) {
        throw new VcsException("The executable '" + executable.getAbsolutePath() + "' does not exist.");
      } else if (directory != null && !directory.isDirectory()) {
        throw new VcsException("The working directory '" + directory.getAbsolutePath() + "' does not exist.");
      } else {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(directory);
        builder.environment().clear();
        if (environment != null) {
          for (String key : (Set<String>) environment.keySet()) {
            String value = (String) environment.get(key);
            if (key != null && value != null) {
              builder.environment().put(key, value);
            }
          }
        }
        try {
          return builder.start();
        } catch (IOException e) {
          throw VcsException.wrap(e);
        }
      }
    }
  }

	/*
	Prepare environment map. Only the system environment parameters "HOME", "USER" and those starting with "XDG_" are copied to the final map.
	Then passed environment map copies to final map if passed map is not null.
	*/
	private static Map mergeEnvironment( Map enviroment ) {

		Map systemEnv = System.getenv();
		Map result = new HashMap();

		Set<String> keys = systemEnv.keySet();

		for( String currentKey : keys ) {
			if( "HOME".equals( currentKey ) ) {
				result.put( currentKey, systemEnv.get( currentKey ) );
				continue;
			}
			if( "USER".equals( currentKey ) ) {
				result.put( currentKey, systemEnv.get( currentKey ) );
				continue;
			}
			if( currentKey != null && currentKey.startsWith( "XDG_" ) ) {
				result.put( currentKey, systemEnv.get( currentKey ) );
				continue;
			}
		}

		if( enviroment != null ) {
			result.putAll( enviroment );
		}

		return result;
	}

}
