/*
 * Turns a settings store into a no-argument callback whose result depends on kind. It covers a
 * session flag, a persisted device descriptor, the language spec, a size limit read from a bundled
 * asset, a clamped sizing object and, as the fallback, privacy consent. RequestCompleter casts the
 * result to Boolean, and only the fallback returns one. Any throwable, checked or not, leaves a()
 * unwrapped through sneakyThrow.
 */
package app.ime;

import app.io.UpdateHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import keyboard.KeyAccessibilityProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.UUID;

import org.json.JSONObject;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.io.TextStreamsKt;
import kotlin.Lazy;

/** Settings-backed value or action selected by {@code kind}. */
public final class PrefsAccessor implements C.a_2 {
    public final int kind;
    public final SettingsStore settings;

    public PrefsAccessor(SettingsStore settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public final Object a() {
        try {
            switch (this.kind) {
                case 0:
                    // apply writes asynchronously, so the flag may not yet be on disk when this
                    // returns.
                    this.settings.prefs.edit().putBoolean("sessionEnded", true).apply();
                    return kotlin.Unit.INSTANCE;
                case 1:
                    {
                        SettingsStore settingsStore = this.settings;
                        JSONObject object = new JSONObject();
                        String deviceId;
                        // Locking the store makes read, generate and save one step for callers
                        // that take the same lock, so two such callers can't each create a
                        // different id.
                        synchronized (settingsStore) {
                            SharedPreferences prefs = settingsStore.prefs;
                            deviceId = prefs.getString("deviceId", null);
                            if (deviceId == null) {
                                RequestCompleter requestSequencer = SettingsStore.requestSequencer;
                                Object androidId;
                                // A throw here is kept as a Result.Failure, which the next step
                                // turns into a null Android ID.
                                try {
                                    androidId = Settings.Secure.getString(settingsStore.appContext.getContentResolver(), "android_id");
                                } catch (Throwable th) {
                                    androidId = new kotlin.Result.Failure(th);
                                }
                                // If the Android ID can't be read or UpdateHelper.deviceIdHash returns null, a
                                // random UUID is used instead.
                                deviceId = UpdateHelper.deviceIdHash((String) (!(androidId instanceof kotlin.Result.Failure) ? androidId : null));
                                if (deviceId == null) {
                                    String uuid = UUID.randomUUID().toString();
                                    // Removing the four dashes turns the 36-character UUID string
                                    // into 32 hex characters.
                                    deviceId = StringsKt.replace(uuid, "-", "", false);
                                }
                                // commit writes synchronously, so the id is stored before the lock
                                // is released, and later calls read it back instead of generating
                                // a new one.
                                settingsStore.prefs.edit().putString("deviceId", deviceId).commit();
                            }
                        }
                        JSONObject device = object.put("id", deviceId)
                                .put("name", Build.MANUFACTURER + " " + Build.MODEL);
                        return device;
                    }
                case 2:
                    {
                        AppServices services = AppServices.INSTANCE;
                        Context app = this.settings.appContext;
                        return services.getLanguageSpec(app);
                    }
                case 3:
                    {
                        // The asset is read in full as UTF-8 text and then parsed. A missing file
                        // or a missing "sizing" or "bottomOffsetDpMax" key throws and leaves a()
                        // through sneakyThrow.
                        InputStream stream = this.settings.appContext.getAssets().open("spec/params.json");
                        Charset charset = Charsets.UTF_8;
                        InputStreamReader reader = new InputStreamReader(stream, charset);
                        BufferedReader bufferedReader = new BufferedReader(reader, 8192);
                        String json;
                        try {
                            // The reader is closed on both paths; on failure CloseableKt.closeFinally receives the
                            // exception.
                            json = TextStreamsKt.readText(bufferedReader);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } finally {
                                CloseableKt.closeFinally(bufferedReader, th);
                            }
                        }
                        bufferedReader.close();
                        return new JSONObject(json).getJSONObject("sizing").getInt("bottomOffsetDpMax");
                    }
                case 4:
                    {
                        SettingsStore settingsStore;
                        Lazy bottomOffsetDpMax;
                        // Stored offset clamped to plus or minus the spec maximum.
                        return new KeyAccessibilityProvider((settingsStore = this.settings).prefs.getInt("heightPercent", 100),
                                RangesKt.coerceIn(settingsStore.prefs.getInt("bottomOffsetDp", 0), -((Number) (bottomOffsetDpMax = settingsStore.bottomOffsetLimit).getValue()).intValue(), ((Number) bottomOffsetDpMax.getValue()).intValue()));
                    }
                default:
                    // Every kind not matched above, negative ones included, lands here and returns
                    // a Boolean.
                    return this.settings.isPrivacyAccepted();
            }
        } catch (Throwable thrown) {
            // The throwable is not wrapped, so callers see its own type, such as an IOException
            // from the asset read.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
