/*
 * Runs an external command, held in gitCommand, inside a fixed working directory. run waits for
 * the process and returns its stdout bytes, while start returns a ProcessInputStream to read while
 * the process runs. Each argument list gets the command put in front of it. Each environment
 * passes through mergeAlternates, which adds the alternate directories to
 * GIT_ALTERNATE_OBJECT_DIRECTORIES. The fields are final, so withAlternates returns a new runner
 * instead of changing this one.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandRunner3 implements Command {
  private final File workingDirectory;
  private final File[] alternateDirs;
  private final String gitCommand;

  public CommandRunner3(String command, File workingDir, File... alternates) {
    this.gitCommand = command;
    this.workingDirectory = workingDir;
    this.alternateDirs = alternates;
  }

  /**
   * New directories go after the existing ones; for example, [a] plus [b, c] gives [a, b, c]. If
   * there are no existing alternates, the caller's array is kept as it is, not copied. A null or
   * empty argument returns this runner unchanged.
   */
  @Override
  public Command withAlternates(File[] directories) {
    if(directories != null && directories.length != 0) {
      File[] newAlternates;
      if(this.alternateDirs != null && this.alternateDirs.length != 0) {
        newAlternates = new File[this.alternateDirs.length + directories.length];
        System.arraycopy(this.alternateDirs, 0, newAlternates, 0, this.alternateDirs.length);
        System.arraycopy(directories, 0, newAlternates, this.alternateDirs.length, directories.length);
      } else {
        newAlternates = directories;
      }

      return new CommandRunner3(this.gitCommand, this.workingDirectory, newAlternates);
    } else {
      return this;
    }
  }

  @Override
  @NotNull
  public byte[] run(@NotNull List arguments, @Nullable Map e, @Nullable InputStream inputStream) throws VcsException {
    if(arguments == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"0"}));
    } else {
      // For "init", the working directory is created first, so the directory the process runs in
      // exists.
      if(arguments.size() > 0 && ((String)arguments.get(0)).equals("init")) {
        StreamUtils.createDirectories(this.workingDirectory);
      }
      byte[] result = runCommand(this.prependCommand(arguments), this.workingDirectory, this.environmentWith(e), inputStream);
      if(result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
      } else {
        return result;
      }
    }
  }

  @Override
  @NotNull
  public InputStream start( @NotNull List arguments, @Nullable Map e, @Nullable InputStream inputStream ) throws VcsException {
    if( arguments == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", new Object[] { "0" } ) );
    } else {
      ProcessInputStream processStream = ProcessRunner.startStream( this.prependCommand( arguments ), this.environmentWith( e ), inputStream, this.workingDirectory );
      if( processStream == null ) {
        throw new IllegalStateException( String.format( "@NotNull method must not return null", new Object[0] ) );
      } else {
        return processStream;
      }
    }
	}

  /**
   * Both output streams are buffered fully in memory. A nonzero exit code raises
   * ErrorCodeException, carrying stderr decoded with the platform's default charset.
   */
  private static byte[] runCommand(List arguments, File workingDirectory, Map environmentVariables, InputStream inputStream) throws VcsException {
    ByteArrayOutputStream stdout = new ByteArrayOutputStream();
    ByteArrayOutputStream stderr = new ByteArrayOutputStream();
    int code = ProcessRunner.executeWithInput(arguments, environmentVariables, "", workingDirectory, inputStream, stdout, stderr);
    if(code != 0) {
      throw new ErrorCodeException(code, stderr.toString());
    } else {
      // Closing a ByteArrayOutputStream does not discard its bytes, so toByteArray still returns
      // the full output.
      StreamUtils.close(stdout);
      StreamUtils.close(stderr);
      return stdout.toByteArray();
    }
  }

  /**
   * Builds a new list and leaves the caller's list unchanged; for example, ["status"] becomes
   * [gitCommand, "status"].
   */
  private List prependCommand(List command) {
    ArrayList newCommand = new ArrayList(command.size() + 1);
    newCommand.add(this.gitCommand);
    newCommand.addAll(command);
    return newCommand;
  }

  private Map environmentWith(Map environment) {
    return mergeAlternates(environment, this.alternateDirs);
  }

  /**
   * With no alternates, the given map is returned as it is, even if it is null. Otherwise the
   * entries are copied into a new HashMap, so the caller's map is not changed. On a system that
   * uses ":" as the path separator, an existing "/x" plus alternates /a and /b gives "/x:/a:/b".
   */
  public static Map mergeAlternates(Map environmentVariables, File[] alternateDirectories) {
    if(alternateDirectories != null && alternateDirectories.length != 0) {
      HashMap newEnvironmentVariables = new HashMap();
      String alternatesPath = "";
      if(environmentVariables != null) {
        newEnvironmentVariables.putAll(environmentVariables);
        alternatesPath = (String)environmentVariables.get("GIT_ALTERNATE_OBJECT_DIRECTORIES");
        if(alternatesPath == null) {
          alternatesPath = "";
        }
      }

      StringBuilder buffer = new StringBuilder(alternatesPath);
      for(File alternateDirectory : alternateDirectories) {
        buffer.append(File.pathSeparator);
        buffer.append(alternateDirectory.getAbsolutePath());
      }

      // With no existing value, the buffer starts with a separator, as in ":/a:/b". This step
      // removes it, giving "/a:/b".
      if(alternatesPath.length() == 0) {
        buffer.deleteCharAt(0);
      }

      newEnvironmentVariables.put("GIT_ALTERNATE_OBJECT_DIRECTORIES", buffer.toString());
      return newEnvironmentVariables;
    } else {
      return environmentVariables;
    }
  }

}
