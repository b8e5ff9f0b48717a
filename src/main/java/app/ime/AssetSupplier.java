/*
 * Supplies one of four values chosen by a fixed kind code: an app version salt, an input stream
 * for the offensive-word list, an input stream for the lexicon asset, or whether the active
 * network is unmetered. Each call builds its result fresh. Any checked exception from opening an
 * asset escapes unchecked through rethrow.
 */
package app.ime;

import android.content.Context;
import android.net.ConnectivityManager;

import app.io.UpdateHelper;
import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;

public final class AssetSupplier implements C.a_2 {
    public final Context context;
    /**
     * Selects the branch in invoke: 0, 1 and 2 each have their own result, and every other value
     * opens the lexicon.
     */
    public final int kind;
    public AssetSupplier(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public Object invoke() {
        try {
            switch (kind) {
                case 0 -> {
                    Context c = context;
                    // Fails fast with a Kotlin null-pointer error when the context is null, before
                    // it reaches UpdateHelper.
                    Intrinsics.checkNotNull(c);
                    return UpdateHelper.appVersionSalt(c);
                }
                case 1 -> {
                    // The caller receives an open stream and must close it.
                    InputStream s = context.getApplicationContext().getAssets().open("english/z3_english_offensive.txt");
                    return s;
                }
                case 2 -> {
                    ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
                    // Yields false when the service is unavailable, so a missing manager is
                    // treated like a metered network.
                    return cm != null && !cm.isActiveNetworkMetered();
                }
                default -> {
                    InputStream s = context.getApplicationContext().getAssets().open("english/z3_english_lexicon_v2.bin");
                    return s;
                }
            }
        } catch (Throwable undeclared) {
            // Passes the original throwable on unchanged, including an IOException from
            // AssetManager.open, without wrapping it.
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so this throws the original exception while the
        // compiler accepts checked types without a throws clause.
        throw (T) thrown;
    }
}
