/*
 * Parses one update description from a JSONObject into final fields; a missing or mistyped
 * required key makes the constructor throw JSONException.
 */
package app.client;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInfo {
    public final int versionCode;
    public final String versionName;
    public final long size;
    public final String sha256;
    public final String url;
    public final String notes;
    public final int minSupported;

    public UpdateInfo(JSONObject o) throws JSONException {
        this.versionCode = o.getInt("versionCode");
        String string = o.getString("versionName");
        this.versionName = string;
        this.size = o.getLong("size");
        String string2 = o.getString("sha256");
        // Lowercasing with Locale.ROOT makes the hash compare the same whatever its case in the
        // JSON and whatever the device locale.
        String lowerCase = string2.toLowerCase(Locale.ROOT);
        this.sha256 = lowerCase;
        String string3 = o.getString("url");
        this.url = string3;
        // notes falls back to an empty string and minSupported to 0 when absent.
        String optString = o.optString("notes");
        this.notes = optString;
        this.minSupported = o.optInt("minSupported");
    }
}
