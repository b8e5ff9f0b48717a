/*
 * Runs a Chinese input method on top of a native engine handle kept in dict. The InputListener
 * methods mostly adjust flags on the calling thread and post tasks to one worker Handler.
 * updateCandidates merges the engine's candidates, fixed T9 segments, plain-word suggestions,
 * stray letters, a pinned word and extra words into one ordered row list. recognizeStrokes turns
 * handwriting strokes into rows, which postCandidateUpdate publishes. Every published Result gets
 * a rising id from saveHistory and is posted to the main Handler with the generation or epoch
 * counters that reset, setDelay and show bump. dict is assigned in loadDictionary, and each method
 * that reads it throws while it is unset.
 */
package app.ime.input;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.action.EngineStatus;
import app.action.InputListener;
import app.action.LoadState;
import app.action.Result;
import app.action.StackTraceUtil;
import app.action.Stroke;
import app.action.Touch;

import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.Triple;

import app.bridge.ImeCallback;
import app.bridge.LazyValue;
import app.bridge.ShellTask;

import app.dict.CandidateComparator;
import app.dict.PredictiveInputEngine;
import app.dict.WordIndex;
import app.dict.WordListKt;
import app.dict.WordScore;

import kotlin.jvm.functions.Function2;

import app.handwriting.ActionHandler;
import app.handwriting.ModelLoader;
import app.handwriting.SortedLineFinder;
import app.handwriting.WordFile;

import app.ime.AppServices;
import app.ime.ForwardingTranslator;
import app.ime.GlyphLayer;
import app.ime.PendingAction;
import app.ime.ServiceAction;
import app.ime.TextFormatter;
import app.ime.VoiceStartTask;

import app.io.UpdateHelper;

import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;

import app.text.WordSuggestion;

import cn.mivirix.engine.Libime;
import cn.mivirix.handwriting.Native;

import keyboard.LexiconQuery;
import keyboard.EngineStatusCallback;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.text.StringsKt;

/**
 * The listener overrides never call the engine directly; engine work reaches it through tasks
 * queued by postToWorker, which the single worker thread runs in the order they were posted.
 */
public final class ZhInputMethod implements InputListener {
    /**
     * Consulted only when building the lexicon query: a one-letter syllable found in this set is
     * treated like a full syllable instead of a lone initial.
     */
    public static final Set ignoredSingleLetters = SetsKt.setOf(new String[]{"", "", ""});
    /**
     * A word forced to the front of the list, but only while nothing is selected, no segments are
     * fixed and lastInputSnapshot equals the current input.
     */
    public String pendingWord;
    /**
     * Handwriting rows from recognizeStrokes, or null when there are none; postCandidateUpdate
     * publishes them and predictInput clears them.
     */
    public Object storedCandidates;
    public long lastUpdateTime;
    /**
     * The (input, preedit, lastCandidates) triple seen by the last saveHistory call; when the
     * triple changes, both history maps are emptied.
     */
    public Triple lastState;
    public Map sessionMap;
    public volatile PredictiveInputEngine dictionary;
    public volatile InputSettings handwritingRecognizer;
    /**
     * Syllable to spelling-set table, built from the engine on first need in updateCandidates and
     * reused afterwards.
     */
    public Map spellingTable;
    public Integer stashedCount;
    public Integer stashedIndex;
    /**
     * True only while the user-dictionary listener runs right after nativeLearn in
     * selectCandidate.
     */
    public boolean learningInProgress;
    /**
     * Set when loadDictionary fails and cleared when it succeeds; while set, typed keys are
     * committed as plain text and the engine is bypassed.
     */
    public volatile boolean engineFailed;
    public volatile GlyphLayer userDictListener;
    public volatile LexiconQuery spellingChecker;
    public volatile ServiceAction sharedPicksSink;
    /**
     * Marks an active typed composition; pressKey and typeChar set it, show and reset clear it.
     */
    public boolean composing;
    public boolean pendingFlush;
    /**
     * Marks handwriting in progress; setDelay and show set it and reset clears it.
     */
    public boolean gestureActive;
    /**
     * Bumped by setDelay, show and reset; predictInput and postCandidateUpdate copy it into the
     * tasks they post, so results can be matched to the input state they came from.
     */
    public volatile int generation;
    /**
     * Bumped only by reset; handwriting tasks capture it, and refresh falls back to it when its
     * caller asks for the default.
     */
    public volatile int epoch;
    public int consumedCount;
    /**
     * Native engine wrapper. Every use checks for null and throws an
     * UninitializedPropertyAccessException naming "libime", so nothing that reads it may run
     * before loadDictionary has assigned it.
     */
    public Libime dict;
    /**
     * Only ever incremented, once per saveHistory call, so the ids stamped into results keep
     * rising.
     */
    public int historyId;
    /**
     * Together with candidateLimit, sets how many engine rows are fetched; the larger of the two
     * wins, and selectCandidate resets it to candidateLimit.
     */
    public int pageSize;
    public boolean t9Mode;
    /**
     * A nonzero value turns off plain-word suggestions and makes the lexicon query use the first
     * candidate's reading instead of the preedit.
     */
    public int stageLevel;
    public final AssetManager assets;
    public final File learningFile;
    public final ForwardingTranslator textContext;
    public final StateHolder stateHolder;
    public final int candidateLimit;
    public final Function2 statsReporter;
    /**
     * Applied to the AssetManager in loadDictionary to create each new engine instance.
     */
    public final C.l_2 engineFactory;
    /**
     * Replaced by setGesture.
     */
    public C.l_2 listener;
    /**
     * Bound to the single "input-zh" HandlerThread; all engine work posted through postToWorker
     * runs there in order.
     */
    public final Handler workerHandler;
    /**
     * Delivers finished Results to the main looper.
     */
    public final Handler mainHandler;
    public volatile EngineStatus status;
    /**
     * Incremented each time a key is committed as raw text because the engine has failed.
     */
    public final AtomicInteger version;
    /**
     * Text being tracked by canUndo together with consumedCount; nearly every input event clears
     * it.
     */
    public String pendingInput;
    /**
     * Predictions from the last predictInput; updateCandidates shows them whenever the engine has
     * no input.
     */
    public List lastCandidates;
    public volatile Map readingsMap;
    /**
     * The input for which a lexicon query was last considered, so one input sends at most one
     * query.
     */
    public String lastInput;
    /**
     * Extra words from suggestedWords are offered only while this equals the engine's current
     * input.
     */
    public String lastPreedit;
    /**
     * (word, reading) pairs that may be added as extra rows after the first three engine rows.
     */
    public List suggestedWords;
    /**
     * The input for which repair variants were last requested.
     */
    public String lastRepairInput;
    /**
     * The input under which pendingWord applies.
     */
    public String lastInputSnapshot;
    /**
     * While this list is non-empty, updateCandidates hands off to the handwriting path instead of
     * reading the engine.
     */
    public final ArrayList strokes;
    /**
     * Removed from the worker queue by predictInput so it cannot run after the state is cleared.
     */
    public final DeferredTask composingTask;
    /**
     * Rows currently shown. saveHistory stores them, and buildCommitText and buildPreedit scan
     * them for the first row that has a reading.
     */
    public List candidates;
    /**
     * Fixed T9 syllable segments; their total length counts as input already consumed, and the
     * candidate rows are filtered to readings that match them.
     */
    public final ArrayList learnedLine;
    /**
     * The readings bar last built by updateCandidates; saveHistory stores it with each history id.
     */
    public List t9Readings;
    /**
     * History id to the row list published under it; emptied whenever the input state changes.
     */
    public final HashMap candidateHistory;
    /**
     * History id to a (segments copy, readings bar) pair, kept alongside candidateHistory.
     */
    public final HashMap candidateMeta;
    public volatile boolean learningEnabled;
    public volatile boolean predictEnabled;
    public volatile boolean useFullPreedit;
    /**
     * Named actions replayed in insertion order after each successful engine load; a LinkedHashMap
     * keeps that order.
     */
    public final LinkedHashMap deferredActions;
    public volatile C.a_2 unavailableCallback;
    public volatile C.a_2 readyCallback;
    /**
     * A single background thread that runs lexicon-query tasks, separate from the worker Handler.
     */
    public final ExecutorService backgroundExecutor;
    /**
     * Holds the newest (input, text, kind) lexicon query; each new set replaces the previous one.
     */
    public final AtomicReference pendingState;
    
    /**
     * Wires the shared translator, the engine factory and both Handlers, then posts the first
     * worker task.
     */
    public ZhInputMethod(final AssetManager assets, final File learningFile, final int candidateLimit, final EngineStatusCallback statsReporter) {
        super();
        final ForwardingTranslator sharedTranslator = AppServices.forwardingTranslator;
        final StateHolder stateHolder = new StateHolder();
        final TextFormatter textFormatter = new TextFormatter(18);
        this.assets = assets;
        this.learningFile = learningFile;
        this.textContext = sharedTranslator;
        this.stateHolder = stateHolder;
        this.candidateLimit = candidateLimit;
        this.statsReporter = statsReporter;
        this.engineFactory = textFormatter;
        this.listener = new TextFormatter(19);
        final HandlerThread backgroundThread = new HandlerThread("input-zh");
        // The thread has to be started before getLooper can hand back its looper for the worker
        // Handler.
        backgroundThread.start();
        this.workerHandler = new Handler(backgroundThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.status = new EngineStatus();
        this.version = new AtomicInteger();
        this.pendingInput = "";
        final EmptyList instance = EmptyList.INSTANCE;
        this.lastCandidates = instance;
        this.readingsMap = MapsKt.emptyMap();
        this.lastInput = "";
        this.lastPreedit = "";
        this.suggestedWords = instance;
        this.lastRepairInput = "";
        this.lastInputSnapshot = "";
        this.strokes = new ArrayList();
        this.composingTask = new DeferredTask(this, 5);
        this.candidates = instance;
        this.learnedLine = new ArrayList();
        this.t9Readings = instance;
        this.candidateHistory = new HashMap();
        this.candidateMeta = new HashMap();
        this.learningEnabled = true;
        this.predictEnabled = true;
        this.useFullPreedit = true;
        this.deferredActions = new LinkedHashMap();
        this.unavailableCallback = new LazyValue(17);
        this.readyCallback = new LazyValue(17);
        // Posted before any listener call can post work, so it runs ahead of every task queued
        // later on the worker thread.
        this.workerHandler.post(new DeferredTask(this, 6));
        this.backgroundExecutor = Executors.newSingleThreadExecutor();
        this.pendingState = new AtomicReference();
    }
    
    /**
     * Bit 2 of n2 discards n and uses the current epoch instead; updateCandidates passes 3, so its
     * 0 is always replaced by the epoch.
     */
    public static void refresh(final ZhInputMethod zhInputMethod, final int n, final int n2) {
        int a = n;
        if ((n2 & 0x2) != 0x0) {
            a = zhInputMethod.epoch;
        }
        zhInputMethod.postCandidateUpdate(false, a);
    }
    
    /**
     * Flag bits in n override arguments: 2 forces b to true, 4 forces b2 to false, and 8 replaces
     * array with a one-element array holding s. For example, selectCandidate passes 14, which sets
     * all three.
     */
    public static void predictInput(final ZhInputMethod zhInputMethod, final String s, final boolean b, final boolean b2, final String[] array, final int n) {
        boolean declared = b;
        if ((n & 0x2) != 0x0) {
            declared = true;
        }
        final boolean b3 = (n & 0x4) != 0x0 ? false : b2;
        String[] splitToChars = array;
        if ((n & 0x8) != 0x0) {
            splitToChars = new String[]{s};
        }
        // Cancels the queued composingTask and drops strokes and handwriting rows, so a later
        // updateCandidates takes the engine path rather than the handwriting path.
        zhInputMethod.workerHandler.removeCallbacks(zhInputMethod.composingTask);
        zhInputMethod.strokes.clear();
        zhInputMethod.storedCandidates = null;
        // The generation is captured before any state changes and travels with the posted
        // ResultTask.
        final int a = zhInputMethod.generation;
        final Libime dict = zhInputMethod.dict;
        if (dict == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        // Clearing the engine, the segments and the readings bar means the next updateCandidates
        // sees no input and falls back to lastCandidates.
        Libime.nativeClear(dict.nativePtr);
        zhInputMethod.learnedLine.clear();
        final EmptyList emptyList = EmptyList.INSTANCE;
        zhInputMethod.t9Readings = emptyList;
        List predictions;
        // Predictions are requested only when declared is true, prediction is enabled and s is
        // non-empty; an empty s yields an empty list even when forced.
        if (declared && zhInputMethod.predictEnabled && s.length() > 0) {
            final Libime dict2 = zhInputMethod.dict;
            if (dict2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            final int candidateLimit = zhInputMethod.candidateLimit;
            // The context passed to nativePredict is splitToChars, with up to candidateLimit
            // results.
            predictions = ArraysKt.toList(Libime.nativePredict(dict2.nativePtr, splitToChars, candidateLimit));
        }
        else {
            predictions = emptyList;
        }
        zhInputMethod.lastCandidates = predictions;
        final ArrayList rows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(predictions, 10));
        for (final String word : (List<String>) predictions) {
            // Prediction rows carry an empty reading, so the reading scans in buildCommitText and
            // buildPreedit pass over them.
            rows.add(new CandidateRow(0, 12, word, ""));
        }
        zhInputMethod.candidates = rows;
        // Resetting lastState makes the saveHistory call below clear both history maps.
        zhInputMethod.lastState = null;
        // The Result has an empty preedit and the predictions as candidates; the history id is
        // taken after the candidates have been replaced.
        final Result value = new Result("", zhInputMethod.lastCandidates, emptyList, zhInputMethod.saveHistory(), null, 0, false, null, null, 496);
        zhInputMethod.mainHandler.post(new ResultTask(zhInputMethod, s, a, value, b3));
    }
    
    /**
     * Bit 2 of n drops the supplier. isActive and hasNext pass 1 and keep theirs, while setEnabled
     * and pressKey pass 3 and send none. Either way, a VoiceStartTask with empty text is queued on
     * the worker.
     */
    public static void submitAction(final ZhInputMethod zhInputMethod, final C.a_2 supplier, final int n) {
        C.a_2 supplier2;
        if ((n & 0x2) != 0x0) {
            supplier2 = null;
        }
        else {
            supplier2 = supplier;
        }
        zhInputMethod.postToWorker(new VoiceStartTask(zhInputMethod, "", supplier2, 1));
    }
    
    /**
     * Rebuilds the candidate list from the engine's state and posts a single Result to the main
     * thread; while strokes are pending, it republishes the handwriting rows instead.
     */
    public final void updateCandidates() {
        if (!strokes.isEmpty()) {
            refresh(this, 0, 3);
            return;
        }
        final Libime dict = this.dict;
        if (dict == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final boolean hasInput = Libime.nativeInput(dict.nativePtr).length() > 0;
        if (!hasInput) {
            // With no input there is nothing for segments to fix, so any leftover segments are
            // discarded.
            learnedLine.clear();
        }
        // With fixed T9 segments, fetch every candidate and keep those matching the segments.
        final boolean bySegments = t9Mode && !learnedLine.isEmpty();
        // Outside segment mode the limit is the larger of pageSize and candidateLimit; for
        // example, 5 and 9 fetch 9 rows.
        final int limit = bySegments ? 100000 : Math.max(pageSize, candidateLimit);
        List words;
        if (!hasInput) {
            words = this.lastCandidates;
        }
        else {
            final Libime dict1 = this.dict;
            if (dict1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            words = ArraysKt.toList(Libime.nativeCandidates(dict1.nativePtr, limit));
        }
        final List empty = EmptyList.INSTANCE;
        List readings;
        if (hasInput) {
            final Libime dict2 = this.dict;
            if (dict2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            // Readings use the same limit, so the reading at position i belongs to word i; a
            // missing reading becomes "" when rows are built.
            readings = ArraysKt.toList(Libime.nativeCandidateReadings(dict2.nativePtr, limit));
        }
        else {
            readings = empty;
        }
        int[] lengths;
        if (hasInput && !bySegments) {
            final Libime dict3 = this.dict;
            if (dict3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            // Covered lengths are skipped in segment mode, leaving an empty array whose lookups
            // give 0 later on.
            lengths = Libime.nativeCandidateLengths(dict3.nativePtr, limit);
        }
        else {
            lengths = new int[0];
        }
        final ArrayList rows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(words, 10));
        List filtered = rows;
        final Iterator iterator = words.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            final String word = (String) iterator.next();
            Object reading = "";
            if (index >= 0 && index < readings.size()) {
                reading = readings.get(index);
            }
            // Each engine row keeps its position in the engine list as index; selectCandidate
            // hands this to nativeSelect and buildCommitText to nativeCandidateLengths.
            rows.add(new CandidateRow(index, 8, word, (String) reading));
            index++;
        }
        if (bySegments) {
            ArrayList matching = new ArrayList<>();
            for (final Object item : rows) {
                if (ReadingUtils.matchesSegments(((CandidateRow) item).reading, learnedLine)) {
                    matching.add(item);
                }
            }
            // Drop the last fixed segment until something matches.
            while (matching.isEmpty() && !learnedLine.isEmpty()) {
                final ArrayList segments = learnedLine;
                // This changes learnedLine itself, so the readings bar, buildPreedit and the
                // segments posted in the Result all see the shortened list. The loop ends once a
                // row matches or no segments remain.
                segments.remove(CollectionsKt.getLastIndex(segments));
                matching = new ArrayList<>();
                for (final Object item : rows) {
                    if (ReadingUtils.matchesSegments(((CandidateRow) item).reading, learnedLine)) {
                        matching.add(item);
                    }
                }
            }
            // Rows that survive the segment filter are reordered by CandidateComparator instead of
            // kept in engine order.
            filtered = CollectionsKt.sortedWith(matching, new CandidateComparator(2, this));
        }
        List readingList;
        if (t9Mode && hasInput) {
            if (learnedLine.isEmpty()) {
                final Libime dict4 = this.dict;
                if (dict4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                // With no segments fixed, the readings bar comes straight from the engine,
                // starting at offset 0.
                readingList = ArraysKt.toList(Libime.nativeT9Readings(dict4.nativePtr, 0));
            }
            else {
                final ArrayList rowReadings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filtered, 10));
                for (final Object item : filtered) {
                    rowReadings.add(((CandidateRow) item).reading);
                }
                final int segmentCount = learnedLine.size();
                final ArrayList nextSyllables = new ArrayList<>();
                for (final String rowReading : (ArrayList<String>) rowReadings) {
                    // Splitting each reading on apostrophes and taking the part at position
                    // segmentCount gives the syllable right after the fixed ones: with one
                    // segment, "ni'hao'ma" yields "hao". Readings that are too short or have an
                    // empty part there are skipped.
                    String syllable = (String) CollectionsKt.getOrNull(StringsKt.split(rowReading, new char[]{'\''}, false, 0), segmentCount);
                    if (syllable == null || syllable.length() <= 0) {
                        syllable = null;
                    }
                    if (syllable != null) {
                        nextSyllables.add(syllable);
                    }
                }
                final Collection distinct = CollectionsKt.distinct(nextSyllables);
                final Libime dict5 = this.dict;
                if (dict5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                int consumed = 0;
                for (final String segment : (ArrayList<String>) learnedLine) {
                    consumed += segment.length();
                }
                // consumed is the total length of the fixed segments; for example, "ni" and "hao"
                // give 5, so the engine lists readings for the input that follows.
                final String[] more = Libime.nativeT9Readings(dict5.nativePtr, consumed);
                final ArrayList combined = new ArrayList<>(distinct.size() + more.length);
                combined.addAll(distinct);
                combined.addAll(ArraysKt.asList(more));
                // Syllables taken from the filtered rows come first, then the engine's list, with
                // repeats removed in first-seen order.
                readingList = CollectionsKt.distinct(combined);
            }
        }
        else {
            readingList = empty;
        }
        t9Readings = readingList;
        final HashSet seen = new HashSet<>();
        final ArrayList unique = new ArrayList<>();
        List shown = unique;
        for (final Object item : filtered) {
            // HashSet.add returns false for a text already seen, so of two rows with the same
            // text, only the earlier one survives.
            if (seen.add(((CandidateRow) item).text)) {
                unique.add(item);
            }
        }
        if (!learnedLine.isEmpty()) {
            // With segments fixed, the large fetch is cut back to one page of rows.
            shown = CollectionsKt.take(shown, Math.max(pageSize, candidateLimit));
        }
        boolean noneSelected;
        if (hasInput) {
            final Libime dict6 = this.dict;
            if (dict6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            // noneSelected means there is input and none of it has been confirmed yet; stray
            // letters, word suggestions, the pinned word and coversInput all require it.
            noneSelected = Libime.nativeSelectedLength(dict6.nativePtr) == 0;
        }
        else {
            noneSelected = false;
        }
        Iterable extraWords;
        if (noneSelected) {
            final String previousInput = lastPreedit;
            final Libime dict7 = this.dict;
            if (dict7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            // Each extra word is a (word, reading) pair. It is skipped if the engine already
            // listed the word or its reading does not match the segments, and at most 3 are kept.
            if (Intrinsics.areEqual(previousInput, Libime.nativeInput(dict7.nativePtr))) {
                final ArrayList matches = new ArrayList<>();
                for (final Object item : suggestedWords) {
                    final Pair pair = (Pair) item;
                    if (!words.contains(pair.getFirst())) {
                        if (ReadingUtils.matchesSegments((String) pair.getSecond(), learnedLine)) {
                            matches.add(item);
                        }
                    }
                }
                extraWords = CollectionsKt.take(matches, 3);
            }
            else {
                extraWords = empty;
            }
        }
        else {
            extraWords = empty;
        }
        final Libime dict8 = this.dict;
        if (dict8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String rawInput = Libime.nativeInput(dict8.nativePtr);
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < rawInput.length(); i++) {
            final char charAt = rawInput.charAt(i);
            if (charAt != '\'') {
                builder.append(charAt);
            }
        }
        // The raw input without apostrophes, so "xi'an" becomes "xian"; it is kept only when
        // nothing is selected and nativeStrayLetters reports true.
        String strayInput = builder.toString();
        if (noneSelected) {
            final Libime dict9 = this.dict;
            if (dict9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            if (!Libime.nativeStrayLetters(dict9.nativePtr)) {
                strayInput = null;
            }
        }
        else {
            strayInput = null;
        }
        if (strayInput != null) {
            final ArrayList kept = new ArrayList<>();
            // Rows spelling exactly the stray letters are removed here because the letters come
            // back as their own row after the first three rows.
            for (final Object item : shown) {
                if (!Intrinsics.areEqual(((CandidateRow) item).text, strayInput)) {
                    kept.add(item);
                }
            }
            shown = kept;
        }
        // Offer a plain word when the letters typed spell one.
        final PredictiveInputEngine predictor = dictionary;
        WordSuggestion suggestion;
        // suggestion stays null unless a predictive dictionary is present, nothing is selected, T9
        // is off and stageLevel is 0.
        computeSuggestion: {
            if (predictor == null) {
                suggestion = null;
            }
            else if (noneSelected && !t9Mode && stageLevel == 0) {
                final Libime dict10 = this.dict;
                if (dict10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                final String typed = Libime.nativeInput(dict10.nativePtr);
                final StringBuilder typedBuilder = new StringBuilder();
                for (int i = 0; i < typed.length(); i++) {
                    final char charAt = typed.charAt(i);
                    if (charAt != '\'') {
                        typedBuilder.append(charAt);
                    }
                }
                final String letters = typedBuilder.toString();
                final WordIndex wordIndex = predictor.lexiconCache;
                List matches;
                if (wordIndex == null) {
                    matches = empty;
                }
                else {
                    final String lower = letters.toLowerCase(Locale.ROOT);
                    // The exact lowercase spelling comes first when the index has a score for it,
                    // then the index's scored candidates; only two are kept, each passed through
                    // capitalizePronounI.
                    final List exact = (Integer) wordIndex.scores.get(lower) != null ? WordListKt.listOfOne(lower) : empty;
                    final Iterable scored = wordIndex.getCandidates(lower, 2);
                    final ArrayList scoredWords = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(scored, 10));
                    for (final WordScore score : (Iterable<WordScore>) scored) {
                        scoredWords.add(score.word);
                    }
                    final Iterable top = CollectionsKt.take(CollectionsKt.plus(exact, scoredWords), 2);
                    final ArrayList display = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(top, 10));
                    matches = display;
                    for (final String word : (Iterable<String>) top) {
                        display.add(PredictiveInputEngine.capitalizePronounI(word));
                    }
                }
                String best = (String) CollectionsKt.firstOrNull(matches);
                // best survives only when at least 4 letters were typed and the top match equals
                // them ignoring case: "hello" can suggest "hello", but "he" never suggests
                // anything.
                if (best == null || letters.length() < 4 || !best.equalsIgnoreCase(letters)) {
                    best = null;
                }
                final Libime dict11 = this.dict;
                if (dict11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                // With stray letters, a best word that is not excluded becomes the suggestion,
                // with the remaining match as its alternative; otherwise all matches become
                // alternatives only.
                if (Libime.nativeStrayLetters(dict11.nativePtr)) {
                    bestBlock: {
                        if (best != null) {
                            final WordIndex index1 = predictor.lexiconCache;
                            boolean blocked;
                            if (index1 != null) {
                                final String lowerBest = best.toLowerCase(Locale.ROOT);
                                blocked = index1.excludedWords.contains(lowerBest);
                            }
                            else {
                                blocked = false;
                            }
                            if (!blocked) {
                                suggestion = new WordSuggestion(best, CollectionsKt.drop(matches, 1));
                                break bestBlock;
                            }
                        }
                        suggestion = new WordSuggestion(null, matches);
                    }
                }
                else if (best != null) {
                    final WordIndex index1 = predictor.lexiconCache;
                    boolean frequent;
                    if (index1 != null) {
                        final String lowerBest = best.toLowerCase(Locale.ROOT);
                        if (!index1.excludedWords.contains(lowerBest)) {
                            final Number count = (Integer) index1.scores.get(lowerBest);
                            // A best word counts as frequent only when it is not excluded and its
                            // score is at least topScore; a missing index or score makes it not
                            // frequent.
                            frequent = count != null && count.intValue() >= index1.topScore;
                        }
                        else {
                            frequent = false;
                        }
                    }
                    else {
                        frequent = false;
                    }
                    if (frequent) {
                        final Libime dict12 = this.dict;
                        if (dict12 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                            throw null;
                        }
                        final String typedAgain = Libime.nativeInput(dict12.nativePtr);
                        final StringBuilder lettersBuilder = new StringBuilder();
                        for (int i = 0; i < typedAgain.length(); i++) {
                            final char charAt = typedAgain.charAt(i);
                            if (charAt != '\'') {
                                lettersBuilder.append(charAt);
                            }
                        }
                        final String plainLetters = lettersBuilder.toString();
                        final Libime dict13 = this.dict;
                        if (dict13 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                            throw null;
                        }
                        final int[] candidateLengths = Libime.nativeCandidateLengths(dict13.nativePtr, 10);
                        final Libime dict14 = this.dict;
                        if (dict14 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                            throw null;
                        }
                        final String[] candidateReadings = Libime.nativeCandidateReadings(dict14.nativePtr, 10);
                        final Libime dict15 = this.dict;
                        if (dict15 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                            throw null;
                        }
                        // Lengths, readings and pinned flags cover only the first 10 candidates,
                        // so the scan below looks at no more than 10 rows.
                        final boolean[] pinned = Libime.nativeCandidatePinned(dict15.nativePtr, 10);
                        // Find the first candidate covering the whole input that is pinned or spelled by the letters.
                        final Iterator indices = new IntProgression(0, candidateReadings.length - 1, 1).iterator();
                        Object found;
                        boolean matched;
                        do {
                            final IntProgressionIterator progression = (IntProgressionIterator) indices;
                            if (!progression.hasNext()) {
                                found = null;
                                break;
                            }
                            found = progression.next();
                            final int candidate = ((Number) found).intValue();
                            // A candidate can qualify only if its covered length reaches the full
                            // input length; a pinned one then qualifies at once, and any other
                            // must have a reading the typed letters can spell.
                            final int length = candidate >= 0 && candidate < candidateLengths.length ? candidateLengths[candidate] : 0;
                            final Libime dict16 = this.dict;
                            if (dict16 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("libime");
                                throw null;
                            }
                            if (length >= Libime.nativeInput(dict16.nativePtr).length()) {
                                if (candidate >= 0 && candidate < pinned.length ? pinned[candidate] : false) {
                                    matched = true;
                                    continue;
                                }
                                final String candidateReading = candidateReadings[candidate];
                                Map table = spellingTable;
                                if (table == null) {
                                    final Libime dict17 = this.dict;
                                    if (dict17 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("libime");
                                        throw null;
                                    }
                                    // The engine returns a flat array that is read as (syllable,
                                    // spelling) pairs. chunked(2) splits it, spellings are grouped
                                    // per syllable as sets, and the wrapped map is cached in
                                    // spellingTable so this runs once.
                                    final ArrayList chunks = (ArrayList) CollectionsKt.chunked(ArraysKt.toList(Libime.nativeSpellingTable(dict17.nativePtr)), 2);
                                    final LinkedHashMap grouped = new LinkedHashMap<>();
                                    for (final List chunk : (ArrayList<List>) chunks) {
                                        final String syllable = (String) chunk.get(0);
                                        Object spellings = grouped.get(syllable);
                                        if (spellings == null) {
                                            final ArrayList created = new ArrayList<>();
                                            grouped.put(syllable, created);
                                            spellings = created;
                                        }
                                        ((List) spellings).add((String) chunk.get(1));
                                    }
                                    final LinkedHashMap sets = new LinkedHashMap<>(MapsKt.mapCapacity(grouped.size()));
                                    for (final Map.Entry entry : (Set<Map.Entry>) grouped.entrySet()) {
                                        sets.put(entry.getKey(), CollectionsKt.toSet((Iterable) entry.getValue()));
                                    }
                                    table = WordListKt.wrapMap(sets, new TextFormatter(20));
                                    spellingTable = table;
                                }
                                boolean spelled;
                                if (candidateReading.length() == 0 || plainLetters.length() == 0) {
                                    spelled = false;
                                }
                                else {
                                    final Iterable syllables = StringsKt.split(candidateReading, new char[]{'\''}, false, 0);
                                    final ArrayList options = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(syllables, 10));
                                    for (final String syllable : (Iterable<String>) syllables) {
                                        final Set spellings = (Set) MapsKt.getValue(table, syllable);
                                        // Each syllable of the candidate's reading contributes its
                                        // spelling set plus the syllable itself, and canSegment
                                        // decides whether plainLetters fit these per-syllable
                                        // choices in order.
                                        final AbstractCollection choices = new LinkedHashSet<>(MapsKt.mapCapacity(spellings.size() + 1));
                                        choices.addAll(spellings);
                                        choices.add(syllable);
                                        options.add(choices);
                                    }
                                    spelled = WordListKt.canSegment(plainLetters, options, new HashMap<>(), 0, 0);
                                }
                                if (spelled) {
                                    matched = true;
                                    continue;
                                }
                            }
                            matched = false;
                        } while (!matched);
                        // found is null when none of the scanned candidates qualified.
                        final Integer foundIndex = (Integer) found;
                        boolean preferWord;
                        // No qualifying candidate sets preferWord to true, and a pinned one sets
                        // it to false. An unpinned one sets it to true only if, after its first
                        // (kind, score) pair, some pair has kind 1 and score at or below -3.3; for
                        // example, (0,-1) then (1,-4) prefers the word.
                        checkWord: {
                            if (foundIndex != null) {
                                final int candidate = foundIndex;
                                checkScores: {
                                    if ((candidate >= 0 && candidate < pinned.length) ? !pinned[candidate] : true) {
                                        final Libime dict18 = this.dict;
                                        if (dict18 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                                            throw null;
                                        }
                                        final float[] scores = Libime.nativeCandidateWords(dict18.nativePtr, candidate);
                                        // The floats are read as consecutive (kind, score) pairs,
                                        // so six floats give three pairs and a trailing odd float
                                        // is ignored.
                                        final int count = scores.length / 2;
                                        final ArrayList pairs = new ArrayList<>(count);
                                        for (int k = 0; k < count; k++) {
                                            final int at = k * 2;
                                            final Integer kind = (int) scores[at];
                                            final Float score = scores[at + 1];
                                            pairs.add(new Pair(kind, score));
                                        }
                                        final List tail = CollectionsKt.drop(pairs, 1);
                                        if (!tail.isEmpty()) {
                                            final Iterator scoreIterator = tail.iterator();
                                            int kind;
                                            float score;
                                            do {
                                                if (!scoreIterator.hasNext()) {
                                                    break checkScores;
                                                }
                                                final Pair pair = (Pair) scoreIterator.next();
                                                kind = ((Number) pair.getFirst()).intValue();
                                                score = ((Number) pair.getSecond()).floatValue();
                                            } while (!(kind == 1 && score <= -3.3F));
                                            suggestion = null;
                                            preferWord = true;
                                            break checkWord;
                                        }
                                    }
                                }
                                suggestion = null;
                                preferWord = false;
                            }
                            else {
                                suggestion = null;
                                preferWord = true;
                            }
                        }
                        // A preferred word becomes the only suggestion, with no alternatives, and
                        // computeSuggestion ends before the full-syllables check.
                        if (preferWord) {
                            suggestion = new WordSuggestion(best, empty);
                            break computeSuggestion;
                        }
                    }
                    else {
                        suggestion = null;
                    }
                    final Libime dict19 = this.dict;
                    if (dict19 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libime");
                        throw null;
                    }
                    // A best word that was not preferred is still offered as an alternative when
                    // nativeFullSyllables reports false; otherwise suggestion stays null.
                    if (!Libime.nativeFullSyllables(dict19.nativePtr)) {
                        suggestion = new WordSuggestion(null, WordListKt.listOfOne(best));
                    }
                }
                else {
                    suggestion = null;
                }
            }
            else {
                suggestion = null;
            }
        }
        final String suggestedWord = suggestion != null ? (String) suggestion.word : null;
        final List wordList = suggestedWord != null ? WordListKt.listOfOne(suggestedWord) : empty;
        final List alternatives = suggestion != null ? (List) suggestion.alternatives : null;
        // offered holds the suggested word and its alternatives, so the stray row is dropped when
        // it repeats one of them, ignoring case.
        final ArrayList offered = (ArrayList) CollectionsKt.plus(wordList, alternatives == null ? empty : alternatives);
        if (strayInput != null) {
            boolean alreadyOffered = false;
            for (final Object item : offered) {
                final String word = (String) item;
                if (word != null && word.equalsIgnoreCase(strayInput)) {
                    alreadyOffered = true;
                    break;
                }
            }
            if (alreadyOffered) {
                strayInput = null;
            }
        }
        String pinnedWord = pendingWord;
        if (pinnedWord != null) {
            boolean applies;
            if (noneSelected) {
                final String pinnedFor = lastInputSnapshot;
                final Libime dict20 = this.dict;
                if (dict20 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                // The pinned word applies only with nothing selected, no segments and
                // lastInputSnapshot equal to the current input.
                applies = Intrinsics.areEqual(pinnedFor, Libime.nativeInput(dict20.nativePtr)) && learnedLine.isEmpty();
            }
            else {
                applies = false;
            }
            if (!applies) {
                pinnedWord = null;
            }
        }
        else {
            pinnedWord = null;
        }
        // Move the pinned word to the front, or add it there.
        if (pinnedWord != null) {
            final CandidateRow first = (CandidateRow) CollectionsKt.firstOrNull(shown);
            if (!Intrinsics.areEqual(first != null ? first.text : null, pinnedWord)) {
                final Iterator shownIterator = shown.iterator();
                int at = 0;
                while (true) {
                    if (!shownIterator.hasNext()) {
                        at = -1;
                        break;
                    }
                    if (Intrinsics.areEqual(((CandidateRow) shownIterator.next()).text, pinnedWord)) {
                        break;
                    }
                    at++;
                }
                // at is the pinned word's position in shown. Found further down, the word is moved
                // to the front; absent (-1), a new row is placed in front. Position 0 cannot occur
                // because the first row was already compared.
                if (at > 0) {
                    final List moved = WordListKt.listOfOne(shown.get(at));
                    final ArrayList rest = new ArrayList<>();
                    int position = 0;
                    for (final Object item : shown) {
                        if (position != at) {
                            rest.add(item);
                        }
                        position++;
                    }
                    shown = CollectionsKt.plus(moved, rest);
                }
                else {
                    shown = CollectionsKt.plus(WordListKt.listOfOne(new CandidateRow(0, 12, pinnedWord, "")), shown);
                }
            }
        }
        // Up to three engine rows stay ahead of the inserted stray, alternative and extra rows.
        final int headCount = Math.min(3, shown.size());
        Iterable strayWords;
        if (strayInput != null) {
            strayWords = WordListKt.listOfOne(strayInput);
        }
        else {
            strayWords = empty;
        }
        final ArrayList strayRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(strayWords, 10));
        for (final String word : (Iterable<String>) strayWords) {
            strayRows.add(new CandidateRow(0, 12, word, ""));
        }
        Iterable alternativeWords = suggestion != null ? (List) suggestion.alternatives : null;
        if (alternativeWords == null) {
            alternativeWords = empty;
        }
        final ArrayList alternativeRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(alternativeWords, 10));
        for (final String word : (Iterable<String>) alternativeWords) {
            alternativeRows.add(new CandidateRow(0, 12, word, ""));
        }
        final ArrayList extra = new ArrayList<>();
        for (final Object item : extraWords) {
            // Extra words equal to the pinned word are dropped so the word is not listed twice.
            if (!Intrinsics.areEqual(((Pair) item).getFirst(), pinnedWord)) {
                extra.add(item);
            }
        }
        final ArrayList extraRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(extra, 10));
        for (final Pair pair : (ArrayList<Pair>) extra) {
            extraRows.add(new CandidateRow(0, 4, (String) pair.getFirst(), (String) pair.getSecond()));
        }
        // The final order is the head rows, the stray row, the alternative rows, the extra rows,
        // then the rest of shown; shown rows A to E with stray S give A B C S D E.
        ArrayList all = (ArrayList) CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.take(shown, headCount), strayRows), alternativeRows), extraRows), CollectionsKt.drop(shown, headCount));
        if (suggestion != null) {
            final String word = (String) suggestion.word;
            if (word != null) {
                // The suggested word itself, when there is one, goes ahead of every other row.
                all = (ArrayList) CollectionsKt.plus(WordListKt.listOfOne(new CandidateRow(0, 12, word, "")), all);
            }
        }
        candidates = all;
        final CandidateRow top = (CandidateRow) CollectionsKt.firstOrNull(all);
        boolean coversInput;
        if (noneSelected && top != null && learnedLine.isEmpty()) {
            final int topIndex = top.index;
            if (topIndex >= 0) {
                // coversInput is true when the top row's covered length equals the input length,
                // such as 5 for "nihao"; a top row with a negative index counts as covering. It
                // also needs nothing selected and no segments.
                final int length = (topIndex >= 0 && topIndex < lengths.length) ? lengths[topIndex] : 0;
                final Libime dict21 = this.dict;
                if (dict21 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                coversInput = length == Libime.nativeInput(dict21.nativePtr).length();
            }
            else {
                coversInput = true;
            }
        }
        else {
            coversInput = false;
        }
        if (hasInput) {
            final LexiconQuery checker = spellingChecker;
            if (checker != null) {
                final Libime dict22 = this.dict;
                if (dict22 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                final String current = Libime.nativeInput(dict22.nativePtr);
                // A query is considered only when the input differs from lastInput, so repeated
                // rebuilds for the same input produce at most one query.
                if (!Intrinsics.areEqual(current, lastInput)) {
                    lastInput = current;
                    final Libime dict23 = this.dict;
                    if (dict23 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libime");
                        throw null;
                    }
                    final String preedit = Libime.nativePreedit(dict23.nativePtr);
                    int position = 0;
                    Pair query;
                    // Work out the lexicon query (text, kind) for the current input, if any.
                    findQuery: while (true) {
                        noQuery: {
                            if (position < preedit.length()) {
                                // Preedit characters below U+3400 are skipped; any character at or
                                // above it ends the search with no query.
                                if (preedit.charAt(position) < '\u3400') {
                                    position++;
                                    continue;
                                }
                            }
                            else if (t9Mode) {
                                final Libime dict24 = this.dict;
                                if (dict24 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                                    throw null;
                                }
                                String digits = Libime.nativeInput(dict24.nativePtr);
                                digitsCheck: {
                                    notDigits: {
                                        if (digits.length() >= 2) {
                                            for (int i = 0; i < digits.length(); i++) {
                                                final char charAt = digits.charAt(i);
                                                // A T9 query needs at least two characters, all
                                                // digits 2 to 9 (':' follows '9'). "64" gives ("64",
                                                // ""), while "1" or "60" give no query.
                                                if ('2' > charAt || charAt >= ':') {
                                                    break notDigits;
                                                }
                                            }
                                            break digitsCheck;
                                        }
                                    }
                                    digits = null;
                                }
                                if (digits != null) {
                                    query = new Pair(digits, "");
                                    break;
                                }
                            }
                            else if (stageLevel != 0) {
                                final Libime dict25 = this.dict;
                                if (dict25 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                                    throw null;
                                }
                                final String[] firstReadings = Libime.nativeCandidateReadings(dict25.nativePtr, 1);
                                String firstReading;
                                if (firstReadings.length == 0) {
                                    firstReading = null;
                                }
                                else {
                                    firstReading = firstReadings[0];
                                }
                                if (firstReading != null) {
                                    final StringBuilder pinyinBuilder = new StringBuilder();
                                    for (int i = 0; i < firstReading.length(); i++) {
                                        final char charAt = firstReading.charAt(i);
                                        // Only lowercase a to z ('{' follows 'z') are kept from
                                        // the first candidate's reading, and fewer than two
                                        // letters means no query.
                                        if ('a' <= charAt && charAt < '{') {
                                            pinyinBuilder.append(charAt);
                                        }
                                    }
                                    String pinyin = pinyinBuilder.toString();
                                    if (pinyin.length() < 2) {
                                        pinyin = null;
                                    }
                                    if (pinyin != null) {
                                        query = new Pair(pinyin, "pinyin");
                                        break;
                                    }
                                }
                            }
                            else {
                                final Iterable parts = StringsKt.split(preedit, new char[]{' ', '\''}, false, 0);
                                final ArrayList syllables = new ArrayList<>();
                                for (final Object part : parts) {
                                    if (((String) part).length() > 0) {
                                        syllables.add(part);
                                    }
                                }
                                // Syllables come from splitting the preedit on spaces and
                                // apostrophes, keeping non-empty parts. Their joined length must
                                // be at least 2, and every syllable must be lowercase letters
                                // only.
                                if (CollectionsKt.joinToString(syllables, "", "", "", -1, "...", null).length() >= 2) {
                                    if (!syllables.isEmpty()) {
                                        for (final String syllable : (ArrayList<String>) syllables) {
                                            for (int i = 0; i < syllable.length(); i++) {
                                                final char charAt = syllable.charAt(i);
                                                if ('a' > charAt || charAt >= '{') {
                                                    break noQuery;
                                                }
                                            }
                                        }
                                    }
                                    if (!syllables.isEmpty()) {
                                        for (final String syllable : (ArrayList<String>) syllables) {
                                            final int length = syllable.length();
                                            final Set singles = ignoredSingleLetters;
                                            // Lone letters outside ignoredSingleLetters are
                                            // skipped. The first other syllable gives a "pinyin"
                                            // query only if no such lone letter appears anywhere.
                                            // So "ni hao" gives ("nihao", "pinyin"), "n h" gives
                                            // ("nh", "initials"), and "ni h" gives none.
                                            if (length == 1 && !singles.contains(syllable)) {
                                                continue;
                                            }
                                            allFull: {
                                                if (!syllables.isEmpty()) {
                                                    final Iterator syllableIterator = syllables.iterator();
                                                    String other;
                                                    do {
                                                        if (!syllableIterator.hasNext()) {
                                                            break allFull;
                                                        }
                                                        other = (String) syllableIterator.next();
                                                    } while (other.length() > 1 || singles.contains(other));
                                                    break noQuery;
                                                }
                                            }
                                            final String joined = CollectionsKt.joinToString(syllables, "", "", "", -1, "...", null);
                                            query = new Pair(joined, "pinyin");
                                            break findQuery;
                                        }
                                    }
                                    final String joined = CollectionsKt.joinToString(syllables, "", "", "", -1, "...", null);
                                    // Reached only when every syllable is a lone letter outside
                                    // ignoredSingleLetters.
                                    query = new Pair(joined, "initials");
                                    break;
                                }
                            }
                        }
                        query = null;
                        break;
                    }
                    if (query != null) {
                        final String text = (String) query.getFirst();
                        final String kind = (String) query.getSecond();
                        // The newest triple is stored before the task is queued on the single
                        // background thread, replacing any earlier one.
                        pendingState.set(new Triple(current, text, kind));
                        backgroundExecutor.execute(new ShellTask(this, checker, 18));
                    }
                }
            }
            final Libime dict26 = this.dict;
            if (dict26 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            final String current = Libime.nativeInput(dict26.nativePtr);
            // Repair variants are requested once per distinct input, and a RepairTask reaches the
            // worker only when the engine returns at least one variant.
            if (!Intrinsics.areEqual(current, lastRepairInput)) {
                lastRepairInput = current;
                final Libime dict27 = this.dict;
                if (dict27 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                final String[] variants = Libime.nativeRepairVariants(dict27.nativePtr);
                if (variants.length != 0) {
                    postToWorker(new RepairTask(this, current, 0, variants));
                }
            }
        }
        // T9 with useFullPreedit shows the text from buildPreedit; otherwise the engine's own
        // preedit is shown.
        final boolean t9Display = t9Mode && useFullPreedit;
        String display;
        if (t9Display) {
            display = buildPreedit();
        }
        else {
            final Libime dict28 = this.dict;
            if (dict28 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            display = Libime.nativePreedit(dict28.nativePtr);
        }
        final Iterable shownRows = candidates;
        final ArrayList texts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(shownRows, 10));
        for (final CandidateRow row : (Iterable<CandidateRow>) shownRows) {
            texts.add(row.text);
        }
        final List readingsOut = t9Readings;
        // saveHistory runs after candidates and t9Readings have been replaced, so the id refers to
        // exactly what this Result shows.
        final int history = saveHistory();
        List shownReadings = empty;
        if (hasInput) {
            final Iterable rowsForReadings = candidates;
            final ArrayList collected = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rowsForReadings, 10));
            shownReadings = collected;
            for (final CandidateRow row : (Iterable<CandidateRow>) rowsForReadings) {
                collected.add(row.reading);
            }
        }
        int cursor;
        if (!hasInput) {
            cursor = -1;
        }
        else if (t9Display) {
            final Libime dict29 = this.dict;
            if (dict29 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            final String input = Libime.nativeInput(dict29.nativePtr);
            final Libime dict30 = this.dict;
            if (dict30 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            final int nativeSelectedLength = Libime.nativeSelectedLength(dict30.nativePtr);
            final Libime dict31 = this.dict;
            if (dict31 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            final String selectedText = Libime.nativeSelectedText(dict31.nativePtr);
            final Libime dict32 = this.dict;
            if (dict32 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            final int nativeCursor = Libime.nativeCursor(dict32.nativePtr);
            final int[] offsets = WordListKt.computeEditDistances(input, nativeSelectedLength, selectedText, display);
            // The cursor past the selected part indexes the offsets from computeEditDistances,
            // clamped into the array. For example, cursor 4 with 1 selected reads offsets[3], and
            // without input the cursor is -1.
            cursor = offsets[UpdateHelper.clampInt(nativeCursor - nativeSelectedLength, 0, offsets.length - 1)];
        }
        else {
            final Libime dict33 = this.dict;
            if (dict33 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            cursor = Libime.nativePreeditCursor(dict33.nativePtr);
        }
        // The Result gets a copy of the segments, so later edits to learnedLine leave a posted
        // result unchanged.
        final List segments = CollectionsKt.toList(learnedLine);
        final Result value = new Result(display, texts, readingsOut, history, shownReadings, cursor, coversInput, segments, null, 256);
        mainHandler.post(new ShellTask(this, value, 17));
    }
    
    /**
     * Publishes the handwriting rows from recognizeStrokes, or none, as the current candidates;
     * the first row's text becomes the preedit. b forces the show flag even when no strokes
     * remain, and the posted task carries both n and the current generation.
     */
    public final void postCandidateUpdate(final boolean b, final int n) {
        Object storedCandidates = this.storedCandidates;
        final EmptyList empty = EmptyList.INSTANCE;
        if (storedCandidates == null) {
            storedCandidates = empty;
        }
        this.candidates = (List) storedCandidates;
        final boolean show = !this.strokes.isEmpty() || b;
        final int generation = this.generation;
        final CandidateRow candidateRow = (CandidateRow) CollectionsKt.firstOrNull((List) storedCandidates);
        String text;
        if (candidateRow != null) {
            text = candidateRow.text;
        }
        else {
            text = null;
        }
        if (text == null) {
            text = "";
        }
        final ArrayList list2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) storedCandidates, 10));
        final Iterator iterator = ((Iterable) storedCandidates).iterator();
        while (iterator.hasNext()) {
            list2.add(((CandidateRow) iterator.next()).text);
        }
        final int saveHistory = this.saveHistory();
        final ArrayList list3 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) storedCandidates, 10));
        final Iterator iterator2 = ((Iterable) storedCandidates).iterator();
        while (iterator2.hasNext()) {
            list3.add(((CandidateRow) iterator2.next()).reading);
        }
        final List strokeList = CollectionsKt.toList(this.strokes);
        // Handwriting results always carry an empty readings bar, plus a copy of the strokes.
        final Result value = new Result(text, list2, empty, saveHistory, list3, 0, false, null, strokeList, 224);
        this.mainHandler.post(new CallbackTask(n, this, generation, show, value));
    }
    
    /**
     * Recognizes the pending strokes with the handwriting model and stores the resulting rows,
     * each with a looked-up reading, in storedCandidates for postCandidateUpdate to publish.
     */
    public final void recognizeStrokes() {
        final InputSettings handwritingRecognizer = this.handwritingRecognizer;
        Object store;
        if (handwritingRecognizer != null && !this.strokes.isEmpty()) {
            final ModelLoader loader = handwritingRecognizer.loader;
            final Iterable strokeList = CollectionsKt.toList(this.strokes);
            final int count = handwritingRecognizer.candidateCount;
            final ArrayList flattened = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(strokeList, 10));
            for (final Stroke stroke : (Iterable<Stroke>) strokeList) {
                final int size = stroke.points.size() * 2;
                final float[] array = new float[size];
                for (int i = 0; i < size; ++i) {
                    final Touch touch = (Touch) stroke.points.get(i / 2);
                    // Each stroke is flattened to alternating x and y, so three points give
                    // x0,y0,x1,y1,x2,y2.
                    array[i] = i % 2 == 0 ? touch.x : touch.y;
                }
                flattened.add(array);
            }
            final ArrayList usable = new ArrayList<>();
            for (final Object next : flattened) {
                // A stroke with no points flattens to an empty array and is left out.
                if (((float[]) next).length >= 2) {
                    usable.add(next);
                }
            }
            Iterable words;
            if (!usable.isEmpty() && count > 0) {
                // Loading and running the model happen under the loader's lock, so recognitions
                // that synchronize on the same loader do not overlap.
                synchronized (loader) {
                    final WordFile loadModel = loader.loadModel();
                    if (loadModel == null) {
                        words = EmptyList.INSTANCE;
                    }
                    else {
                        Object output;
                        try {
                            final Pair input = UpdateHelper.renderPitchImage(usable);
                            final float[] points = (float[]) input.getFirst();
                            final int pointCount = ((Number) input.getSecond()).intValue();
                            output = Native.run(loadModel.timestamp, points, 48, pointCount);
                        }
                        catch (Throwable e) {
                            // Any throw from rendering or the native run becomes a Failure, which
                            // is logged and yields no words.
                            output = new Failure(e);
                        }
                        final Throwable exceptionOrNull = p.d_2.a(output);
                        if (exceptionOrNull != null) {
                            Log.e("Handwriting", "recognize failed", exceptionOrNull);
                        }
                        final float[] scores = (float[]) (output instanceof Failure ? null : output);
                        if (scores == null) {
                            words = EmptyList.INSTANCE;
                        }
                        else {
                            final int size = loadModel.words.size();
                            // The scores must be a non-empty multiple of the class count and are
                            // read as frames of that size: 300 numbers with 100 classes are 3
                            // frames, while 250 are rejected and logged.
                            if (scores.length == 0 || scores.length % size != 0) {
                                Log.e("Handwriting", "model gave " + scores.length + " numbers, not a multiple of " + size + " classes");
                                words = EmptyList.INSTANCE;
                            }
                            else {
                                final ArrayList segments = UpdateHelper.findPeakFrames(scores, size);
                                ArrayList decoded;
                                float[] bounds;
                                // Wide writing with several segments is read as a phrase.
                                if (segments.size() >= 2 && (bounds = UpdateHelper.computeBounds(usable))[2] / Math.max(bounds[3], 1.0F) >= 1.5F) {
                                    final Iterable paths = UpdateHelper.rankAlternatives(scores, size, segments, count, loadModel.singleHan);
                                    decoded = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(paths, 10));
                                    for (final int[] path : (Iterable<int[]>) paths) {
                                        // Each ranked path of class indices is joined into one
                                        // string through ActionHandler over the loaded model.
                                        decoded.add(ArraysKt.joinToString(path, "", "", "", -1, "...", new ActionHandler(0, loadModel)));
                                    }
                                }
                                else {
                                    // On the single-class path, the top count class indices map
                                    // straight to entries of loadModel.words.
                                    final int[] top = UpdateHelper.topKIndices(scores, size, count, loadModel.singleHan);
                                    decoded = new ArrayList<>(top.length);
                                    for (final int cls : top) {
                                        decoded.add((String) loadModel.words.get(cls));
                                    }
                                }
                                words = decoded;
                            }
                        }
                    }
                }
            }
            else {
                words = EmptyList.INSTANCE;
            }
            final ArrayList rows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(words, 10));
            store = rows;
            for (final String s : (Iterable<String>) words) {
                final ModelLoader readingLoader = handwritingRecognizer.loader;
                // Readings come from readings.tsv in the model directory. The finder is cached in
                // loadResult together with that directory and rebuilt only when the directory
                // changes; a missing file caches null and leaves readings empty.
                final File file = (File) readingLoader.modelDirProvider.get();
                String reading = "";
                Object value = reading;
                if (file != null) {
                    Pair loadResult = readingLoader.loadResult;
                    cache: {
                        if (loadResult != null) {
                            if (!Intrinsics.areEqual(loadResult.getFirst(), file)) {
                                loadResult = null;
                            }
                            if (loadResult != null) {
                                break cache;
                            }
                        }
                        File readingsFile = new File(file, "readings.tsv");
                        if (!readingsFile.isFile()) {
                            readingsFile = null;
                        }
                        final SortedLineFinder created = readingsFile != null ? new SortedLineFinder(readingsFile) : null;
                        loadResult = new Pair(file, created);
                        readingLoader.loadResult = loadResult;
                    }
                    final SortedLineFinder sortedLineFinder = (SortedLineFinder) loadResult.getSecond();
                    if (sortedLineFinder != null) {
                        Object lookup;
                        try {
                            // Splitting by code point keeps characters outside the Basic
                            // Multilingual Plane whole.
                            final int[] codePoints = s.codePoints().toArray();
                            final ArrayList chars = new ArrayList<>(codePoints.length);
                            for (final int codePoint : codePoints) {
                                chars.add(new String(Character.toChars(codePoint)));
                            }
                            if (chars.isEmpty()) {
                                lookup = "";
                            }
                            else {
                                final RandomAccessFile randomAccessFile = new RandomAccessFile(sortedLineFinder.sourceFile, "r");
                                String joined = null;
                                try {
                                    final ArrayList parts = new ArrayList<>();
                                    int position = 0;
                                    // Greedily match the longest run of characters (8 down to 2), else one character.
                                    scan:
                                    while (position < chars.size()) {
                                        final int longest = Math.min(8, chars.size() - position);
                                        // Run lengths go from min(8, remaining) down to 2; with
                                        // one character left this range is empty and only the
                                        // single-character lookup runs.
                                        final IntProgressionIterator lengths = new IntProgressionIterator(longest, WordListKt.progressionLastElement(longest, 2, -1), -1);
                                        Pair match = null;
                                        while (lengths.hasNext()) {
                                            final int length = lengths.nextInt();
                                            final List slice = chars.subList(position, position + length);
                                            final String found = SortedLineFinder.findValueByKey(randomAccessFile, CollectionsKt.joinToString(slice, "", "", "", -1, "...", null));
                                            if (found != null) {
                                                match = new Pair(length, found);
                                                break;
                                            }
                                        }
                                        if (match == null) {
                                            final String found = SortedLineFinder.findValueByKey(randomAccessFile, (String) chars.get(position));
                                            // A single character with no entry makes the whole
                                            // reading "".
                                            if (found == null) {
                                                joined = "";
                                                break scan;
                                            }
                                            // For a single character, only the text before the
                                            // first space of its entry is kept.
                                            parts.add(StringsKt.substringBefore(found, ' ', found));
                                            position++;
                                        }
                                        else {
                                            parts.add(match.getSecond());
                                            position += ((Number) match.getFirst()).intValue();
                                        }
                                    }
                                    if (joined == null) {
                                        // The parts are joined with apostrophes, so a
                                        // two-character run followed by one more character gives
                                        // "<run value>'<char value>".
                                        joined = CollectionsKt.joinToString(parts, "'", "", "", -1, "...", null);
                                    }
                                }
                                catch (Throwable e) {
                                    // On a throw, the file is closed with the throw attached and
                                    // the throw goes on to the outer catch, which leaves the
                                    // reading "".
                                    UpdateHelper.closeWithCause(randomAccessFile, e);
                                    throw e;
                                }
                                randomAccessFile.close();
                                lookup = joined;
                            }
                        }
                        catch (Throwable e) {
                            lookup = new Failure(e);
                        }
                        if (!(lookup instanceof Failure)) {
                            value = lookup;
                        }
                        reading = (String) value;
                        value = reading;
                    }
                }
                rows.add(new CandidateRow(0, 12, s, reading));
            }
        }
        else {
            store = EmptyList.INSTANCE;
        }
        // The new list replaces the old one even when it is empty, so a later publish reflects
        // only the latest recognition.
        this.storedCandidates = store;
    }
    
    /**
     * Stamps the current rows with a new id and records the segments and readings bar under it;
     * every posted Result carries this id. A change in input, preedit or lastCandidates first
     * empties both maps, so they hold entries for the current state only.
     */
    public final int saveHistory() {
        final Libime dict = this.dict;
        if (dict == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String input = Libime.nativeInput(dict.nativePtr);
        final Libime dict2 = this.dict;
        if (dict2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String nativePreedit = Libime.nativePreedit(dict2.nativePtr);
        final List lastCandidates = this.lastCandidates;
        final Triple lastState = new Triple(input, nativePreedit, lastCandidates);
        if (!lastState.equals(this.lastState)) {
            this.candidateHistory.clear();
            this.candidateMeta.clear();
            this.lastState = lastState;
        }
        // Pre-increment: the first call after construction stores its rows under id 1.
        this.candidateHistory.put(++this.historyId, this.candidates);
        final Integer id = this.historyId;
        final List segments = CollectionsKt.toList(this.learnedLine);
        final List readings = this.t9Readings;
        this.candidateMeta.put(id, new Pair(segments, readings));
        return this.historyId;
    }
    
    /**
     * Every worker job is wrapped in a ShellTask and queued on the single worker thread in post
     * order.
     */
    public final void postToWorker(final C.a_2 supplier) {
        this.workerHandler.post(new ShellTask(this, supplier, 16));
    }
    
    /**
     * Builds the raw letters for the current composition: confirmed text, then the reading of the
     * first engine row that has one, then whatever input that row leaves uncovered, with
     * apostrophes removed.
     */
    public final String buildCommitText() {
        final Iterator iterator = this.candidates.iterator();
        Object next;
        CandidateRow candidateRow;
        do {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }
            next = iterator.next();
            candidateRow = (CandidateRow) next;
        } while (candidateRow.index < 0 || candidateRow.reading.length() <= 0);
        final CandidateRow candidateRow2 = (CandidateRow) next;
        if (candidateRow2 == null) {
            return this.getSelectedPreedit();
        }
        final Libime dict = this.dict;
        if (dict == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String input = Libime.nativeInput(dict.nativePtr);
        final Libime dict2 = this.dict;
        if (dict2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String substring = input.substring(Libime.nativeSelectedLength(dict2.nativePtr));
        final Libime dict3 = this.dict;
        if (dict3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final int candidateIndex = candidateRow2.index;
        final int[] nativeCandidateLengths = Libime.nativeCandidateLengths(dict3.nativePtr, candidateIndex + 1);
        // The row's covered length is clamped to the unselected input, so a length beyond it takes
        // nothing extra.
        final int g = UpdateHelper.clampInt(candidateIndex >= 0 && candidateIndex < nativeCandidateLengths.length ? nativeCandidateLengths[candidateIndex] : 0, 0, substring.length());
        final Libime dict4 = this.dict;
        if (dict4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String nativeSelectedText = Libime.nativeSelectedText(dict4.nativePtr);
        final String substring2 = substring.substring(g);
        // For input "nihaoma" with nothing selected and a top reading "ni'hao" covering 5, the
        // tail is "ma" and the result is "nihaoma".
        return nativeSelectedText + StringsKt.replace(candidateRow2.reading + substring2, "'", "", false);
    }
    
    /**
     * Builds the T9 preedit text that updateCandidates shows when useFullPreedit is on.
     */
    public final String buildPreedit() {
        final Iterator iterator = this.candidates.iterator();
        Object next;
        CandidateRow candidateRow;
        do {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }
            next = iterator.next();
            candidateRow = (CandidateRow) next;
        } while (candidateRow.index < 0 || candidateRow.reading.length() <= 0);
        final CandidateRow candidateRow2 = (CandidateRow) next;
        final ArrayList learnedLine = this.learnedLine;
        if (candidateRow2 != null) {
            // When the first row with a reading has enough syllables for the fixed segments, the
            // engine's T9 preedit for that row is used.
            if (ReadingUtils.hasEnoughSyllables(candidateRow2.reading, learnedLine)) {
                final Libime dict = this.dict;
                if (dict == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                return Libime.nativeT9Preedit(dict.nativePtr, candidateRow2.index);
            }
        }
        if (learnedLine.isEmpty()) {
            final Libime dict2 = this.dict;
            if (dict2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            return Libime.nativePreedit(dict2.nativePtr);
        }
        final Libime dict3 = this.dict;
        if (dict3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String input = Libime.nativeInput(dict3.nativePtr);
        final Libime dict4 = this.dict;
        if (dict4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String substring = input.substring(Libime.nativeSelectedLength(dict4.nativePtr));
        int n = 0;
        for (final String segment : (ArrayList<String>) learnedLine) {
            n += segment.length();
        }
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        final int length = substring.length();
        // The segments' total length is skipped in the unselected input, clamped to its length:
        // "6442662" with segments "ni" and "hao" skips 5 and leaves "62", giving "ni hao 62".
        final String substring4 = substring.substring(n > length ? length : n);
        final Libime dict5 = this.dict;
        if (dict5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String nativeSelectedText = Libime.nativeSelectedText(dict5.nativePtr);
        // An empty remainder is dropped, so no trailing space is joined on.
        final Iterable o = WordListKt.listOfOne(substring4);
        final ArrayList list = new ArrayList<>();
        for (final Object item : o) {
            if (((String) item).length() > 0) {
                list.add(item);
            }
        }
        return nativeSelectedText + CollectionsKt.joinToString(CollectionsKt.plus(learnedLine, list), " ", "", "", -1, "...", null);
    }
    
    /**
     * Returns true when the event is taken: during handwriting, KeyActionTask 1 goes through
     * submitAction; while composing with a working engine, KeyActionTask 2 is posted. Otherwise it
     * returns false and posts nothing.
     */
    @Override
    public final boolean isActive() {
        this.pendingInput = "";
        if (this.gestureActive) {
            submitAction(this, new KeyActionTask(this, 1), 1);
            return true;
        }
        if (!this.engineFailed && this.composing) {
            this.postToWorker(new KeyActionTask(this, 2));
            return true;
        }
        return false;
    }
    
    /**
     * Does nothing once the engine has failed. During handwriting the gesture is closed with no
     * follow-up; otherwise b is passed on in a PendingAction.
     */
    @Override
    public final void setEnabled(final boolean b) {
        this.pendingInput = "";
        if (this.engineFailed) {
            return;
        }
        if (this.gestureActive) {
            submitAction(this, null, 3);
            return;
        }
        this.postToWorker(new PendingAction(this, b, 1));
    }
    
    /**
     * Starts or continues handwriting at time n, or at the current uptime when n is 0 or negative.
     */
    @Override
    public final void setDelay(final long n) {
        final InputSettings handwritingRecognizer = this.handwritingRecognizer;
        if (handwritingRecognizer == null || this.engineFailed) {
            return;
        }
        Long given = n;
        if (n <= 0L) {
            given = null;
        }
        final long longValue = given != null ? given.longValue() : SystemClock.uptimeMillis();
        this.pendingInput = "";
        ++this.generation;
        this.gestureActive = true;
        this.pendingFlush = false;
        // The epoch is captured now, so the CommitTimeout task carries the value current at this
        // call.
        final int epoch = this.epoch;
        this.postToWorker(new CommitTimeout(epoch, this, longValue, handwritingRecognizer));
    }
    
    /**
     * Routes committed text: during handwriting it follows the closing of the gesture, while
     * composing it goes to the worker, and otherwise it is committed straight through textContext.
     */
    @Override
    public final void setText(final String s) {
        Intrinsics.checkNotNullParameter(s, "text");
        this.pendingInput = "";
        if (this.gestureActive) {
            final CommitTextTask commitTextTask = new CommitTextTask(this, s, 0);
            this.postToWorker(new VoiceStartTask(this, s, commitTextTask, 1));
            return;
        }
        if (!this.engineFailed && this.composing) {
            this.postToWorker(new CommitTextTask(this, s, 1));
            return;
        }
        this.textContext.commitText(s);
        // pendingFlush is cleared before KeyActionTask 9 is posted, so one direct commit triggers
        // at most one such task.
        if (this.pendingFlush) {
            this.pendingFlush = false;
            this.postToWorker(new KeyActionTask(this, 9));
        }
    }
    
    @Override
    public final void setGesture(final ImeCallback listener) {
        this.listener = listener;
    }
    
    @Override
    public final boolean isShowing() {
        return false;
    }
    
    @Override
    public final boolean isBusy() {
        // Busy only while the engine works and either a composition or handwriting is active.
        return !this.engineFailed && (this.composing || this.gestureActive);
    }
    
    @Override
    public final void clear() {
        this.postToWorker(new KeyActionTask(this, 13));
    }
    
    @Override
    public final void replace(final int n, final int n2, final String s) {
        this.pendingInput = "";
        // The arguments reach CandidateTask as (n2, n, s).
        this.postToWorker(new CandidateTask(n2, n, s, this));
    }
    
    /** Picks the T9 reading at index of the readings bar shown for generation. */
    public final void pickReading(final int index, final int generation) {
        this.pendingInput = "";
        this.postToWorker(new PickReadingTask(this, index, generation));
    }
    
    @Override
    public final void select(final int n, final int n2) {
        // The arguments reach CursorTask as (n2, n).
        this.postToWorker(new CursorTask(this, n2, n));
    }
    
    /**
     * Like setDelay, it starts handwriting at time n or the current uptime, but it also ends any
     * typed composition before posting the stroke with its dots.
     */
    @Override
    public final void show(final Stroke stroke, final List list, final long n) {
        Intrinsics.checkNotNullParameter(stroke, "stroke");
        Intrinsics.checkNotNullParameter(list, "dots");
        final InputSettings handwritingRecognizer = this.handwritingRecognizer;
        if (handwritingRecognizer == null || this.engineFailed) {
            return;
        }
        Long given = n;
        if (n <= 0L) {
            given = null;
        }
        final long longValue = given != null ? given.longValue() : SystemClock.uptimeMillis();
        this.pendingInput = "";
        ++this.generation;
        this.gestureActive = true;
        this.composing = false;
        this.pendingFlush = false;
        final int epoch = this.epoch;
        this.postToWorker(new PendingCommitTask(epoch, this, list, stroke, longValue, handwritingRecognizer));
    }
    
    /**
     * Mirrors isActive with KeyActionTask 10 during handwriting and 11 while composing, returning
     * true only in those two cases.
     */
    @Override
    public final boolean hasNext() {
        this.pendingInput = "";
        if (this.gestureActive) {
            submitAction(this, new KeyActionTask(this, 10), 1);
            return true;
        }
        if (!this.engineFailed && this.composing) {
            this.postToWorker(new KeyActionTask(this, 11));
            return true;
        }
        return false;
    }
    
    /**
     * Returns true only when handwriting or a composition takes the event; every other path
     * returns false after its bookkeeping.
     */
    @Override
    public final boolean canUndo() {
        if (!this.engineFailed) {
            if (this.gestureActive) {
                this.pendingInput = "";
                this.postToWorker(new KeyActionTask(this, 4));
                return true;
            }
            if (this.composing) {
                this.pendingInput = "";
                this.postToWorker(new KeyActionTask(this, 7));
                return true;
            }
            if (this.pendingInput.length() > 0) {
                // pendingInput is consumed from the end, one character per call. For "abc", the
                // first call checks that the 3 characters before the cursor equal "abc" and raises
                // consumedCount to 1. The next call checks "ab", and the third reaches 3, clears
                // it and posts KeyActionTask 5. A mismatch clears it early.
                final int cursorPosition = this.pendingInput.length() - this.consumedCount;
                if (!this.textContext.textBeforeCursor(cursorPosition).equals(StringsKt.take(this.pendingInput, cursorPosition))) {
                    this.pendingInput = "";
                }
                else if (++this.consumedCount >= this.pendingInput.length()) {
                    this.pendingInput = "";
                    this.postToWorker(new KeyActionTask(this, 5));
                }
            }
            if (this.pendingFlush) {
                this.pendingFlush = false;
                this.postToWorker(new KeyActionTask(this, 6));
            }
        }
        return false;
    }
    
    @Override
    public final void pressKey(final String s, final Touch touch) {
        Intrinsics.checkNotNullParameter(s, "text");
        // Empty text is ignored; only the lowercased first character is passed on for composing.
        final Character p3 = StringsKt.firstOrNull(s);
        if (p3 != null) {
            final char lowerCase = Character.toLowerCase(p3.charValue());
            if (this.engineFailed) {
                this.textContext.commitText(s);
                this.version.incrementAndGet();
                // With a failed engine, the whole text is committed raw, version is bumped and
                // unavailableCallback is invoked, so no engine work is queued.
                this.unavailableCallback.get();
                return;
            }
            if (this.gestureActive) {
                submitAction(this, null, 3);
            }
            // Context characters are read only when this key starts a new composition and learning
            // is on; otherwise the task gets null.
            final String[] contextChars = !this.composing && this.learningEnabled ? this.getContextChars() : null;
            this.pendingInput = "";
            this.composing = true;
            this.pendingFlush = false;
            this.postToWorker(new UpdateCorrections(contextChars, this, touch, lowerCase));
        }
    }
    
    @Override
    public final void setHeight(final int n) {
        this.postToWorker(new CursorTask(this, n, 0));
    }
    
    @Override
    public final void flush() {
        this.postToWorker(new KeyActionTask(this, 0));
    }
    
    @Override
    public final void typeChar(final char c) {
        if (this.engineFailed) {
            this.textContext.commitText(String.valueOf(c));
            this.version.incrementAndGet();
            this.unavailableCallback.get();
            return;
        }
        // Same path as pressKey with no touch point: context is read only when starting a
        // composition with learning on.
        final String[] contextChars = !this.composing && this.learningEnabled ? this.getContextChars() : null;
        this.pendingInput = "";
        this.composing = true;
        this.pendingFlush = false;
        this.postToWorker(new UpdateCorrections(contextChars, this, null, c));
    }
    
    /**
     * Bumping epoch and generation makes every task and result captured before this call carry
     * older values than the current ones.
     */
    @Override
    public final void reset() {
        ++this.epoch;
        ++this.generation;
        this.pendingInput = "";
        this.composing = false;
        this.pendingFlush = false;
        this.gestureActive = false;
        this.postToWorker(new KeyActionTask(this, 8));
    }
    
    public final void cancelInput() {
        this.postToWorker(new KeyActionTask(this, 12));
    }
    
    /**
     * Confirmed text followed by the unselected input: with 2 of "nihao" selected as "你", the
     * result is "你hao".
     */
    public final String getSelectedPreedit() {
        final Libime dict = this.dict;
        if (dict == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String nativeSelectedText = Libime.nativeSelectedText(dict.nativePtr);
        final Libime dict2 = this.dict;
        if (dict2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String input = Libime.nativeInput(dict2.nativePtr);
        final Libime dict3 = this.dict;
        if (dict3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String substring = input.substring(Libime.nativeSelectedLength(dict3.nativePtr));
        return nativeSelectedText + substring;
    }
    
    /**
     * Returns up to the last two characters of the trailing run of CJK characters before the
     * cursor, read from at most 20 characters, each as its own string.
     */
    public final String[] getContextChars() {
        String textBeforeCursor = this.textContext.textBeforeCursor(20);
        // Keep only the trailing run of CJK characters.
        for (int b0 = StringsKt.getLastIndex(textBeforeCursor); -1 < b0; b0--) {
            final char char1 = textBeforeCursor.charAt(b0);
            if ('\u4e00' > char1 || char1 >= '\ua000') {
                b0++;
                textBeforeCursor = textBeforeCursor.substring(b0);
                break;
            }
        }
        final String x0 = StringsKt.takeLast(textBeforeCursor, 2);
        final ArrayList<String> list = new ArrayList<String>(x0.length());
        for (int i = 0; i < x0.length(); ++i) {
            list.add(String.valueOf(x0.charAt(i)));
        }
        return (String[])list.toArray(new String[0]);
    }
    
    /**
     * Drops all fixed T9 segments when the check point falls inside the selected text plus the
     * segments; nothing happens outside T9, with no segments, or with the cursor at the end of the
     * input.
     */
    public final void trimSelectedSegments(final boolean b) {
        if (!this.t9Mode) {
            return;
        }
        final ArrayList learnedLine = this.learnedLine;
        if (learnedLine.isEmpty()) {
            return;
        }
        final Libime dict = this.dict;
        if (dict == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final int nativeCursor = Libime.nativeCursor(dict.nativePtr);
        final Libime dict2 = this.dict;
        if (dict2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        if (nativeCursor >= Libime.nativeInput(dict2.nativePtr).length()) {
            return;
        }
        int n;
        // With b true, the check point is one position before the cursor.
        if (b) {
            final Libime dict3 = this.dict;
            if (dict3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            n = Libime.nativeCursor(dict3.nativePtr) - 1;
        }
        else {
            final Libime dict4 = this.dict;
            if (dict4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            n = Libime.nativeCursor(dict4.nativePtr);
        }
        final Libime dict5 = this.dict;
        if (dict5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final int nativeSelectedLength = Libime.nativeSelectedLength(dict5.nativePtr);
        int consumed = 0;
        for (final String segment : (ArrayList<String>) learnedLine) {
            consumed += segment.length();
        }
        // With nothing selected and segments "ni" and "hao" covering 5, a check point of 3 clears
        // them, while 5 keeps them.
        if (n < nativeSelectedLength + consumed) {
            learnedLine.clear();
        }
    }
    
    /**
     * Creates a fresh engine, adds dictionaries, restores learned weights and replays
     * deferredActions, then marks the status READY. Any throw instead marks it FAILED and sets
     * engineFailed.
     */
    public final void loadDictionary() {
        final long uptimeMillis = SystemClock.uptimeMillis();
        // s names the step in progress, so the failure log and message say where loading stopped.
        String s = "nativeCreate";
        try {
            final Libime dict = this.dict;
            if (dict != null) {
                try {
                    // Errors from closing the old engine are swallowed so the reload still
                    // proceeds.
                    dict.close();
                }
                catch (Throwable ignored) {
                }
            }
            final Libime created = (Libime) this.engineFactory.apply(this.assets);
            this.dict = created;
            s = "zc_lexicon";
            if (created == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            final AssetManager assets = this.assets;
            final int off = Libime.nativeAddDict(created.nativePtr, assets, "libime/zc_lexicon.dict");
            final Libime dict3 = this.dict;
            if (dict3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            // The id returned for this second dictionary becomes the server dictionary and is
            // placed in the override order next to the bundled dictionary's id.
            final int nativeAddDict = Libime.nativeAddDict(dict3.nativePtr, null, "");
            final Libime dict4 = this.dict;
            if (dict4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            Libime.nativeSetServerDict(dict4.nativePtr, nativeAddDict);
            final Libime dict5 = this.dict;
            if (dict5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            Libime.nativeSetOverrideOrder(dict5.nativePtr, new int[] { 1, nativeAddDict, off, 0 });
            s = "loadWeights";
            if (this.learningFile.exists()) {
                try {
                    final Libime dict6 = this.dict;
                    if (dict6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libime");
                        throw null;
                    }
                    final String path = this.learningFile.getPath();
                    Libime.nativeLoadWeights(dict6.nativePtr, path);
                }
                catch (IllegalStateException ex) {
                    Log.w("input-zh", "learning file unreadable, kept aside, starting empty");
                    // The unreadable file is renamed with a ".bad" suffix, so learningFile no
                    // longer exists on the next load and is not read again.
                    this.learningFile.renameTo(new File(this.learningFile.getPath() + ".bad"));
                    final Libime dict7 = this.dict;
                    if (dict7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libime");
                        throw null;
                    }
                    Libime.nativeLoadWeights(dict7.nativePtr, "");
                }
            }
            // Each deferred action is run in order; a failure is logged under its key and the
            // remaining actions still run.
            this.sessionMap = null;
            for (final Map.Entry entry : (Set<Map.Entry>) this.deferredActions.entrySet()) {
                final String key = (String) entry.getKey();
                final C.a_2 supplier = (C.a_2) entry.getValue();
                Object outcome;
                try {
                    outcome = supplier.get();
                }
                catch (Throwable e) {
                    outcome = new Failure(e);
                }
                final Throwable exceptionOrNull = p.d_2.a(outcome);
                if (exceptionOrNull != null) {
                    Log.w("input-zh", "reapplying " + key + " failed", exceptionOrNull);
                }
            }
            final long n = SystemClock.uptimeMillis() - uptimeMillis;
            this.status = EngineStatus.copy(this.status, LoadState.READY, n, null, null, 8);
            Log.i("input-zh", "engine ready in " + n + "");
            // readyCallback fires only when a previous load had failed, which signals recovery; a
            // normal first load does not trigger it.
            final boolean b = this.engineFailed;
            this.engineFailed = false;
            this.statsReporter.invoke(n, null);
            if (b) {
                this.readyCallback.get();
            }
        }
        catch (Throwable t) {
            Log.e("input-zh", "dictionary load failed at ".concat(s), t);
            this.engineFailed = true;
            // The message joins the step name and a description of the throwable, and is cut to at
            // most 300 characters.
            final String message = StringsKt.take(s + ": " + StackTraceUtil.describeThrowable(t, 300), 300);
            this.status = EngineStatus.copy(this.status, LoadState.FAILED, null, message, null, 10);
            this.statsReporter.invoke(SystemClock.uptimeMillis() - uptimeMillis, message);
        }
    }
    
    /**
     * Applies a picked row. Rows with a negative index are committed as text, with optional
     * user-dictionary learning. Engine rows go to nativeSelect, and a completed selection may be
     * learned, saved and used as context for the next prediction.
     */
    public final void selectCandidate(final CandidateRow candidateRow, final String s) {
        final String replacement = s;
        boolean learned = false;
        this.pageSize = this.candidateLimit;
        // Segments the pick does not use are kept: segments "ni", "hao", "ma" with reading
        // "ni'hao" (2 syllables) leave ["ma"]. An empty reading keeps none.
        final List n = candidateRow.reading.length() == 0 ? EmptyList.INSTANCE : CollectionsKt.drop(this.learnedLine, StringsKt.split(candidateRow.reading, new char[]{'\''}, false, 0).size());
        this.learnedLine.clear();
        if (candidateRow.index < 0) {
            if (candidateRow.learnable && this.learningEnabled) {
                final GlyphLayer userDictListener = this.userDictListener;
                if (userDictListener != null) {
                    userDictListener.invoke(candidateRow.text, StringsKt.replace(candidateRow.reading, "'", "", false));
                }
            }
            // Flag value 14 forces prediction, turns off b2 and uses the committed text itself as
            // the context.
            ZhInputMethod.predictInput(this, (s == null) ? candidateRow.text : replacement, false, false, null, 14);
            return;
        }
        final Libime dict = this.dict;
        if (dict == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final String nativeSelectedText = Libime.nativeSelectedText(dict.nativePtr);
        final Libime dict2 = this.dict;
        if (dict2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        final int index = candidateRow.index;
        if (!Libime.nativeSelect(dict2.nativePtr, index)) {
            // When nativeSelect returns false, the leftover segments are restored and the list is
            // rebuilt for the composition still in progress.
            CollectionsKt.addAll(this.learnedLine, n);
            this.updateCandidates();
            return;
        }
        final Libime dict3 = this.dict;
        if (dict3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        String nativeSelectedText2 = Libime.nativeSelectedText(dict3.nativePtr);
        final ServiceAction sharedPicksSink = this.sharedPicksSink;
        if (sharedPicksSink != null) {
            final Libime dict4 = this.dict;
            if (dict4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            final String[] nativeSharedPicks = Libime.nativeSharedPicks(dict4.nativePtr);
            ArrayList list = new ArrayList<>(nativeSharedPicks.length);
            for (final String s2 : nativeSharedPicks) {
                // Each shared pick is split at its first tab into (word, reading); without a tab,
                // both parts are the whole string.
                final String word = StringsKt.substringBefore(s2, '\t', s2);
                final String reading = StringsKt.substringAfter(s2, '\t', s2);
                list.add(new Pair(word, reading));
            }
            if (list.isEmpty()) {
                list = null;
            }
            if (list != null) {
                sharedPicksSink.invoke(list);
            }
        }
        final boolean learningEnabled = this.learningEnabled;
        if (learningEnabled) {
            final Libime dict5 = this.dict;
            if (dict5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            Libime.nativeLearn(dict5.nativePtr);
            this.learningInProgress = true;
            final GlyphLayer userDictListener2 = this.userDictListener;
            if (userDictListener2 != null) {
                final Libime dict6 = this.dict;
                if (dict6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                userDictListener2.invoke(nativeSelectedText2, StringsKt.replace(Libime.nativeSelectedReading(dict6.nativePtr), "'", "", false));
            }
            this.learningInProgress = false;
            final Libime dict7 = this.dict;
            if (dict7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            final String path = this.learningFile.getPath();
            // Weights are saved after every learned selection, and a later loadDictionary reads
            // them from the same file.
            Libime.nativeSaveWeights(dict7.nativePtr, path);
        }
        if (s != null) {
            // A replacement text is appended to the text confirmed before this selection and
            // replaces the engine's selected text.
            final String s4 = nativeSelectedText + s;
            if (s4 != null) {
                nativeSelectedText2 = s4;
            }
        }
        // b2 for predictInput is true only when learning is on and no replacement text was given.
        if (learningEnabled && s == null) {
            learned = true;
        }
        String[] array;
        if (s == null) {
            final Libime dict8 = this.dict;
            if (dict8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            array = Libime.nativeSelectedWords(dict8.nativePtr);
        }
        else {
            array = new String[] { s };
        }
        // Flag value 2 forces prediction while keeping learned and the context array chosen above.
        ZhInputMethod.predictInput(this, nativeSelectedText2, false, learned, array, 2);
    }
}
