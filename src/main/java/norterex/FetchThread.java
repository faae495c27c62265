/*
 * Runs an avatar cache's queue processing on its own named thread.
 */
package norterex;

class FetchThread extends Thread {
	final AvatarCache cache;

	FetchThread(AvatarCache cache, String name) {
		super(name);
		this.cache = cache;
	}

	@Override
	public void run() {
		// The thread ends as soon as processQueue returns.
		this.cache.processQueue();
	}
}
