/*
 * Holds volatile flags that threads share for one recording; the default deadlineMillis of
 * Long.MAX_VALUE sets no time limit.
 */
package voice;

import java.util.concurrent.LinkedBlockingQueue;

public final class RecordingSession {
	public volatile boolean active = true;
	public volatile boolean stopRequested;
	public volatile boolean finished;
	public volatile long deadlineMillis = Long.MAX_VALUE;
	public Thread thread;
	public final LinkedBlockingQueue queue = new LinkedBlockingQueue();
}
