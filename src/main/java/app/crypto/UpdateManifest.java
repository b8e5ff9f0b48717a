/*
 * Parses one update manifest JSON object into final fields describing a downloadable package: its
 * kind, version, format, minimum app level, download URL, size, SHA-256 digest and unpacked size.
 * The constructor reads every field eagerly, and the source object is kept alongside the parsed
 * values.
 */
package app.crypto;


import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateManifest {
    public final JSONObject json;
    public final String name;
    public final String kind;
    public final String version;
    public final int format;
    public final int minApp;
    public final String url;
    public final long size;
    public final String sha256;
    public final long unpacked;

    /**
     * Each getter throws JSONException when its key is absent or cannot be coerced, so
     * construction fails outright rather than yielding a partly filled instance.
     */
    public UpdateManifest(JSONObject json) throws JSONException {
        this.json = json;
        String string = json.getString("");
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.name = string;
        String string2 = json.getString("kind");
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        this.kind = string2;
        String string3 = json.getString("lang");
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        String string4 = json.getString("version");
        Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
        this.version = string4;
        this.format = json.getInt("format");
        this.minApp = json.getInt("minApp");
        String string5 = json.getString("url");
        Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
        this.url = string5;
        this.size = json.getLong("size");
        String string6 = json.getString("sha256");
        Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
        this.sha256 = string6;
        this.unpacked = json.getLong("unpacked");
    }

    /**
     * Joins name and version with a hyphen; for example, name "en" with version "1.2" gives
     * "en-1.2".
     */
    public final String getNameAndVersion() {
        return this.name + '-' + this.version;
    }
}
