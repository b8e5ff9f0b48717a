/*
 * Builds each shared service lazily and caches it on the singleton INSTANCE. Every getter is
 * synchronized on that instance, so concurrent first calls build one object. Each getter builds
 * from the application context, so a cached object holds no activity or service context. Some
 * getters call others: the translation client needs the session, the session manager and the
 * language spec, and the correction engine needs the pack manager. Warm-up and release of the
 * handwriting model run as tasks on one shared single-thread executor.
 */
package app.ime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import app.bridge.ActionTask;
import app.bridge.ImeCallback;
import app.bridge.MultiActionCallable;
import app.bridge.ShellTask;
import app.client.AccountApi;
import app.client.ApiClient;
import app.client.NoticeSync;
import app.client.TranslationClient;
import app.client.UpdateManager;
import app.client.UsageStore;
import app.crypto.PackManager;
import app.handwriting.ActionHandler;
import app.handwriting.ModelLoader;
import app.io.UpdateHelper;
import app.keyboard.spec.LanguageCatalog;
import keyboard.EngineStatusCallback;

import org.json.JSONObject;

import java.io.File;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.text.Charsets;

/**
 * Process-wide service locator: each getter builds its object once, from the application context,
 * and hands the same one out after that. The server hosts come from ApiClient.server (the system
 * property "mivirix.server").
 */
public final class AppServices {
    /**
     * The only instance; every getter caches its object in fields of this one.
     */
    public static final AppServices INSTANCE = new AppServices();
    /** Ed25519 public key that signs the entries of the pack manifest. */
    public static final String PACK_KEY = "gQqGnnASR4NtIAor9sJnd0a/YUL3CUZOlRbyx+9SQpE=";
    /** Engine warm-ups still running; the correction engine is not released while one runs. */
    public static final AtomicInteger warmUpCounter = new AtomicInteger();
    /** Where the engines and the voice input write into the editor. */
    public static final ForwardingTranslator forwardingTranslator = new ForwardingTranslator();
    public static NoticeSync noticeSync;
    /**
     * A single thread runs the queued warm-up and release tasks one at a time, in the order they
     * were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory(0));

    public PackManager packs;
    public ModelLoader correctionEngine;
    public DictionaryRepository userDictionary;
    public LanguageCatalog languageSpec;
    public ApiClient session;
    public AccountApi sessionManager;
    public TranslationClient translationClient;
    public UpdateManager updateChecker;
    public EmojiUsageCache usageLog;
    public UsageStore usageTracker;
    public FileCache sharedSession;

    /**
     * On API 28 and later the long version code is read. Older systems fall back to the int field.
     * Any failure, such as the package not being found, yields 0 instead of throwing.
     */
    public static long versionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
        } catch (Throwable e) {
            return 0L;
        }
    }

    public final synchronized PackManager getVoicePacks(Context context) {
        if (packs == null) {
            Context app = context.getApplicationContext();
            SettingsStore settings = new SettingsStore(app);
            // The manifest check is built from the Base64-decoded PACK_KEY. The privacy consent is
            // passed as a reference to the settings' isPrivacyAccepted method, so it is read when
            // the pack manager uses it, not at construction.
            packs = new PackManager(new File(app.getFilesDir(), "packs"), (int) versionCode(app),
                    new ActionHandler(2, Base64.getDecoder().decode(PACK_KEY)), new AssetSupplier(app, 2),
                    new ActionTask(0, settings, SettingsStore.class, "isPrivacyAccepted", "isPrivacyAccepted()Z", 0, 3));
        }
        return packs;
    }

    /** The handwriting model, loaded from the handwriting pack. */
    public final synchronized ModelLoader getCorrectionEngine(Context context) {
        if (correctionEngine == null) {
            // Building the engine also builds the pack manager through getVoicePacks, since the
            // model is loaded from an installed pack.
            correctionEngine = new ModelLoader(new DeferredTask(1, getVoicePacks(context)), new EngineStatusCallback(4));
        }
        return correctionEngine;
    }

    /** Gloss packs and cloud lookups for candidates, cards and translations. */
    public final synchronized DictionaryRepository getUserDictionary(Context context) {
        if (userDictionary == null) {
            userDictionary = new DictionaryRepository(context.getApplicationContext());
        }
        return userDictionary;
    }

    public final synchronized LanguageCatalog getLanguageSpec(Context context) {
        if (languageSpec == null) {
            // If the asset cannot be read or parsed, the error is rethrown with the asset path as
            // its message. Because the field stays null, the next call tries again.
            try {
                languageSpec = new LanguageCatalog(new JSONObject(new String(UpdateHelper.readAllBytes(
                        context.getApplicationContext().getAssets().open("spec/languages.json")), Charsets.UTF_8)));
            } catch (Throwable e) {
                throw new IllegalStateException("spec/languages.json", e);
            }
        }
        return languageSpec;
    }

    public final synchronized ApiClient getSession(Context context) {
        if (session == null) {
            Context app = context.getApplicationContext();
            // Tokens persist in tokens.bin in the files folder. The callback becomes the client's
            // tokenStore and the accessor becomes its flags check.
            I.EncryptedFile tokenFile = new I.EncryptedFile(new File(app.getFilesDir(), "tokens.bin"), "zc_tokens");
            SettingsStore settings = new SettingsStore(app);
            session = new ApiClient(tokenFile, new ImeCallback(tokenFile, settings, 5), new PrefsAccessor(settings, 5));
        }
        return session;
    }

    public final synchronized AccountApi getSessionManager(Context context) {
        if (sessionManager == null) {
            Context app = context.getApplicationContext();
            // The nested getSession call does not deadlock, because Java monitors are reentrant
            // and this thread already holds the lock.
            sessionManager = new AccountApi(getSession(app), new PrefsAccessor(new SettingsStore(app), 1),
                    new MultiActionCallable(this, app, 2));
        }
        return sessionManager;
    }

    /** The translation client (translate, glosses, word cards). */
    public final synchronized TranslationClient getKeyboardLayout(Context context) {
        if (translationClient == null) {
            Context app = context.getApplicationContext();
            // All three dependencies are created or reused first, under the same lock, so building
            // the translation client can trigger up to three other builds.
            translationClient = new TranslationClient(getSession(app), getSessionManager(app), getLanguageSpec(app));
        }
        return translationClient;
    }

    public final synchronized UpdateManager getUpdateChecker(Context context) {
        if (updateChecker == null) {
            Context app = context.getApplicationContext();
            // The update metadata goes to the files folder, while the downloaded APK goes to the
            // cache folder, which the system may clear.
            updateChecker = new UpdateManager((int) versionCode(app), new File(app.getFilesDir(), "update.json"),
                    new File(app.getCacheDir(), "update.apk"), new ActionHandler(4, app));
        }
        return updateChecker;
    }

    public final synchronized EmojiUsageCache getUsageLog(Context context) {
        if (usageLog == null) {
            usageLog = new EmojiUsageCache(new File(context.getApplicationContext().getFilesDir(), "emoji_usage.tsv"));
        }
        return usageLog;
    }

    public final synchronized UsageStore getUsageTracker(Context context) {
        if (usageTracker == null) {
            usageTracker = new UsageStore(new File(context.getApplicationContext().getFilesDir(), "usage.json"));
        }
        return usageTracker;
    }

    /** The folder of shared candidate picks, one file per day. */
    public final synchronized FileCache getSharedSession(Context context) {
        if (sharedSession == null) {
            File dir = new File(context.getApplicationContext().getFilesDir(), "picks");
            // The folder is created before the cache is built. A folder that already exists is
            // left as it is.
            dir.mkdirs();
            sharedSession = new FileCache(dir);
        }
        return sharedSession;
    }

    /**
     * Loads the handwriting model in the background and hands callback whether it loaded, on the
     * main thread.
     */
    public static void warmUp(Context context, C.l_2 callback) {
        // The counter rises before the task is queued, so the count includes a warm-up that is
        // queued and has not started yet.
        warmUpCounter.incrementAndGet();
        executor.execute(new ShellTask(context, callback, 7));
    }

    /** Releases the handwriting model once no warm-up needs it and handwriting is off. */
    public static void prepareEmojiAsync(Context context) {
        // Because this task shares the executor, it runs only after every warm-up queued before it
        // has finished.
        executor.execute(new StartupTask(context.getApplicationContext(), 0));
    }
}
