/*
 * Serves the keyboard's word requests from two places: a remote translation service reached
 * through lazily built ApiClient and TranslationClient instances, and per-language SQLite glossary
 * packs managed by PackManager. The remote calls in candidates and predict are gated by two
 * clocks. One is blockedUntil, set for 30 seconds after a network error. The other is the deadline
 * in quotaState, pushed out after any other API error in candidates. Glossary calls go through
 * withGlossary, which maps the text to a pack key, opens or reuses the cached database under the
 * cache's lock, and runs a lookup block on it.
 */
package app.ime;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.util.Log;

import app.bridge.LazyValue;
import app.handwriting.ActionHandler;
import app.action.CandidateSource;
import app.action.Gloss;
import app.action.WordCard;
import kotlin.jvm.functions.Function2;
import app.client.ApiClient;
import app.client.ApiException;
import app.client.DownloadUtils;
import app.client.StringPair;
import app.client.TitledList;
import app.client.TranslationClient;
import app.crypto.InstallState;
import app.crypto.PackManager;
import app.io.UpdateHelper;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import app.dict.WordListKt;
import app.keyboard.spec.LanguageCatalog;
import app.keyboard.spec.LanguageEntry;
import app.blur.JitterModel;
import kotlin.Pair;
import kotlin.Result.Failure;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class DictionaryRepository implements CandidateSource {
    public static final List preferredOrder = ArraysKt.asList(new String[]{"llm", "zh"});
    public static final List fallbackOrder = ArraysKt.asList(new String[]{"zh", "llm"});
    public final Context appContext;
    public final LanguageCatalog languages;
    public final SettingsStore prefs;
    /**
     * Maps a pack key to a pair of the pack directory the database was opened from and the open
     * DictionaryDb. openGlossary reuses an entry only while that directory still matches, and
     * withGlossary synchronizes on this map around every access.
     */
    public final HashMap databaseCache;
    public final PackManager packageStore;
    /**
     * One entry per catalog language, in catalog order, holding the directory getPackDir returns
     * for its gloss pack id; an entry is null when that pack has no directory.
     */
    public ArrayList packs;
    public final Lazy remoteService;
    public final Lazy remoteClient;
    public volatile C.a_2 readyCallback;
    /**
     * Set by handleNetworkError and cleared by any successful remote call. isReady reports it, and
     * NetworkAvailabilityCallback lifts the block only while it is set.
     */
    public volatile boolean offline;
    /**
     * Epoch milliseconds before which candidates and predict skip the remote service; 0 means no
     * block.
     */
    public volatile long blockedUntil;
    public volatile String lastError;
    public volatile C.a_2 fallbackCallback;
    /**
     * Shared throttle state, read and written only under its lock. lastTime works as a generation
     * counter, deadline is the earliest time candidates may call out again, and active marks an
     * exhausted quota.
     */
    public final ThrottleState quotaState;
    public volatile C.a_2 primaryCallback;

    public DictionaryRepository(Context context) {
        AppServices services = AppServices.INSTANCE;
        PackManager packManager = services.getVoicePacks(context);
        this.packageStore = packManager;
        Context app = context.getApplicationContext();
        this.appContext = app;
        Intrinsics.checkNotNullExpressionValue(app, "app");
        this.languages = services.getLanguageSpec(app);
        this.prefs = new SettingsStore(app);
        this.databaseCache = new HashMap();
        this.readyCallback = new LazyValue(7);
        // loadPacks reads languages and packageStore, so it has to run after both are assigned.
        this.packs = loadPacks();
        packManager.addListener(new ActionHandler(1, this));
        ContextTask serviceFactory = new ContextTask(this, 0);
        this.remoteService = LazyKt.lazy(serviceFactory);
        ContextTask clientFactory = new ContextTask(this, 1);
        this.remoteClient = LazyKt.lazy(clientFactory);
        this.lastError = "无";
        this.primaryCallback = new LazyValue(7);
        // Forcing remoteService here builds the ApiClient eagerly, so its refreshHandler is in
        // place before any request uses it.
        ApiClient apiClient = (ApiClient) this.remoteService.getValue();
        ContextTask refreshAction = new ContextTask(this, 2);
        apiClient.getClass();
        apiClient.refreshHandler = refreshAction;
        // Registration is best effort: without a ConnectivityManager, or if registering throws,
        // nothing lifts blockedUntil early and it simply expires.
        try {
            ConnectivityManager systemService = app.getSystemService(ConnectivityManager.class);
            if (systemService != null) {
                systemService.registerDefaultNetworkCallback(new NetworkAvailabilityCallback(this));
            }
        } catch (Throwable ignored) {
        }
        this.quotaState = new ThrottleState();
        this.fallbackCallback = new LazyValue(7);
    }

    /**
     * Returns the offline flag, so this is true only between a network error and the next
     * successful remote call.
     */
    @Override
    public final boolean isReady() {
        return this.offline;
    }

    /**
     * True while the quota is marked exhausted. It is cleared by a successful candidates call of
     * the same generation or by resetQuota.
     */
    @Override
    public final boolean isLoaded() {
        return this.quotaState.active;
    }

    /**
     * Returns true only when the text and language resolve to a pack whose install state is
     * neither INSTALLED nor UNAVAILABLE. An installed pack, an unavailable one, or an unresolved
     * pair all give false.
     */
    @Override
    public final boolean accepts(String word, String language) {
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(language, "language");
        Pair pair = resolveLanguagePair(word, language);
        if (pair != null) {
            String packId = UpdateHelper.withGlossPrefix((String) pair.getFirst());
            EventStore state = this.packageStore.getPackState(packId);
            InstallState installed = InstallState.INSTALLED;
            InstallState event = state.state;
            if (event != installed) {
                if (event != InstallState.UNAVAILABLE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calls the remote list translation only when the ApiClient is configured and both the quota
     * deadline and the network block have passed; otherwise, or after any ApiException, it returns
     * null. The generation read first guards every later write, so a resetQuota that runs during
     * the request is not overwritten by this stale outcome.
     */
    @Override
    public final List candidates(String language, ArrayList words) {
        Intrinsics.checkNotNullParameter(language, "language");
        ThrottleState quota = this.quotaState;
        long lastTime;
        long deadline;
        synchronized (quota.lock) {
            lastTime = quota.lastTime;
            deadline = quota.deadline;
        }
        long now = System.currentTimeMillis();
        if (((ApiClient) this.remoteService.getValue()).isConfigured()
                && now >= deadline && now >= this.blockedUntil) {
            boolean justExhausted = false;
            ApiException e;
            try {
                TranslationClient client = (TranslationClient) this.remoteClient.getValue();
                List result = client.translateList(language, words);
                ThrottleState quotaState = this.quotaState;
                quotaState.getClass();
                synchronized (quotaState.lock) {
                    if (lastTime == quotaState.lastTime) {
                        quotaState.active = false;
                    }
                }
                this.offline = false;
                return result;
            } catch (ApiException e2) {
                e = e2;
            }
            // A network error sets the 30-second block instead and is not counted against the
            // quota.
            if (handleNetworkError(e)) {
                return null;
            }
            ThrottleState state = this.quotaState;
            String code = e.errorCode;
            long now2 = System.currentTimeMillis();
            state.getClass();
            Intrinsics.checkNotNullParameter(code, "code");
            synchronized (state.lock) {
                if (lastTime == state.lastTime) {
                    // Worked example: an error at time t with code quota_exhausted sets the
                    // deadline to t+600000 (ten minutes); any other code sets t+60000 (one
                    // minute).
                    boolean isQuotaCode = code.equals("quota_exhausted");
                    state.deadline = now2 + (isQuotaCode ? 600000L : 60000L);
                    // active flips to true only on the first exhaustion, so fallbackCallback.get()
                    // runs once per exhaustion, outside the lock.
                    if (isQuotaCode && !state.active) {
                        justExhausted = true;
                        state.active = true;
                    }
                }
            }
            if (justExhausted) {
                this.fallbackCallback.get();
            }
        }
        return null;
    }

    /**
     * Unlike candidates, ignores quotaState and the configured check. A null result returns null,
     * a network error sets the block and returns null, and any other ApiException is rethrown
     * unchecked through sneakyThrow.
     */
    @Override
    public final List predict(String language, ArrayList requests) {
        Intrinsics.checkNotNullParameter(language, "language");
        if (System.currentTimeMillis() >= this.blockedUntil) {
            try {
                List result = ((TranslationClient) this.remoteClient.getValue()).translateBatch(language, requests);
                if (result != null) {
                    this.offline = false;
                    return result;
                }
            } catch (ApiException e) {
                if (!handleNetworkError(e)) {
                    throw sneakyThrow(e);
                }
            }
        }
        return null;
    }

    /**
     * Runs a GlyphLayer lookup on the pack for this text. An unresolved pair, a pack that won't
     * open, or a failing lookup gives an empty list rather than null.
     */
    @Override
    public final List readings(String text, String language, String target) {
        List result = (List) withGlossary(text, target, new GlyphLayer(text, language, 0));
        if (result == null) {
            return EmptyList.INSTANCE;
        }
        return result;
    }

    /**
     * Unlike readings, this passes null through when no glossary opens or the lookup fails.
     */
    @Override
    public final Gloss gloss(String word, String userId, String language) {
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(language, "language");
        Object result = withGlossary(word, language, new EntryLookup(word, userId, this));
        return (Gloss) result;
    }

    /**
     * Returns null without a configured ApiClient. An ApiException gives a card that carries only
     * an error text with the exception message appended.
     */
    @Override
    public final WordCard card(String text, String source) {
        if (!((ApiClient) this.remoteService.getValue()).isConfigured()) {
            return null;
        }
        JitterModel card;
        try {
            TranslationClient client = (TranslationClient) this.remoteClient.getValue();
            card = client.lookupWordCard(text, source);
        } catch (ApiException e) {
            return new WordCard(text, null, null, null, null, "暂时查不到释义：" + e.getMessage(), 254);
        }

        ArrayList titledLists = (ArrayList) card.owner;
        // Each TitledList becomes one string: the non-empty strings from
        // WordListKt.listOfOne(title), then the items joined by "；", all joined by spaces.
        Collection meanings = new ArrayList(CollectionsKt.collectionSizeOrDefault(titledLists, 10));
        for (Object item : titledLists) {
            TitledList entry = (TitledList) item;
            Iterable parts = WordListKt.listOfOne(entry.title);
            Collection nonEmptyParts = new ArrayList();
            for (Object part : parts) {
                String p = (String) part;
                if (p.length() > 0) {
                    nonEmptyParts.add(part);
                }
            }
            meanings.add(CollectionsKt.joinToString(CollectionsKt.plus(nonEmptyParts, CollectionsKt.joinToString(entry.items, "；", "", "", -1, "...", null)), " ", "", "", -1, "...", null));
        }
        ArrayList stringPairs = (ArrayList) card.scales;
        Collection examples = new ArrayList(CollectionsKt.collectionSizeOrDefault(stringPairs, 10));
        for (Object item : stringPairs) {
            StringPair pair = (StringPair) item;
            examples.add(new Pair(pair.first, pair.second));
        }
        return new WordCard(text, null, (List) meanings, (ArrayList) examples, (List) card.phases, null, 286);
    }

    /**
     * Reads and replaces entries of the plain HashMap databaseCache, so callers hold its lock, as
     * withGlossary does. Once the onboarded preference is set, it first asks PackManager to
     * schedule the pack download, then looks up the pack directory and returns null if there is
     * none.
     */
    public final DictionaryDb openGlossary(String packageKey) {
        String packId = UpdateHelper.withGlossPrefix(packageKey);
        boolean onboarded = this.prefs.prefs.getBoolean("onboarded", false);
        PackManager store = this.packageStore;
        if (onboarded) {
            Object list = PackManager.packTypeVersions;
            store.tryScheduleDownload(packId, false);
        }
        File packDir = store.getPackDir(packId);
        if (packDir == null) {
            return null;
        }
        HashMap cache = this.databaseCache;
        Pair pair = (Pair) cache.get(packageKey);
        if (pair != null) {
            Pair candidate = null;
            if (Intrinsics.areEqual(pair.getFirst(), packDir)) {
                candidate = pair;
            }
            if (candidate != null) {
                return (DictionaryDb) candidate.getSecond();
            }
        }
        // The stale database is closed and removed before reopening, so a failed open leaves no
        // entry for this key.
        Pair pair2 = (Pair) cache.remove(packageKey);
        if (pair2 != null) {
            DictionaryDb db = (DictionaryDb) pair2.getSecond();
            if (db != null) {
                db.close();
            }
        }
        Object result;
        try {
            // Flag 1 is SQLiteDatabase.OPEN_READONLY; gloss.db is read from inside the current
            // pack directory.
            SQLiteDatabase database = SQLiteDatabase.openDatabase(new File(packDir, "gloss.db").getPath(), null, 1);
            Intrinsics.checkNotNullExpressionValue(database, "openDatabase(...)");
            result = new DictionaryDb(database);
        } catch (Throwable th) {
            result = new Failure(th);
        }
        Throwable throwable = p.d_2.a(result);
        if (throwable != null) {
            Log.e("AppGlossary", "gloss db open failed", throwable);
        }
        // A failed open returns null and is not cached, so the next call tries to open again.
        DictionaryDb opened = (DictionaryDb) (result instanceof Failure ? null : result);
        if (opened != null) {
            cache.put(packageKey, new Pair(packDir, opened));
            return opened;
        }
        return null;
    }

    /**
     * Returns null when the pair does not resolve, no database opens, or the block throws. The
     * block runs inside the databaseCache lock, so another withGlossary call cannot close the
     * database through openGlossary mid-lookup.
     */
    public final Object withGlossary(String text, String target, Function2 block) {
        Pair pair = resolveLanguagePair(text, target);
        if (pair == null) {
            return null;
        }
        String packageKey = (String) pair.getFirst();
        String lookup = (String) pair.getSecond();
        synchronized (this.databaseCache) {
            DictionaryDb db = openGlossary(packageKey);
            if (db != null) {
                Object result;
                try {
                    result = block.invoke(db, lookup);
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                return (result instanceof Failure ? null : result);
            }
            return null;
        }
    }

    public final ArrayList loadPacks() {
        ArrayList languages = this.languages.languages;
        Collection packDirs = new ArrayList(CollectionsKt.collectionSizeOrDefault(languages, 10));
        for (Object item : languages) {
            LanguageEntry entry = (LanguageEntry) item;
            String dictId = UpdateHelper.withGlossPrefix(entry.tag);
            packDirs.add(this.packageStore.getPackDir(dictId));
        }
        return (ArrayList) packDirs;
    }

    /**
     * Bumping lastTime makes any in-flight candidates call skip its writes to quotaState. Clearing
     * active and deadline lets the next call through at once.
     */
    public final void resetQuota() {
        ThrottleState quota = this.quotaState;
        synchronized (quota.lock) {
            quota.lastTime += 1;
            quota.active = false;
            quota.deadline = 0L;
        }
    }

    /**
     * Example with native tag zh: text detected as en with target zh gives (en, en); text detected
     * as zh gives (target, null), even when the target is also zh; en text with a ja target gives
     * null.
     */
    public final Pair resolveLanguagePair(String text, String language) {
        LanguageCatalog matcher = this.languages;
        String detected = matcher.detectLanguage(text);
        String target = matcher.resolveTarget(detected, language);
        if (detected.equals(matcher.nativeTag)) {
            return new Pair(target, null);
        }
        if (Intrinsics.areEqual(target, matcher.nativeTag)) {
            return new Pair(detected, detected);
        }
        return null;
    }

    /**
     * Only the error code network is handled here: it blocks remote calls for 30 seconds, marks
     * the repository offline and stores a readable description. Any other code returns false for
     * the caller to handle.
     */
    public final boolean handleNetworkError(ApiException e) {
        String code = e.errorCode;
        if (!Intrinsics.areEqual(code, "network")) {
            return false;
        }
        this.blockedUntil = System.currentTimeMillis() + 30000;
        this.offline = true;
        this.lastError = DownloadUtils.describeError(e);
        return true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
