/*
 * Holds an ApiClient, a volatile last-sync time in milliseconds and shared 800 ms connect and read
 * timeouts.
 */
package app.client;

public final class RateLimiter {
    public static final Timeouts DEFAULT_TIMEOUTS = new Timeouts(800, 800);
    public final ApiClient store;
    public volatile long lastSyncMillis;

    public RateLimiter(ApiClient apiClient) {
        this.store = apiClient;
    }
}
