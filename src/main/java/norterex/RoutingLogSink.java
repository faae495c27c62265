package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Routes single messages through the owner's writer and passes
 * two-part messages to the delegate.
 */
class RoutingLogSink implements LogSink
{
	final LogWriter sink;
	final LogSink delegate;
	final LogRouter owner;

	RoutingLogSink( LogRouter owner, LogWriter sink, LogSink delegate )
	{
		this.owner = owner;
		this.sink = sink;
		this.delegate = delegate;
	}


	@Override
	public void write( @NotNull String french )
	{
		owner.writer.write( french, sink );
	}


	@Override
	public void write( @NotNull String english, @NotNull String french )
	{
		delegate.write( english, french );
	}
}
