package norterex;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Command {

	/**
	 * Creates a child command with additional list of alternate object repositories.
	 */
	Command withAlternates(File[] directories );

	/**
	 * Runs the command with the given arguments.
	 *
	 * @param arguments the arguments to be passed to the command
	 * @param env       an optional map of environment variables to be passed to the
	 *                  environment of the command
	 * @param input     an optional input stream to read additional data from during
	 *                  the run
	 * @return the output of the command
	 * @throws VcsException if the command fails
	 */
	@NotNull
	byte[] run( @NotNull List arguments, @Nullable Map env, @Nullable InputStream input ) throws VcsException;

	/**
	 * Starts the command with the given arguments and streams its output. The
	 * passed input stream gets closed by the method.
	 *
	 * @param arguments the arguments to be passed to the command
	 * @param env       an optional map of environment variables to be passed to the
	 *                  environment of the command
	 * @param input     an optional input stream to read additional data from during
	 *                  the run
	 * @return a stream of the data which the command writes to stdout
	 * @throws VcsException if the command fails
	 */
	@NotNull
	InputStream start( @NotNull List arguments, @Nullable Map env, @Nullable InputStream input ) throws VcsException;

}
