/*
 * Creates daemon threads named "tts" when kind is 0 and "packs" for any other kind.
 */
package app.ime;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    public final int kind;
    public DaemonThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0: {
                java.lang.Thread thread = new java.lang.Thread(runnable, "tts");
                // Daemon status means a thread left running in such an executor does not keep the
                // process alive.
                thread.setDaemon(true);
                return thread;
            }
            default: {
                java.lang.Thread thread = new java.lang.Thread(runnable, "packs");
                thread.setDaemon(true);
                return thread;
            }
        }
    }
}
