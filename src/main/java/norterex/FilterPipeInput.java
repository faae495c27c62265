/*
 * Pipe read end that sets closedByStream on its owning FilterPipe when the consumer closes it.
 */
package norterex;

import java.io.IOException;
import java.io.PipedInputStream;

class FilterPipeInput extends PipedInputStream
{
	final FilterPipe owner;
	
	FilterPipeInput(FilterPipe owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void close() throws IOException
	{
		super.close();
		owner.closedByStream = true;
	}
}
