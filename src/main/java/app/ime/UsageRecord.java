/*
 * Mutable use count and last-use time for one emoji, updated in place by EmojiUsageCache. Note
 * that the constructor takes lastUsed first, then count.
 */
package app.ime;

public final class UsageRecord {
    public int count;
    public long lastUsed;
    public UsageRecord(long lastUsed, int count) {
        this.count = count;
        this.lastUsed = lastUsed;
    }
}
