package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogSinkDispatcher
{
	/**
	 * Writes the text into the destination sink. A leading prefix is
	 * appended to the description with its own marker and cut off
	 * from the text before dispatching.
	 */
	public static void dispatch( @Nullable String text, @NotNull NullSink destination,
	                             @NotNull DescriptionBuilder desc )
	{
		String line = StringUtil.emptyIfNull( text );

		String prefix = Constants2.prefix;
		if ( prefix != null && line.startsWith( prefix ) )
		{
			desc.append( prefix, Markers.prefix );
			line = line.substring( prefix.length() );
		}

		Dispatcher.dispatch( line, destination, desc );
	}


	/**
	 * The root the current sink routes to.
	 */
	private FileRoot root;
	private NullSink sink = NullSink.instance;


	/**
	 * @param on the root to route to, or null for the default sink
	 * @return the log sink that must be used to re-direct the output.
	 */
	@NotNull
	public NullSink getSink( @Nullable FileRoot on )
	{
		if ( root != on )
		{
			root = on;
			sink = NullSink.instance;

			if ( on != null )
			{
				sink = new LogRouter( on, sink );
			}
		}

		return sink;
	}
}
