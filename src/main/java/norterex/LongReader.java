/*
 * Output sink that reads one long from a stream into a caller's array.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

class LongReader implements OutputSink
{
	final long[] values;
	final ReaderOwner owner;
	
	LongReader(ReaderOwner owner,long values[])
	{
		this.owner = owner;
		this.values = values;
	}
	
	@Override
	public void read(InputStream in) throws IOException {
		// Only index 0 is written, so the array must be non-empty.
		values[0] = ProcessUtils.readLong(in);
	}

	@Override
	public void finish() {
	} // finish
}
