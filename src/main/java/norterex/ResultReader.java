/*
 * Output sink that hands a stream to a consumer and stores the consumer's result in the first slot
 * of a caller's array.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

class ResultReader implements OutputSink
{
	final Object[] results;
	final StreamConsumer consumer;
	final ReaderOwner owner;
	
	ResultReader(ReaderOwner owner,Object results[],StreamConsumer consumer)
	{
		this.owner = owner;
		this.results = results;
		this.consumer = consumer;
	}
	
	@Override
	public void read(InputStream in) throws IOException
	{
		try {
            results[0] = consumer.consume(in);
        } catch(AuthException ae) {
            // an authentication failure leaves the result unset
        } catch(GitException2 ge) {
            // GitException2 failures are wrapped so that callers of read see a plain IOException.
            throw new IOException(ge);
        }

	} // read()
	
	@Override
	public void finish()
	{
	}
}
