/*
 * Log writer that passes every message, with or without its accompanying line, straight to one
 * target sink, keeping the router that created it alongside.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards all messages to the target sink.
 */
class ForwardingLogWriter implements LogWriter
{
	final LogSink target;
	final LogRouter owner;

	ForwardingLogWriter( LogRouter owner, LogSink target )
	{
		this.owner = owner;
		this.target = target;
	}


	@Override
	public void write( @NotNull String message )
	{
		target.write( message );
	}


	@Override
	public void write( @NotNull String message, @NotNull String line )
	{
		target.write( message, line );
	}
}
