/*
 * Supplies device facts for requests: a JSON snapshot of the build, settings and usage, the
 * current date in a fixed Asia/Shanghai zone, and the package name of the app's installer.
 * ApiException uses the same zone when it formats a time sent by the server.
 */
package app.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.time.Instant;
import java.time.ZoneId;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.text.Regex;

public final class DeviceInfo {
    public static final ZoneId zone;
    /**
     * An installer name may contain only letters, digits, dots and underscores; matches tests the
     * whole string, not a substring.
     */
    public static final Regex packagePattern = new Regex("[A-Za-z0-9._]+");

    static {
        ZoneId zoneIdOf = ZoneId.of("Asia/Shanghai");
        Intrinsics.checkNotNullExpressionValue(zoneIdOf, "of(...)");
        zone = zoneIdOf;
    }

    /**
     * A null manufacturer or model becomes an empty string, z selects t9 over qwerty, and usage is
     * added only when an array is given. A JSONException from put is rethrown unchanged through
     * sneakyThrow.
     */
    public static JSONObject buildInfoJson(String str, int i, boolean z, String str2, boolean z2, boolean z3, boolean z4, String str3, JSONArray jSONArray) {
        try {
            JSONObject jSONObjectPut = new JSONObject().put("installId", str).put("versionCode", i).put("sdk", Build.VERSION.SDK_INT);
            String str4 = Build.MANUFACTURER;
            if (str4 == null) {
                str4 = "";
            }
            JSONObject jSONObjectPut2 = jSONObjectPut.put("brand", str4);
            String str5 = Build.MODEL;
            String str6 = str5 != null ? str5 : "";
            JSONObject jSONObjectPut3 = jSONObjectPut2.put("model", str6).put("platform", "android");
            JSONObject jSONObjectPut4 = jSONObjectPut3.put("layout", z ? "t9" : "qwerty").put("pinyin", str2).put("signedIn", z2).put("cloudLexicon", z3).put("shareWords", z4).put("installer", str3);
            if (jSONArray != null) {
                jSONObjectPut4.put("usage", jSONArray);
            }
            return jSONObjectPut4;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static String todayDate() {
        Instant instantNow = Instant.now();
        Intrinsics.checkNotNullParameter(instantNow, "now");
        // Returns the ISO yyyy-MM-dd date in the fixed zone, so every device reports the same day
        // whatever its own time zone.
        String string = instantNow.atZone(zone).toLocalDate().toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    public static String installerPackage(Context context) {
        String strValidatedOrNull;
        try {
            PackageManager packageManager = context.getPackageManager();
            // API 30 and later use getInstallSourceInfo; earlier versions use
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= 30) {
                strValidatedOrNull = packageManager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } else {
                strValidatedOrNull = packageManager.getInstallerPackageName(context.getPackageName());
            }
        } catch (Throwable th) {
            strValidatedOrNull = null;
        }
        // A failed lookup, a null name, a name over 100 characters or one with other characters
        // all give an empty string.
        if (strValidatedOrNull != null && strValidatedOrNull.length() <= 100) {
            if (!packagePattern.matches(strValidatedOrNull)) {
                strValidatedOrNull = null;
            }
        } else {
            strValidatedOrNull = null;
        }
        return strValidatedOrNull == null ? "" : strValidatedOrNull;
    }

    // 原样抛出受检异常（如 JSONException），无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
