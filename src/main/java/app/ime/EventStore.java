package app.ime;

import app.crypto.InstallState;
import app.crypto.UpdateManifest;

/**
 * State of one pack as PackManager.getPackState reports it: the install state, the installed (or
 * else listed) manifest entry, the download percent and the failure reason. Bits of mask mark the
 * arguments left at their default, null (2 installed, 4 progress, 8 error).
 */
public final class EventStore {
    public final InstallState state;
    public final UpdateManifest installed;
    public final Integer progress;
    public final String error;

    public EventStore(InstallState state, UpdateManifest installed, Integer progress, String error, int mask) {
        this.state = state;
        this.installed = (mask & 2) != 0 ? null : installed;
        this.progress = (mask & 4) != 0 ? null : progress;
        this.error = (mask & 8) != 0 ? null : error;
    }
}
