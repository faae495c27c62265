/*
 * Runs an external process in a working directory with given output and input streams, optional
 * trace key and cancel flag, returning an int; getOutput returns text that may be null.
 */
package norterex;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProcessRunner2 {

  @Nullable String getOutput() throws AuthException, StorageException;

  int runProcess( @NotNull String logPrefix, @NotNull Path cwd, @Nullable Consumer processPartButton, @NotNull OutputStream stdout, @NotNull OutputStream stderr, @NotNull InputStream stdin, boolean langC, @Nullable String gitTraceKey, @Nullable CancelFlag cancelFlagButton, @NotNull ProcessCallback flags, String... progBarConfig ) throws GitException2;

}
