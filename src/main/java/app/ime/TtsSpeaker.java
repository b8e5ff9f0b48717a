/*
 * Speaks text through Android TextToSpeech engines, keeping one TtsHolder per engine package in
 * speechEngines. Engines are created on a single-thread executor, and loadEngines posts the
 * default engine name and the installed engine list to the main Handler. When no ready engine has
 * a voice for the language, speak parks a PendingSpeak in pendingAction and starts the next
 * untried installed engine, then the engine with the null key again, before reporting an error.
 * Audio is synthesized into a wav file under the cache's tts folder, and the previous player and
 * file are released first.
 */
package app.ime;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import app.bridge.DispatchTask;
import app.bridge.ShellTask;
import app.bridge.SpeechAndViewHelper;
import app.io.UpdateHelper;
import app.keyboard.spec.LanguageCatalog;
import app.keyboard.spec.LanguageEntry;
import kotlin.collections.EmptyList;
import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class TtsSpeaker {
    /**
     * Shared by all instances, so each utterance id, and with it each wav file name, is distinct
     * within the process.
     */
    public static final AtomicInteger utteranceCounter = new AtomicInteger();
    public final C.a_2 onReady;
    public final C.l_2 errorReporter;
    public final Context appContext;
    public final LanguageCatalog languages;
    public final Handler mainHandler;
    public final ExecutorService executor;
    /**
     * Keyed by engine package, with null for the engine started without one. A key being present
     * marks that engine as already tried, whatever its outcome. Insertion order is the order
     * findVoice offers candidates to matchLocale.
     */
    public final LinkedHashMap speechEngines;
    public boolean shutDown;
    /**
     * Pairs of engine package and language tag whose setLanguage call was refused or threw in
     * speak.
     */
    public final HashSet failedPairs;
    /**
     * Cached isLanguageAvailable answers. Only definite true or false results are stored, and the
     * whole cache is cleared whenever a setLanguage call fails.
     */
    public final HashMap languageCache;
    /**
     * The speak request waiting for an engine to become usable; each speak call first drops the
     * previous one.
     */
    public C.a_2 pendingAction;
    /**
     * Pair of the default engine package and all installed engine packages. It is null while
     * unknown, and initFallbackEngine resets it to null.
     */
    public Pair enginesCache;
    /**
     * The MediaPlayer and wav file of the last utterance, released together by releasePlayback.
     */
    public Pair currentPlayback;

    public TtsSpeaker(ContextWrapper context, C.a_2 onReady, C.l_2 errorReporter) {
        this.onReady = onReady;
        this.errorReporter = errorReporter;
        Context app = context.getApplicationContext();
        this.appContext = app;
        AppServices services = AppServices.INSTANCE;
        Intrinsics.checkNotNullExpressionValue(app, "app");
        this.languages = services.getLanguageSpec(app);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // A single thread means engine creations and fallback restarts run one after another, in
        // submission order.
        this.executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory(0));
        this.speechEngines = new LinkedHashMap();
        this.failedPairs = new HashSet();
        this.languageCache = new HashMap();
    }

    /**
     * Collects, in map order, the engines whose holder reports TRUE and asks
     * UpdateHelper.matchLocale for a voice for the language. The catalog's ttsFallback tag is
     * tried only once no engine is still initializing and every non-default installed engine is
     * already in the map, so the fallback is not chosen while a better engine may still load.
     */
    public final Pair findVoice(String language) {
        LinkedHashMap map = this.speechEngines;
        List candidates = new ArrayList();
        for (Object item : map.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            String name = (String) entry.getKey();
            TtsHolder holder = (TtsHolder) entry.getValue();
            TextToSpeech engine = holder.engine;
            Pair readyPair = null;
            if (engine != null) {
                if (!Intrinsics.areEqual(holder.isReady(), Boolean.TRUE)) {
                    engine = null;
                }
                if (engine != null) {
                    readyPair = new Pair(name, engine);
                }
            }
            if (readyPair != null) {
                candidates.add(readyPair);
            }
        }
        Collection vals = map.values();
        Intrinsics.checkNotNullExpressionValue(vals, "<get-values>(...)");
        // True once every engine has finished initializing and every other installed engine was tried
        boolean allEnginesTried;
        boolean anyPending = false;
        for (Object holder : vals) {
            if (((TtsHolder) holder).isReady() == null) {
                anyPending = true;
                break;
            }
        }
        if (anyPending) {
            allEnginesTried = false;
        } else {
            ArrayList others = otherEngines();
            if (others != null) {
                boolean anyUntried = false;
                for (Object pkg : others) {
                    if (!map.containsKey((String) pkg)) {
                        anyUntried = true;
                        break;
                    }
                }
                allEnginesTried = !anyUntried;
            } else {
                allEnginesTried = false;
            }
        }
        SpeechAndViewHelper selector = new SpeechAndViewHelper(2, this);
        Intrinsics.checkNotNullParameter(language, "language");
        LanguageCatalog catalog = this.languages;
        Intrinsics.checkNotNullParameter(catalog, "languages");
        Pair match = UpdateHelper.matchLocale(catalog, (ArrayList) candidates, selector, language);
        if (match == null) {
            LanguageEntry entry = catalog.findByTag(language);
            if (entry != null) {
                String detectFallback = entry.ttsFallback;
                if (detectFallback != null) {
                    if (!allEnginesTried) {
                        detectFallback = null;
                    }
                    if (detectFallback != null) {
                        return UpdateHelper.matchLocale(catalog, (ArrayList) candidates, selector, detectFallback);
                    }
                }
            }
            return null;
        }
        return match;
    }

    /**
     * Returns true or false once the answer is known, and null while it is still pending. In the
     * pending case it may start one more untried engine as a side effect. Example: no ready engine
     * has the voice, every holder has finished, and every package from otherEngines is already in
     * the map, so false is cached.
     */
    public final Boolean isLanguageAvailable(String language) {
        HashMap cache = this.languageCache;
        Boolean cached = (Boolean) cache.get(language);
        if (cached != null) {
            return cached;
        }
        LinkedHashMap map = this.speechEngines;
        // The first query starts the default engine so that later queries have an engine to check.
        if (map.isEmpty()) {
            startEngine(null);
        }
        if (findVoice(language) != null) {
            cache.put(language, true);
            return true;
        }
        ArrayList remaining = otherEngines();
        if (remaining == null) {
            return null;
        }
        Collection vals = map.values();
        Intrinsics.checkNotNullExpressionValue(vals, "<get-values>(...)");
        boolean allReady = true;
        // An empty map, as after shutdown, counts as all ready.
        if (!vals.isEmpty()) {
            Iterator it = vals.iterator();
            while (it.hasNext()) {
                if (((TtsHolder) it.next()).isReady() == null) {
                    allReady = false;
                    break;
                }
            }
        }
        if (!allReady) {
            return null;
        }
        Iterator it2 = remaining.iterator();
        String pkg = null;
        while (it2.hasNext()) {
            Object next = it2.next();
            String pkgx = (String) next;
            if (!(map.containsKey(pkgx))) {
                pkg = (String) next;
                break;
            }
        }
        if (pkg == null) {
            cache.put(language, false);
            return false;
        }
        // At most one extra engine starts per call; a later call sees the result once it has
        // initialized.
        startEngine(pkg);
        return null;
    }

    /**
     * shutDown is set first so startEngine and initFallbackEngine refuse new work. Then the
     * executor stops taking tasks, each engine is shut down with failures ignored, the map and
     * pending request are dropped, and the last playback is released.
     */
    public final void shutdown() {
        this.shutDown = true;
        this.executor.shutdown();
        LinkedHashMap map = this.speechEngines;
        Iterable vals = map.values();
        Intrinsics.checkNotNullExpressionValue(vals, "<get-values>(...)");
        Iterator it = vals.iterator();
        while (it.hasNext()) {
            TextToSpeech engine = ((TtsHolder) it.next()).engine;
            if (engine != null) {
                try {
                    engine.shutdown();
                } catch (Throwable th) {
                }
            }
        }
        map.clear();
        this.pendingAction = null;
        releasePlayback();
    }

    /**
     * Returns the installed packages except the default one, or null while enginesCache is
     * unknown. Example: (a, [a, b, c]) gives [b, c].
     */
    public final ArrayList otherEngines() {
        Pair pair = this.enginesCache;
        if (pair != null) {
            String first = (String) pair.getFirst();
            Iterable list = (List) pair.getSecond();
            Collection destination = new ArrayList();
            for (Object next : list) {
                if (!(Intrinsics.areEqual((String) next, first))) {
                    destination.add(next);
                }
            }
            return (ArrayList) destination;
        }
        return null;
    }

    /**
     * Each query failure becomes null for the default name or an empty list for the engines, as
     * does a null tmpTts. Both results are posted to the main Handler rather than handled on the
     * calling thread.
     */
    public final void loadEngines(TextToSpeech tmpTts) {
        Object r;
        if (tmpTts != null) {
            try {
                r = tmpTts.getDefaultEngine();
            } catch (Throwable th) {
                r = new Failure(th);
            }
        } else {
            r = null;
        }
        String defaultEngine = (String) (r instanceof Failure ? null : r);
        Object r2;
        if (tmpTts != null) {
            try {
                List engineInfos = tmpTts.getEngines();
                if (engineInfos != null) {
                    Collection names = new ArrayList(CollectionsKt.collectionSizeOrDefault(engineInfos, 10));
                    for (TextToSpeech.EngineInfo info : (Iterable<TextToSpeech.EngineInfo>) engineInfos) {
                        names.add(info.name);
                    }
                    r2 = (List) names;
                } else {
                    r2 = null;
                }
            } catch (Throwable th) {
                r2 = new Failure(th);
            }
        } else {
            r2 = null;
        }
        List engines = (List) (!(r2 instanceof Failure) ? r2 : null);
        if (engines == null) {
            engines = EmptyList.INSTANCE;
        }
        this.mainHandler.post(new DispatchTask(this, defaultEngine, engines, 11));
    }

    /**
     * The holder goes into the map before the executor builds the engine, so other calls count
     * this package as tried right away. A repeat call for the same package replaces its holder.
     */
    public final void startEngine(String pkg) {
        if (this.shutDown) {
            return;
        }
        TtsHolder holder = new TtsHolder();
        this.speechEngines.put(pkg, holder);
        DispatchTask task = new DispatchTask(this, pkg, holder, 10);
        this.executor.execute(task);
    }

    /**
     * Clearing enginesCache makes otherEngines return null until the engine list is read again.
     * The current null-key engine, if any, is handed to the task on the executor.
     */
    public final void initFallbackEngine() {
        if (this.shutDown) {
            return;
        }
        TtsHolder holder = (TtsHolder) this.speechEngines.get(null);
        TextToSpeech oldEngine = holder != null ? holder.engine : null;
        this.enginesCache = null;
        ShellTask task = new ShellTask(this, oldEngine, 8);
        this.executor.execute(task);
    }

    /**
     * Blank text is ignored. With a matching voice, the engine's locale is set and the text is
     * synthesized. A refused locale is recorded in failedPairs, the availability cache is cleared,
     * and the request runs again through action.get so that findVoice can choose differently.
     */
    public final void speak(String text, String language, float pitch, float speed, boolean isRetry) {
        if (StringsKt.isBlank(text)) {
            return;
        }
        if (this.speechEngines.isEmpty()) {
            startEngine(null);
        }
        this.pendingAction = null;
        PendingSpeak action = new PendingSpeak(this, text, language, pitch, speed, isRetry);
        Pair match = findVoice(language);
        if (match == null) {
            ArrayList others = otherEngines();
            if (others != null) {
                Collection vals = this.speechEngines.values();
                Intrinsics.checkNotNullExpressionValue(vals, "<get-values>(...)");
                boolean allReady = true;
                if (!vals.isEmpty()) {
                    Iterator it = vals.iterator();
                    while (it.hasNext()) {
                        if (((TtsHolder) it.next()).isReady() == null) {
                            allReady = false;
                            break;
                        }
                    }
                }
                // Some engine is still initializing, so the request waits for it.
                if (!allReady) {
                    this.pendingAction = action;
                    return;
                }
                Iterator it2 = others.iterator();
                String pkg = null;
                while (it2.hasNext()) {
                    Object next = it2.next();
                    String pkgx = (String) next;
                    if (!(this.speechEngines.containsKey(pkgx))) {
                        pkg = (String) next;
                        break;
                    }
                }
                // Tries the first installed engine not yet in the map, in otherEngines order.
                if (pkg != null) {
                    this.pendingAction = action;
                    startEngine(pkg);
                    return;
                }
                // Every installed engine has been tried. On the first pass the default engine is
                // rebuilt and the request is queued with isRetry true; only that second pass
                // reaches the error below.
                if (!isRetry) {
                    this.pendingAction = new PendingSpeak(this, text, language, pitch, speed, true);
                    initFallbackEngine();
                    return;
                }
                Collection vals2 = this.speechEngines.values();
                Intrinsics.checkNotNullExpressionValue(vals2, "<get-values>(...)");
                boolean anyReady = !vals2.isEmpty();
                if (anyReady) {
                    anyReady = false;
                    Iterator it3 = vals2.iterator();
                    while (it3.hasNext()) {
                        if (Intrinsics.areEqual(((TtsHolder) it3.next()).isReady(), true)) {
                            anyReady = true;
                            break;
                        }
                    }
                }
                LanguageCatalog languageCatalog = this.languages;
                Intrinsics.checkNotNullParameter(languageCatalog, "languages");
                String reason;
                // If no engine ever became ready, the message blames the missing engine. Otherwise
                // it names the language, using the catalog's nameZh or the raw tag.
                if (!anyReady) {
                    reason = "手机没有可用的朗读引擎";
                } else {
                    LanguageEntry entry = languageCatalog.findByTag(language);
                    reason = "手机读不了" + (entry != null ? entry.nameZh : language) + "，缺朗读语音";
                }
                this.errorReporter.invoke(reason);
                return;
            }
            // The installed engine list is not known yet, so the request waits for it.
            this.pendingAction = action;
            return;
        }
        Pair engine = (Pair) match.getFirst();
        Locale locale = (Locale) match.getSecond();
        String pkg2 = (String) engine.getFirst();
        TextToSpeech textToSpeech = (TextToSpeech) engine.getSecond();
        Object setLanguageResult;
        try {
            // setLanguage returns a negative code for missing or unsupported voices, so a value
            // below zero, like an exception, counts as unsupported.
            int setLanguage = textToSpeech.setLanguage(locale);
            setLanguageResult = setLanguage < 0 ? false : true;
        } catch (Throwable th) {
            setLanguageResult = new Failure(th);
        }
        Boolean isSupported = (Boolean) (setLanguageResult instanceof Failure ? false : setLanguageResult);
        if (!isSupported) {
            this.failedPairs.add(new Pair(pkg2, locale.toLanguageTag()));
            this.languageCache.clear();
            action.get();
            return;
        }
        Object result;
        try {
            textToSpeech.setSpeechRate(speed);
            synthesizeToFile(textToSpeech, text, pitch);
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = new Failure(th);
        }
        // Errors while setting the rate or synthesizing are only logged; nothing is reported to
        // errorReporter.
        Throwable throwable = p.d_2.a(result);
        if (throwable != null) {
            Log.e("Pronunciation", "speak failed", throwable);
        }
    }

    /**
     * With no playback this just leaves the field null. Otherwise a failing release is ignored and
     * the wav file is deleted either way.
     */
    public final void releasePlayback() {
        Pair pair = this.currentPlayback;
        if (pair != null) {
            MediaPlayer player = (MediaPlayer) pair.getFirst();
            File file = (File) pair.getSecond();
            try {
                player.release();
            } catch (Throwable th) {}
            file.delete();
        }
        this.currentPlayback = null;
    }

    /**
     * Releases the previous playback first, then sets a progress listener bound to this utterance
     * id. If synthesizeToFile does not return TextToSpeech.SUCCESS (0), the SpeakTask fallback
     * runs directly.
     */
    public final void synthesizeToFile(TextToSpeech target, String text, float rate) {
        releasePlayback();
        String id = "zc_speak_" + utteranceCounter.incrementAndGet();
        SpeakTask fallback = new SpeakTask(this, target, text, rate);
        target.setOnUtteranceProgressListener(new SpeechProgressListener(this, id, rate, fallback));
        Bundle params = new Bundle();
        if (target.synthesizeToFile(text, params, createCacheFile(id), id) != 0) {
            fallback.execute();
        }
    }

    /**
     * Joins the tts cache directory with id.wav. A rooted child path is returned as is; otherwise
     * it is appended to the directory with exactly one separator. For ids like zc_speak_3 the
     * result is cacheDir/tts/zc_speak_3.wav.
     */
    public final File createCacheFile(String id) {
        File dir = new File(this.appContext.getCacheDir(), "tts");
        // The mkdirs result is ignored; an already existing directory is fine.
        dir.mkdirs();
        File file = new File(id + ".wav");
        String string = file.getPath();
        Intrinsics.checkNotNullExpressionValue(string, "getPath(...)");
        // rootLen is the length of the child's root. It is 1 for a single leading separator, the
        // //server/share/ prefix for a double one, up to the separator after a colon for a drive
        // form, and the whole string for a separator-free path with a colon.
        int rootLen = 0;
        int slash = StringsKt.indexOf(string, File.separatorChar, 0, false);
        if (slash == 0) {
            if (!(string.length() > 1 && string.charAt(1) == File.separatorChar)) {
                rootLen = 1;
            } else {
                int share = StringsKt.indexOf(string, File.separatorChar, 2, false);
                if (share >= 0) {
                    int slash2 = StringsKt.indexOf(string, File.separatorChar, share + 1, false);
                    rootLen = slash2 >= 0 ? slash2 + 1 : string.length();
                } else {
                    rootLen = 1;
                }
            }
        } else if (slash > 0 && string.charAt(slash - 1) == ':') {
            rootLen = slash + 1;
        } else if (slash == -1 && StringsKt.contains(string, ':', false)) {
            rootLen = string.length();
        }
        if (rootLen > 0) {
            return file;
        }
        String base = dir.toString();
        Intrinsics.checkNotNullExpressionValue(base, "toString(...)");
        boolean isEmptyBase = base.length() == 0;
        // Avoids doubling the separator when the base path already ends with one.
        if (isEmptyBase || kotlin.text.StringsKt.endsWith(base, File.separatorChar, false)) {
            return new File(base + file);
        }
        return new File(base + File.separatorChar + file);
    }
}
