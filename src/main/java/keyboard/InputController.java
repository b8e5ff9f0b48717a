/*
 * Turns keyboard actions into text edits, panel calls and new KeyboardState values, and fetches
 * glosses for the shown candidates on background executors. handleAction is the entry point: it
 * dispatches on the action type, sends typing to the InputListener that pendingCheck picks from
 * panelsByLanguage by state.language, and writes to the editor through InputConnector. Outside the
 * constructor every new KeyboardState is installed by setState, which starts a fresh session
 * FileCache when the candidate list changes and then calls refreshCandidates to queue lookups.
 * lookupCandidates and prefetchBatches call the CandidateSource and post results back through
 * uiHandler, and both do nothing for a cache that is no longer this.session. currentList decides
 * what the candidate strip shows, and selectCandidate commits the item picked from it.
 */
package keyboard;

import android.os.Handler;
import android.os.Looper;

import app.bridge.ActionTask;
import app.bridge.DispatchTask;
import app.bridge.ImeCallback;
import app.bridge.LazyValue;
import app.io.UpdateHelper;
import app.bridge.ValueMapper;
import app.ime.DictionaryRepository;
import app.keyboard.spec.KeyboardConfig;

import app.action.Action;
import app.action.ActionObject;
import app.action.BackspaceEvent;
import app.action.CancelEvent;
import app.action.CandidateSource;
import app.action.ClearAction;
import app.action.ClearEvent;
import app.action.HideKeys;
import app.action.Commit;
import app.action.ConfirmEvent;
import app.action.CursorMoveEvent;
import app.action.ActionSpec;
import app.action.DownloadPack;
import app.action.EnterEvent;
import app.action.ExpandCandidates;
import app.action.LoadMoreAction;
import app.action.Gloss;
import app.action.Hint;
import app.action.Ink;
import app.action.InkStart;
import app.action.Input;
import app.action.InputAlt;
import app.action.InputConnector;
import app.action.InputListener;
import app.action.KeyboardState;
import app.action.RetryAction;
import app.action.LockState;
import model.MoveComposingCursor;
import app.action.MoveCursor;
import app.action.MoveCursorLines;
import app.action.MovePopup;
import app.action.NoOpAction;
import app.action.OpenApp;
import app.action.OpenPanel;
import app.action.OpenPopup;
import app.action.PickCandidate;
import app.action.PickReading;
import app.ime.input.ZhInputMethod;
import app.action.PopupAction;
import app.action.PopupState;
import app.action.ReplaceAll;
import app.action.ResetAction;
import model.ScoreSource;
import app.action.SentenceTranslation;
import app.action.ShiftTapEvent;
import app.action.SetShift;
import app.action.ShowCard;
import app.action.ShowKeyboardAction;
import app.action.Speak;
import app.action.PickCandidateTranslation;
import app.action.SwitchLanguage;
import app.action.SwitchSlot;
import app.action.T9Key;
import app.action.TabEvent;
import app.action.Unchanged;
import app.action.VoiceEndEvent;
import app.action.WordCard;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.text.Regex;
import kotlin.collections.SetsKt;

/**
 * Routes keyboard actions to the panel of the active language, keeps the
 * keyboard state and looks up glosses for the shown candidates.
 */
public final class InputController {
    public final KeyboardConfig spec;
    public final InputConnector editor;
    public final CandidateSource service;
    /**
     * Language placed first in every gloss key that makeKey builds, and the target locale in
     * buildCandidateInfo; it starts as "en".
     */
    public String locale;
    /**
     * Current keyboard state; outside the constructor it is replaced only in setState, so
     * candidate-change detection and lookup refresh run for every change.
     */
    public KeyboardState state;
    /**
     * Receives each new state from setState, and also the unchanged state after translationMode,
     * overrideText or pasteText change, since currentList reads those fields but they are not part
     * of KeyboardState.
     */
    public C.l_2 stateListener;
    public C.a_2 shiftListener;
    public C.p_2 cursorHandler;
    public C.a_2 capsListener;
    public C.a_2 numberListener;
    public C.a_2 symbolListener;
    public C.a_2 emojiListener;
    public C.a_2 clearListener;
    public C.l_2 candidateListener;
    public C.l_2 textListener;
    public C.a_2 dismissListener;
    public C.a_2 prefetchListener;
    public C.l_2 soundListener;
    public C.l_2 hintListener;

    /**
     * The order of assignments matters: registerListeners walks panelsByLanguage, so the map must
     * be set before that call. Each of the three executors is single-threaded, so the tasks on one
     * executor run one at a time in the order they are submitted.
     */
    public InputController(KeyboardConfig spec, InputConnector editor,
                           Map panels, DictionaryRepository service, int defaults) {
        // When the value 8 is set in defaults, lookups go to an EmptySpellBackend and the
        // repository passed in is not used.
        CandidateSource source = (defaults & 8) != 0 ? new EmptySpellBackend() : service;
        this.spec = spec;
        this.editor = editor;
        this.service = source;
        this.locale = "en";
        this.state = new KeyboardState(spec.params.heightPercentDefault, 12582911);
        this.stateListener = new ValueMapper(10);
        this.shiftListener = new LazyValue(3);
        this.cursorHandler = new EngineStatusCallback(1);
        this.capsListener = new LazyValue(3);
        this.numberListener = new LazyValue(3);
        this.symbolListener = new LazyValue(3);
        this.emojiListener = new LazyValue(3);
        this.clearListener = new LazyValue(3);
        this.candidateListener = new ValueMapper(14);
        this.textListener = new ValueMapper(9);
        this.dismissListener = new LazyValue(3);
        this.cursorListener = new ValueMapper(11);
        // Two or more panels are copied into a LinkedHashMap that keeps their order, one becomes
        // an immutable singleton map, and none gives an empty map, for which pendingCheck throws
        // whatever the language.
        this.panelsByLanguage = panels.size() != 0 ? (panels.size() != 1 ? new LinkedHashMap(panels) : Collections.singletonMap(((Map.Entry) panels.entrySet().iterator().next()).getKey(), ((Map.Entry) panels.entrySet().iterator().next()).getValue())) : MapsKt.emptyMap();
        this.registerListeners();
        this.cache = new HashMap();
        this.hintListener = new ValueMapper(12);
        this.soundListener = new ValueMapper(13);
        // Starts empty; both arrays are read with bounds checks, so an empty array means no
        // favorite entries and strip indexes passed to the panel unchanged.
        this.pendingCursorPositions = new int[0];
        this.favoriteFlags = new boolean[0];
        // First session cache; setState swaps in a new one each time the candidate list changes.
        this.session = new FileCache();
        this.lruCache = new LruCache(512, 0.75f, true, 1);
        this.mainWorker = Executors.newSingleThreadExecutor();
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.lookupWorker = Executors.newSingleThreadExecutor();
        this.retryWorker = Executors.newSingleThreadExecutor();
        this.prefetchListener = new LazyValue(3);
        this.idleRunnable = new PostUiUpdate(this, 4);
        this.visible = true;
        this.enabled = true;
        this.active = true;
        this.pendingTimer = new LazyValue(3);
        this.pasteTimer = new LazyValue(3);
        // Symbols shown in the t9num slot when nothing is being typed; currentList returns this
        // list and selectCandidate commits from it by index.
        this.t9Symbols = ArraysKt.asList(new String[]{".", "@", "{", "}", "?", "/", "、", "\""});
    }

    /** Appends the entry at {@code index} and its reading (or "") to the parallel lists. */
    public static final void onEntry(ArrayList texts, List sourceTexts, ArrayList readings, List sourceReadings,
                                     ArrayList positions, ArrayList flags, int index) {
        // sourceTexts.get throws for an index outside the list, while a missing reading falls back
        // to "", so all four lists grow by exactly one entry or none.
        texts.add(sourceTexts.get(index));
        readings.add(index >= 0 && index < sourceReadings.size() ? sourceReadings.get(index) : "");
        positions.add(Integer.valueOf(index));
        // A new entry always starts with its flag set to false.
        flags.add(Boolean.FALSE);
    }

    /** True for short words made of letters, spaces, apostrophes and hyphens whose guessed language differs from the key's. */
    public final boolean isWordCandidate(kotlin.Triple key) {
        String language = (String) key.getFirst();
        String word = (String) key.getSecond();
        // Words longer than 64 characters are rejected before any scan.
        if (word.length() <= 64) {
            // The outer loop only looks for a first letter; once it finds one, the inner loop
            // checks the whole word, so an empty or letterless word such as "42" returns false.
            for (int i = 0; i < word.length(); i++) {
                if (Character.isLetter(word.charAt(i))) {
                    for (int j = 0; j < word.length(); j++) {
                        char charAt = word.charAt(j);
                        // Any character other than a letter, space, apostrophe or hyphen rejects
                        // the word; for example "e-mail's" passes this check but "a1" fails.
                        if (!Character.isLetter(charAt) && !StringsKt.contains(" '-", charAt, false)) {
                            return false;
                        }
                    }
                    // The key's first element is a language; the word qualifies only when
                    // detectLanguage returns a different value.
                    return !this.spec.languages.detectLanguage(word).equals(language);
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Requests full glosses for a list of keys in this order: keys already answered are dropped,
     * keys never tried go to prefetchBatches, and then up to 12 keys that came back with no
     * prediction are sent to service.candidates.
     */
    public final void lookupCandidates(List keys, FileCache cache) {
        // If setState has replaced the session since this work was queued, the candidate list has
        // changed, so the call does nothing.
        if (Intrinsics.areEqual(cache, this.session)) {
            ArrayList pending = new ArrayList();
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                kotlin.Triple key = (kotlin.Triple) item;
                if (!cache.ignoreSet.contains(key)) {
                    pending.add(item);
                }
            }
            ArrayList fresh = new ArrayList();
            for (Object item : pending) {
                kotlin.Triple key = (kotlin.Triple) item;
                if (!cache.languageSet.contains(key)) {
                    fresh.add(item);
                }
            }
            // prefetchBatches runs synchronously and adds keys with no prediction to languageSet,
            // so it must run before missing is built; keys it has just marked are sent to
            // candidates in the same pass.
            this.prefetchBatches(fresh, cache);
            ArrayList missing = new ArrayList();
            for (Object item : pending) {
                kotlin.Triple key = (kotlin.Triple) item;
                if (cache.languageSet.contains(key)) {
                    missing.add(item);
                }
            }
            // At most 12 keys per call; for example, with 30 missing keys 12 are sent now and the
            // other 18 stay out of ignoreSet, so a later call can send them.
            List batch = CollectionsKt.take(missing, 12);
            if (!batch.isEmpty()) {
                CandidateSource service = this.service;
                boolean wasAvailable = service.isReady();
                Object result;
                try {
                    ArrayList requests = new ArrayList(CollectionsKt.collectionSizeOrDefault(batch, 10));
                    Iterator batchIterator = batch.iterator();
                    while (batchIterator.hasNext()) {
                        kotlin.Triple key = (kotlin.Triple) batchIterator.next();
                        String text = (String) key.getSecond();
                        String reading = (String) key.getThird();
                        // An empty reading, which makeKey uses when there is none, is sent as
                        // null.
                        if (reading.length() == 0) {
                            reading = null;
                        }
                        requests.add(new kotlin.Pair(text, reading));
                    }
                    // The whole batch is requested under the language of its first key.
                    result = service.candidates((String) ((kotlin.Triple) CollectionsKt.first(batch)).getFirst(), requests);
                } catch (Throwable failure) {
                    // Any throwable, errors included, becomes a failure value instead of escaping
                    // to the worker thread.
                    result = new kotlin.Result.Failure(failure);
                }
                // A failure and a null return both leave glosses null.
                List glosses = (List) (!(result instanceof kotlin.Result.Failure) ? result : null);
                Handler handler = this.uiHandler;
                if (glosses != null) {
                    // Keys enter ignoreSet only on success, so keys from a failed request can be
                    // sent again by a later call.
                    cache.ignoreSet.addAll(batch);
                    handler.post(new DeliverResults(cache, this, batch, glosses, 0));
                } else if (service.isLoaded() || service.isReady() && !wasAvailable) {
                    handler.post(new PostUiUpdate(this, 3));
                }
            }
        }
    }

    /**
     * Installs next as the state and keeps the gloss lookups in step with it.
     */
    public final void setState(KeyboardState next) {
        // Compared with equals before this.state is overwritten, because the old list is needed
        // for the comparison.
        boolean sameCandidates = Intrinsics.areEqual(next.candidates, this.state.candidates);
        this.state = next;
        WordCard card = next.card;
        // pendingText follows the word of the open card, and is null when no card is open.
        this.pendingText = card != null ? card.word : null;
        if (!sameCandidates) {
            // A new candidate list gets a new session, so results still arriving for the old list
            // fail the session checks in lookupCandidates and prefetchBatches.
            this.session = new FileCache();
        }
        // Runs on every state change, not just on new candidates; when every key is already known
        // it only calls prefetch.
        this.refreshCandidates();
        if (!sameCandidates) {
            Handler handler = this.uiHandler;
            PostUiUpdate idle = this.idleRunnable;
            // The idle task is cancelled on each candidate change and scheduled again
            // glossTranslateIdleMs later, so it runs only once a list has stayed the same for that
            // long; an empty list leaves it cancelled.
            handler.removeCallbacks(idle);
            if (!this.state.candidates.isEmpty()) {
                handler.postDelayed(idle, this.spec.params.glossTranslateIdleMs);
            }
        }
        this.stateListener.b(next);
    }

    /**
     * Queues a DispatchTask on lookupWorker for keys the session holds with a null gloss;
     * restricted states skip this.
     */
    public final void prefetch(List keys, FileCache cache) {
        if (!this.state.restricted) {
            ArrayList unresolved = new ArrayList();
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                kotlin.Triple key = (kotlin.Triple) item;
                // containsKey together with a null value picks keys that were looked up and found
                // nothing, leaving out keys that were never looked up.
                if (cache.lruCache.containsKey(key) && cache.lruCache.get(key) == null) {
                    unresolved.add(item);
                }
            }
            Set prefetched = cache.wordSet;
            ArrayList toFetch = new ArrayList();
            for (Object item : unresolved) {
                // wordSet.add returns false for a key already queued, so each key is dispatched at
                // most once per session.
                if (prefetched.add((kotlin.Triple) item)) {
                    toFetch.add(item);
                }
            }
            if (!toFetch.isEmpty()) {
                DispatchTask task = new DispatchTask(this, toFetch, cache, 3);
                this.lookupWorker.execute(task);
            }
        }
    }

    /** Closes the topmost layer: the word card, then the last panel, then the expanded candidate list. */
    public final boolean clearNextLayer() {
        KeyboardState current = this.state;
        // Layers are checked from top to bottom: the card first, then panels, then the expanded
        // list; the method returns false when none of them is open.
        if (current.card != null) {
            this.setState(KeyboardState.copy(current, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16711679));
            return true;
        } else if (!current.panels.isEmpty()) {
            KeyboardState latest = this.state;
            // Only the last panel is removed; for example panels [emoji, kaomoji] become [emoji].
            this.setState(KeyboardState.copy(latest, null, false, null, null, null, 0, null, 0, null, false, null, null, false, CollectionsKt.dropLast(latest.panels, 1), null, null, null, null, null, null, null, null, 0, null, 16769023));
            return true;
        } else {
            KeyboardState latest = this.state;
            if (latest.expanded) {
                this.setState(KeyboardState.copy(latest, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16773119));
                return true;
            }
        }
        return false;
    }

    public final Gloss lookupEntry(FileCache cache, kotlin.Triple key) {
        // A session entry wins even when its value is null, so a key that found nothing in this
        // session is not filled from the shared lruCache.
        return (Gloss) (cache.lruCache.containsKey(key) ? cache.lruCache.get(key) : this.lruCache.get(key));
    }

    /**
     * Chooses what the strip shows, by priority: the kaomoji list, email domains in
     * translationMode, the computed overrideText, T9 symbols in the t9num slot with empty input,
     * then the candidates, and a paste preview only when pasteText is set and input is empty.
     */
    public final List currentList() {
        boolean contains = this.state.panels.contains("kaomoji");
        KeyboardConfig spec = this.spec;
        if (contains) {
            return spec.kaomojis;
        } else if (this.translationMode) {
            return spec.params.emailSuffixes;
        } else {
            String override = this.overrideText;
            if (override != null) {
                return CollectionsKt.listOf(override);
            } else if (Intrinsics.areEqual(this.state.slot, "t9num") && this.isInputEmpty()) {
                return this.t9Symbols;
            } else if (this.pasteText == null || !this.isInputEmpty()) {
                // Returns the state's own list object; showsCandidates relies on this by comparing
                // identity.
                return this.state.candidates;
            } else {
                String paste = this.pasteText;
                String trimmed = StringsKt.trim(paste).toString();
                // Trims the paste and turns every whitespace run, newlines included, into one
                // space.
                String singleLine = whitespacePattern.replace(trimmed, " ");
                int limit = spec.params.pastePreviewChars;
                // The preview is a fixed prefix plus the text, cut to pastePreviewChars and ended
                // with an ellipsis; with a limit of 10, "  hello\n  world again " becomes "hello
                // world again" and then "hello worl…".
                return CollectionsKt.listOf("\u7c98\u8d34\uff1a" + (singleLine.length() > limit ? StringsKt.take(singleLine, limit).concat("\u2026") : singleLine));
            }
        }
    }

    public final void clearText() {
        // Returns early when nothing is composed, listed, picked or expanded, so no state change
        // or lookup refresh happens.
        if (this.state.composing.length() == 0 && this.state.candidates.isEmpty() && this.state.t9Picked.isEmpty() && !this.state.expanded) {
            return;
        }
        KeyboardState current = this.state;
        List empty = EmptyList.INSTANCE;
        // Composing text becomes "" and the list arguments become the empty list in a single copy,
        // so listeners see one consistent change.
        this.setState(KeyboardState.copy(current, null, false, null, null, "", 0, empty, 0, empty, false, empty, empty, false, null, null, null, null, null, null, null, null, null, 0, empty, 8381103));
    }

    /**
     * Handles typed text that does not go through pressKey: it may compute an arithmetic result
     * for "=", sends the text to the panel or straight to the editor, and turns on email domain
     * mode after "@". The mode and the result are stored only after the text is handled.
     */
    public final void handleInput(String ch) {
        boolean isAt = Intrinsics.areEqual(ch, "@");
        InputConnector editor = this.editor;
        // An "@" typed right after a letter, a digit or one of ._%+- turns on domain mode; "name@"
        // does, but "@" after a space does not.
        boolean emailAt = isAt ? emailTailPattern.toPattern().matcher(editor.textBeforeCursor(1)).find() : false;
        String result;
        // Only "=" and its full-width form start evaluation, and not when the state is restricted
        // or the panel reports isBusy.
        if ((Intrinsics.areEqual(ch, "=") || Intrinsics.areEqual(ch, "\uff1d")) && !this.state.restricted && !this.pendingCheck().isBusy()) {
            // Evaluate the arithmetic expression typed before "=".
            MathContext mathContext = FullWidthChars.MATH_CONTEXT;
            // Only the last 100 characters before the cursor are read.
            String before = editor.textBeforeCursor(100);
            ArrayList list = new ArrayList(before.length());
            for (int i = 0; i < before.length(); i++) {
                char charAt = before.charAt(i);
                // Characters found in FullWidthChars.SYMBOL_MAP are replaced by their mapped value
                // before the scan.
                Character mapped = (Character) FullWidthChars.SYMBOL_MAP.get(charAt);
                if (mapped != null) {
                    charAt = mapped;
                }
                list.add(Character.valueOf(charAt));
            }
            String text = CollectionsKt.joinToString(list, "", "", "", -1, "...", null);
            int start = text.length();
            // Walks back over digits, operators, dots, parentheses and spaces; for "total 12 + 3"
            // it stops at the space after "total", and the loop below then skips that space,
            // leaving "12 + 3".
            while (start > 0 && StringsKt.contains("0123456789.+-*/%^() ", text.charAt(start - 1), false)) {
                start--;
            }
            // When all 100 characters read are expression text, the expression may start before
            // them, so nothing is computed.
            if (start == 0 && text.length() >= 100) {
                result = null;
            } else {
                // Leading spaces are skipped so that previous is the character before them, which
                // is whitespace and allows evaluation.
                while (start < text.length() && text.charAt(start) == ' ') {
                    start++;
                }
                String expression = text.substring(start);
                Character previous = StringsKt.getOrNull(text, start - 1);
                // An ASCII character right before the expression blocks evaluation unless it is
                // whitespace. Non-ASCII text before it does not block.
                if (expression.length() == 0 || previous != null && (!kotlin.text.CharsKt.isWhitespace(previous) && previous.charValue() < '\u0080')) {
                    result = null;
                } else {
                    String compact = StringsKt.replace(expression, " ", "", false);
                    // When phonePattern matches the expression with its spaces removed, no result
                    // is offered.
                    if (!FullWidthChars.phonePattern.matches(compact)) {
                        Object parsed;
                        try {
                            // The expression is parsed with its spaces kept; the value is kept
                            // only when parser.pos reaches the end of the expression and opCount
                            // is above zero, and is discarded otherwise.
                            ExpressionParser parser = new ExpressionParser(expression);
                            Object value = parser.parseExpression();
                            parser.skipSpaces();
                            if (parser.pos != expression.length() || parser.opCount <= 0) {
                                value = null;
                            }
                            parsed = value;
                        } catch (Throwable failure) {
                            parsed = new kotlin.Result.Failure(failure);
                        }
                        BigDecimal value = (BigDecimal) (!(parsed instanceof kotlin.Result.Failure) ? parsed : null);
                        if (value != null) {
                            // Rounded to 10 decimal places, half up; for example 0.33333333333333
                            // becomes 0.3333333333, and 15 becomes 15.0000000000 before trailing
                            // zeros are stripped back to 15.
                            BigDecimal rounded = value.setScale(10, RoundingMode.HALF_UP);
                            // Zero is rebuilt with scale 0 so it prints as "0".
                            BigDecimal normalized = rounded.signum() == 0 ? new BigDecimal(BigInteger.ZERO, 0) : rounded.stripTrailingZeros();
                            // A nonzero value that rounds to zero, such as 0.00000000001, gives no
                            // result. toPlainString keeps 10*10 as "100" instead of the exponent
                            // form that stripTrailingZeros produces. A value whose absolute size
                            // reaches QUADRILLION is dropped.
                            result = normalized.signum() != 0 || value.signum() == 0 ? (normalized.abs().compareTo(FullWidthChars.QUADRILLION) < 0 ? normalized.toPlainString() : null) : null;
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                }
            }
        } else {
            result = null;
        }
        boolean commitDirectly = false;
        // Any language other than "en" hands the text to the panel; only English gets the
        // punctuation handling below.
        if (!Intrinsics.areEqual(this.state.language, "en")) {
            this.pendingCheck().setText(ch);
        } else {
            Character first = null;
            if (ch.length() != 0) {
                first = ch.charAt(0);
            }
            if (first != null) {
                char firstChar = first;
                // Only characters in punctuation can bypass the panel; everything else is passed
                // to it.
                if (punctuation.contains(first)) {
                    if (firstChar == '"' || firstChar == '\'') {
                        // A quote is committed directly when it closes an open one on the current line;
                        // apostrophes between letters are not counted.
                        String before = editor.textBeforeCursor(500);
                        // Only the current line is counted: the text after the last newline within
                        // the 500 characters read, or all of it when there is no newline.
                        String line = StringsKt.substringAfterLast(before, '\n', before);
                        kotlin.ranges.IntProgression range = new kotlin.ranges.IntRange(0, line.length() - 1);
                        int count;
                        if (range instanceof Collection && ((Collection) range).isEmpty()) {
                            count = 0;
                        } else {
                            Iterator iterator = range.iterator();
                            count = 0;
                            while (((kotlin.ranges.IntProgressionIterator) iterator).hasNext()) {
                                int index = ((kotlin.ranges.IntProgressionIterator) iterator).nextInt();
                                if (line.charAt(index) == firstChar) {
                                    Character previousChar = StringsKt.getOrNull(line, index - 1);
                                    // A quote with a letter on each side, as in "don't", counts as
                                    // an apostrophe and is skipped.
                                    if (previousChar != null && Character.isLetter(previousChar.charValue())) {
                                        Character nextChar = StringsKt.getOrNull(line, index + 1);
                                        if (nextChar != null && Character.isLetter(nextChar.charValue())) {
                                            continue;
                                        }
                                    }
                                    if (++count < 0) {
                                        throw new ArithmeticException("Count overflow has happened.");
                                    }
                                }
                            }
                        }
                        // An odd count means a quote is still open on this line, so the new one
                        // closes it and is committed directly; for a line reading say "hi the
                        // count is 1, while the first quote on a line goes to the panel.
                        if (count % 2 == 1) {
                            commitDirectly = true;
                        }
                    } else {
                        // The other listed punctuation is always committed directly.
                        commitDirectly = true;
                    }
                }
            }
            // When the panel reports isShowing, one character before the cursor is deleted before
            // the direct commit.
            if (commitDirectly && this.pendingCheck().isShowing()) {
                editor.deleteBefore(1);
            }
            if (commitDirectly) {
                editor.commitText(ch);
            } else {
                this.pendingCheck().setText(ch);
            }
        }
        // With translationMode on, currentList returns the email suffixes; listeners are told
        // because the flag is not part of KeyboardState.
        if (emailAt) {
            this.translationMode = true;
            this.stateListener.b(this.state);
        }
        // The computed value appears in the strip through overrideText, and picking it commits the
        // text in selectCandidate.
        if (result != null) {
            this.overrideText = result;
            this.stateListener.b(this.state);
        }
    }

    /**
     * Single entry point for keyboard actions; it returns at once while paused. It first ends the
     * modes the action closes, then dispatches on the action type, and at the end checks
     * auto-capitalisation again for some actions.
     */
    public final void handleAction(Action action) {
        if (!this.paused) {
            // A deferred step that an earlier action stored in pendingAction is discarded before
            // the new action is handled.
            this.pendingAction = null;
            boolean wasTranslationMode = this.translationMode;
            // translationMode and overrideText survive only PickCandidate and PickCandidateTranslation,
            // the two actions that commit the domain or the computed result.
            if (wasTranslationMode && !(action instanceof PickCandidate) && !(action instanceof PickCandidateTranslation)) {
                this.translationMode = false;
                this.stateListener.b(this.state);
            }
            if (this.overrideText != null && !(action instanceof PickCandidate) && !(action instanceof PickCandidateTranslation)) {
                this.overrideText = null;
                this.stateListener.b(this.state);
            }
            // An open sentence translation is closed by every action except CursorMoveEvent and
            // Speak.
            if (this.state.translation != null && !(action instanceof CursorMoveEvent) && !(action instanceof Speak)) {
                this.setFrame(null);
            }
            boolean isInput = action instanceof Input;
            TabEvent tabEvent = TabEvent.INSTANCE;
            EnterEvent enterEvent = EnterEvent.INSTANCE;
            BackspaceEvent backspaceEvent = BackspaceEvent.INSTANCE;
            ClearAction clearAction = ClearAction.INSTANCE;
            ResetAction resetAction = ResetAction.INSTANCE;
            ActionObject actionObject = ActionObject.INSTANCE;
            // For actions that type, pick, move the cursor, delete or draw, the hint is settled: a
            // hint with dots is removed, and a hint with cover set is replaced by a copy whose
            // last flag is false when it has an action, and removed when it has none.
            if (isInput || action instanceof InputAlt || action instanceof Commit || action.equals(actionObject) || action.equals(resetAction) || action.equals(clearAction) || action instanceof T9Key || action instanceof PickCandidate || action instanceof PickCandidateTranslation || action instanceof MoveCursor || action instanceof MoveCursorLines || action.equals(backspaceEvent) || action.equals(enterEvent) || action.equals(tabEvent) || action instanceof InkStart || action instanceof Ink) {
                this.pendingTimer.a();
                Hint hint = this.state.hint;
                if (hint != null) {
                    String hintResult = hint.dots;
                    if (hintResult != null) {
                        this.setCorrection(null);
                    } else if (hint.cover) {
                        Action hintAction = hint.action;
                        Hint settled;
                        if (hintAction == null) {
                            settled = null;
                        } else {
                            settled = new Hint(hint.text, hintAction, hint.actionLabel, hintResult, false);
                        }
                        this.setCorrection(settled);
                    }
                }
            }
            SwitchLanguage switchLanguage = SwitchLanguage.INSTANCE;
            LockState off = LockState.OFF;
            if (isInput) {
                Input input = (Input) action;
                String text = input.text;
                KeyboardState current = this.state;
                // A one-shot shift is turned OFF before the text is handled, so it applies to this
                // one Input only.
                if (current.shift == LockState.ONCE) {
                    this.setState(KeyboardState.copy(current, null, false, null, off, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16777207));
                }
                if (text.length() == 1) {
                    char first = text.charAt(0);
                    boolean isLetter;
                    // Tests for a single ASCII letter; '{' and '[' are the characters right after
                    // 'z' and 'Z'.
                    if ('a' <= first && first < '{') {
                        isLetter = true;
                    } else {
                        char upper = text.charAt(0);
                        isLetter = 'A' <= upper && upper < '[';
                    }
                    if (isLetter) {
                        // Letters become key presses only in slots whose name starts with "main";
                        // in other slots they go through handleInput like other text.
                        if (StringsKt.startsWith(this.state.slot, "main", false)) {
                            if (!Intrinsics.areEqual(this.state.language, "zh")) {
                                this.pendingCheck().pressKey(text, input.touch);
                            } else {
                                char upper = text.charAt(0);
                                // In Chinese mode an upper-case letter is passed to the panel as
                                // text, not as a key press.
                                if ('A' <= upper && upper < '[') {
                                    this.pendingCheck().setText(text);
                                } else {
                                    this.pendingCheck().pressKey(text, input.touch);
                                }
                            }
                        } else {
                            this.handleInput(text);
                        }
                    } else {
                        this.handleInput(text);
                    }
                } else {
                    this.handleInput(text);
                }
            } else if (action instanceof InputAlt) {
                this.handleInput(((InputAlt) action).text);
            } else if (action instanceof Commit) {
                // The panel is disabled before the text is set.
                this.pendingCheck().setEnabled(false);
                this.pendingCheck().setText(((Commit) action).text);
            } else if (action.equals(actionObject)) {
                // When the panel's hasNext is false a space is committed; in Chinese mode with
                // hasNext true, 0 is passed to cursorListener.
                if (!this.pendingCheck().hasNext()) {
                    this.editor.commitText(" ");
                } else if (Intrinsics.areEqual(this.state.language, "zh")) {
                    this.cursorListener.b(0);
                }
            } else if (action.equals(resetAction)) {
                // The editor action runs only when the panel's isActive is false.
                if (!this.pendingCheck().isActive()) {
                    this.editor.performEditorAction();
                }
            } else if (action.equals(clearAction)) {
                // One character is deleted only when the panel's canUndo returns false.
                if (!this.pendingCheck().canUndo()) {
                    this.editor.deleteBefore(1);
                }
            } else if (action.equals(PopupAction.INSTANCE)) {
                this.pendingCheck().reset();
            } else if (action instanceof SetShift) {
                this.setState(KeyboardState.copy(this.state, null, false, null, ((SetShift) action).state, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16777207));
            } else if (action instanceof SwitchSlot) {
                // The slot goes through resolveLayout, so "main" may become "main.t9" and
                // "symbols" gets the language suffix.
                this.setState(KeyboardState.copy(this.state, null, false, this.resolveLayout(((SwitchSlot) action).slot), null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16777211));
            } else if (action.equals(switchLanguage)) {
                this.pendingCheck().setEnabled(false);
                // "symbols2" is tested first because a "symbols2" slot also starts with "symbols";
                // the layout family survives the switch, so "symbols-en" becomes "symbols-zh".
                String layout = "symbols2";
                if (!StringsKt.startsWith(this.state.slot, "symbols2", false)) {
                    layout = "symbols";
                    if (!StringsKt.startsWith(this.state.slot, "symbols", false)) {
                        layout = "main";
                    }
                }
                // "zh" switches to "en", and any other language switches to "zh".
                String language = Intrinsics.areEqual(this.state.language, "zh") ? "en" : "zh";
                KeyboardState current = this.state;
                List empty = EmptyList.INSTANCE;
                // Two setState calls are needed: resolveLayout reads this.state.language, so the
                // new language must be stored before the layout name is resolved.
                this.setState(KeyboardState.copy(current, language, false, null, off, null, 0, empty, 0, null, false, empty, empty, false, empty, null, null, null, null, null, null, null, null, 0, null, 16765878));
                this.setState(KeyboardState.copy(this.state, null, false, this.resolveLayout(layout), null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16777211));
            } else if (action instanceof OpenPanel) {
                OpenPanel openPanel = (OpenPanel) action;
                // Any panel other than clipboard and phrases enables the input panel.
                if (!openPanel.panel.equals("clipboard") && !openPanel.panel.equals("phrases")) {
                    this.pendingCheck().setEnabled(true);
                }
                if (openPanel.panel.equals("kaomoji")) {
                    // The kaomoji panel toggles on and off; any other panel is added once, and
                    // opening it again does nothing.
                    List panels = this.state.panels.contains("kaomoji") ? CollectionsKt.minus(this.state.panels, "kaomoji") : CollectionsKt.plus(this.state.panels, "kaomoji");
                    this.setState(KeyboardState.copy(this.state, null, false, null, null, null, 0, null, 0, null, false, null, null, false, panels, null, null, null, null, null, null, null, null, 0, null, 16769023));
                } else if (!this.state.panels.contains(openPanel.panel)) {
                    KeyboardState current = this.state;
                    this.setState(KeyboardState.copy(current, null, false, null, null, null, 0, null, 0, null, false, null, null, false, CollectionsKt.plus(current.panels, openPanel.panel), null, null, null, null, null, null, null, null, 0, null, 16769023));
                }
            } else if (action.equals(ShowKeyboardAction.INSTANCE)) {
                KeyboardState current = this.state;
                // Removes the top panel; with no panels open, dropLast returns an empty list.
                this.setState(KeyboardState.copy(current, null, false, null, null, null, 0, null, 0, null, false, null, null, false, CollectionsKt.dropLast(current.panels, 1), null, null, null, null, null, null, null, null, 0, null, 16769023));
            } else if (action instanceof OpenPopup) {
                OpenPopup openPopup = (OpenPopup) action;
                // A new popup starts with its first option selected.
                this.setState(KeyboardState.copy(this.state, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, new PopupState(openPopup.keyId, openPopup.chars, 0), null, null, null, null, null, null, null, 0, null, 16760831));
            } else if (action instanceof MovePopup) {
                KeyboardState current = this.state;
                PopupState popup = current.popup;
                if (popup != null) {
                    int lastIndex = popup.selected;
                    int hoverIndex = ((MovePopup) action).index;
                    // State changes only when the hovered index moves, so repeated moves within
                    // one option cause no setState.
                    if (lastIndex != hoverIndex) {
                        String keyId = popup.keyId;
                        List options = popup.chars;
                        this.setState(KeyboardState.copy(current, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, new PopupState(keyId, options, hoverIndex), null, null, null, null, null, null, null, 0, null, 16760831));
                    }
                }
            } else if (action.equals(ConfirmEvent.INSTANCE)) {
                KeyboardState current = this.state;
                PopupState popup = current.popup;
                if (popup != null) {
                    // The popup is closed before the chosen option is replayed as an Input, so the
                    // recursive handleAction sees no popup; a selection outside the options
                    // commits nothing.
                    this.setState(KeyboardState.copy(current, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16760831));
                    String option = (String) CollectionsKt.getOrNull(popup.chars, popup.selected);
                    if (option != null) {
                        this.handleAction(new Input(option, null));
                    }
                }
            } else if (action.equals(ClearEvent.INSTANCE)) {
                this.setState(KeyboardState.copy(this.state, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16760831));
            } else if (action instanceof PickCandidateTranslation) {
                // When the strip is not showing candidates, the pick goes through the normal
                // selection path.
                if (!this.showsCandidates()) {
                    PickCandidateTranslation switchCandidates = (PickCandidateTranslation) action;
                    this.selectCandidate(switchCandidates.index, switchCandidates.generation);
                } else {
                    PickCandidateTranslation switchCandidates = (PickCandidateTranslation) action;
                    int generation = switchCandidates.generation;
                    KeyboardState current = this.state;
                    // Picks made on an older candidate generation are ignored, so a tap on a list
                    // that has since changed does nothing.
                    if (generation == current.generation) {
                        int index = switchCandidates.index;
                        boolean[] favorites = this.favoriteFlags;
                        String selected = null;
                        // A favorite entry passes its candidate text; otherwise the gloss text is
                        // passed unless the state is restricted, else null.
                        if (index >= 0 && index < favorites.length ? favorites[index] : false) {
                            selected = (String) CollectionsKt.getOrNull(current.candidates, index);
                        } else if (!current.restricted) {
                            Gloss gloss = this.getCandidate(index);
                            if (gloss != null) {
                                selected = gloss.text;
                            }
                        }
                        InputListener panel = this.pendingCheck();
                        int position = switchCandidates.index;
                        int[] positions = this.pendingCursorPositions;
                        // pendingCursorPositions maps the strip index to the panel's position; an
                        // index outside the array is passed on unchanged.
                        panel.replace(position >= 0 && position < positions.length ? positions[position] : position, switchCandidates.generation, selected);
                        this.cursorListener.b(switchCandidates.index);
                        KeyboardState latest = this.state;
                        if (latest.expanded) {
                            this.setState(KeyboardState.copy(latest, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16773119));
                        }
                    }
                }
            } else if (action instanceof PickCandidate) {
                PickCandidate pick = (PickCandidate) action;
                this.selectCandidate(pick.index, pick.generation);
            } else if (action instanceof ExpandCandidates) {
                this.setState(KeyboardState.copy(this.state, null, false, null, null, null, 0, null, 0, null, false, null, null, ((ExpandCandidates) action).expanded, null, null, null, null, null, null, null, null, null, 0, null, 16773119));
            } else if (action.equals(LoadMoreAction.INSTANCE)) {
                this.pendingCheck().flush();
            } else if (action instanceof T9Key) {
                this.pendingCheck().typeChar(((T9Key) action).digit);
            } else if (action.equals(ShiftTapEvent.INSTANCE)) {
                this.pendingCheck().clear();
            } else if (action instanceof InkStart) {
                this.pendingCheck().setDelay(((InkStart) action).at);
            } else if (action instanceof Ink) {
                InputListener panel = this.pendingCheck();
                Ink ink = (Ink) action;
                panel.show(ink.stroke, ink.dots, ink.at);
            } else if (action instanceof MoveComposingCursor) {
                InputListener panel = this.pendingCheck();
                MoveComposingCursor move = (MoveComposingCursor) action;
                panel.select(move.offset, move.extend);
            } else if (action instanceof ShowCard) {
                ShowCard showCard = (ShowCard) action;
                // A card opens only for the current generation while the strip shows candidates;
                // favorite entries and indexes past the list open none.
                if (showCard.generation == this.state.generation && this.showsCandidates()) {
                    int index = showCard.index;
                    boolean[] favorites = this.favoriteFlags;
                    if (index >= 0 && index < favorites.length ? favorites[index] : false) {
                        return;
                    }
                    String word = (String) CollectionsKt.getOrNull(this.currentList(), showCard.index);
                    if (word == null) {
                        return;
                    }
                    KeyboardState current = this.state;
                    if (current.restricted) {
                        // In a restricted state the card holds only the word, and no gloss lookup
                        // runs.
                        this.setState(KeyboardState.copy(current, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, new WordCard(word, null, null, null, null, null, 510), null, null, null, null, null, 0, null, 16711679));
                        return;
                    }
                    String reading = (String) CollectionsKt.getOrNull(current.candidateReadings, showCard.index);
                    Gloss gloss = this.getCandidate(showCard.index);
                    WordCard seed = new WordCard(word, gloss != null ? gloss.pos : null, null, null, null, null, 494);
                    // The card is first filled from the cached gloss; then RecognitionRunnable
                    // runs on mainWorker with the word, reading and locale taken at this moment.
                    this.setState(KeyboardState.copy(this.state, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, this.buildCandidateInfo(seed, gloss), null, null, null, null, null, 0, null, 16711679));
                    String locale = this.locale;
                    this.mainWorker.execute(new RecognitionRunnable(gloss, this, word, reading, locale, 0));
                }
            } else if (action.equals(ActionSpec.INSTANCE)) {
                this.setState(KeyboardState.copy(this.state, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16711679));
            } else if (action.equals(NoOpAction.INSTANCE)) {
                this.capsListener.a();
            } else if (action.equals(VoiceEndEvent.INSTANCE)) {
                this.numberListener.a();
            } else if (action.equals(CancelEvent.INSTANCE)) {
                this.symbolListener.a();
            } else if (action.equals(ScoreSource.INSTANCE)) {
                this.emojiListener.a();
            } else if (action.equals(RetryAction.INSTANCE)) {
                this.shiftListener.a();
            } else if (action instanceof Speak) {
                if (!this.state.restricted) {
                    // Speak does nothing in a restricted state.
                    C.p_2 handler = this.cursorHandler;
                    Speak speak = (Speak) action;
                    handler.c(speak.text, speak.language);
                }
            } else if (action instanceof DownloadPack) {
                this.candidateListener.b(((DownloadPack) action).id);
            } else if (action instanceof OpenApp) {
                this.textListener.b(((OpenApp) action).route);
            } else if (action.equals(HideKeys.INSTANCE)) {
                this.dismissListener.a();
            } else if (action.equals(Unchanged.INSTANCE)) {
                this.editor.copyAll();
            } else if (action instanceof ReplaceAll) {
                InputConnector editor = this.editor;
                ReplaceAll replaceAll = (ReplaceAll) action;
                editor.replaceText(replaceAll.text, replaceAll.expected);
            } else if (action.equals(CursorMoveEvent.INSTANCE)) {
                if (this.pendingCheck().isBusy()) {
                    // While the panel is busy, clearListener is stored in pendingAction instead of
                    // being run now, and the panel is enabled and then disabled.
                    this.pendingAction = this.clearListener;
                    this.pendingCheck().setEnabled(true);
                    this.pendingCheck().setEnabled(false);
                } else {
                    this.clearListener.a();
                }
            } else if (action.equals(enterEvent)) {
                if (this.pendingCheck().isBusy()) {
                    // As with CursorMoveEvent, a busy panel defers clearAll through pendingAction;
                    // the panel is reset in both cases.
                    this.pendingAction = new ActionTask(0, this.editor, InputConnector.class, "clearAll", "clearAll()V", 0, 1);
                } else {
                    this.editor.clearAll();
                }
                this.pendingCheck().reset();
            } else if (action instanceof MoveCursor) {
                // While the panel is busy, the distance goes to the panel's setHeight and the
                // editor cursor does not move; otherwise English mode resets the panel first.
                if (!this.pendingCheck().isBusy()) {
                    if (Intrinsics.areEqual(this.state.language, "en")) {
                        this.pendingCheck().reset();
                    }
                    this.editor.moveCursor(((MoveCursor) action).chars);
                } else {
                    this.pendingCheck().setHeight(((MoveCursor) action).chars);
                }
            } else if (action instanceof MoveCursorLines) {
                // While the panel is busy, line moves are dropped.
                if (!this.pendingCheck().isBusy()) {
                    if (Intrinsics.areEqual(this.state.language, "en")) {
                        this.pendingCheck().reset();
                    }
                    this.editor.moveCursorLines(((MoveCursorLines) action).lines);
                }
            } else if (action instanceof PickReading) {
                InputListener panel = this.pendingCheck();
                // Reading picks apply only when the active panel is a ZhInputMethod, and are
                // ignored otherwise.
                if (panel instanceof ZhInputMethod) {
                    PickReading pick = (PickReading) action;
                    ((ZhInputMethod) panel).pickReading(pick.index, pick.generation);
                }
            } else if (action.equals(backspaceEvent)) {
                // English mode resets the panel before the editor call.
                if (Intrinsics.areEqual(this.state.language, "en")) {
                    this.pendingCheck().reset();
                }
                this.editor.canUndo();
            } else {
                // Any action that reaches this point and is not TabEvent throws, so each new
                // Action type needs its own branch above.
                if (!action.equals(tabEvent)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                if (this.editor.canRestoreCleared()) {
                    // A busy panel defers restoreCleared through pendingAction; the panel is reset
                    // in both cases.
                    if (this.pendingCheck().isBusy()) {
                        this.pendingAction = new ActionTask(0, this.editor, InputConnector.class, "restoreCleared", "restoreCleared()V", 0, 2);
                        this.pendingCheck().reset();
                    } else {
                        this.editor.restoreCleared();
                        this.pendingCheck().reset();
                    }
                }
            }
            // After these actions, auto-shift is checked again, since they may leave the cursor
            // where a capital is expected.
            if (action.equals(switchLanguage) || action.equals(resetAction) || action.equals(clearAction) || action.equals(actionObject) || action instanceof InputAlt) {
                this.maybeAutoShift();
            }
        }
    }

    public final Gloss getCandidate(int position) {
        // Returns null when the state is restricted, when the strip shows something other than
        // candidates, or when position is out of range; otherwise it looks up makeKey(position),
        // session first.
        if (!this.state.restricted && this.showsCandidates() && position >= 0 && position < this.state.candidates.size()) {
            return this.lookupEntry(this.session, this.makeKey(position));
        }
        return null;
    }

    public final kotlin.Triple makeKey(int index) {
        String reading = (String) CollectionsKt.getOrNull(this.state.candidateReadings, index);
        // The key is (locale, candidate, reading), with "" when there is no reading; it uses
        // this.locale, not state.language, and candidates.get throws for an index outside the
        // list.
        return new kotlin.Triple(this.locale, this.state.candidates.get(index), reading == null ? "" : reading);
    }

    /** Hands resolved glosses to the callbacks waiting for them. */
    public final void notifyResults(FileCache cache) {
        this.prefetchListener.a();
        Iterable waiters = cache.pendingWords;
        // Ready waiters are collected first and removed afterwards, so cache.pendingWords is never
        // changed while it is being iterated.
        ArrayList ready = new ArrayList();
        for (Object waiter : waiters) {
            // A waiter is ready once its key has a non-null gloss in the session or in the shared
            // cache.
            if (this.lookupEntry(cache, (kotlin.Triple) ((kotlin.Pair) waiter).getFirst()) != null) {
                ready.add(waiter);
            }
        }
        Iterator iterator = ready.iterator();
        while (iterator.hasNext()) {
            kotlin.Pair waiter = (kotlin.Pair) iterator.next();
            cache.pendingWords.remove(waiter);
            C.l_2 callback = (C.l_2) waiter.getSecond();
            Gloss gloss = this.lookupEntry(cache, (kotlin.Triple) waiter.getFirst());
            // The callback gets the gloss text.
            callback.b(gloss != null ? gloss.text : null);
        }
    }

    public final boolean isInputEmpty() {
        // Empty means no candidates and no composing text; unlike clearText, t9Picked and the
        // expanded flag are not checked.
        return this.state.candidates.isEmpty() && this.state.composing.length() == 0;
    }

    /**
     * Sends keys to service.predict in batches of 20, so 45 keys make batches of 20, 20 and 5,
     * each requested under the language of its first key. Keys whose entry comes back null are
     * added to languageSet, and lookupCandidates then sends those to service.candidates.
     */
    public final void prefetchBatches(List keys, FileCache cache) {
        if (Intrinsics.areEqual(cache, this.session)) {
            for (List batch : (List<List>) CollectionsKt.chunked(keys, 20)) {
                CandidateSource service = this.service;
                boolean wasAvailable = service.isReady();
                Object result;
                try {
                    ArrayList requests = new ArrayList(CollectionsKt.collectionSizeOrDefault(batch, 10));
                    Iterator iterator = batch.iterator();
                    while (iterator.hasNext()) {
                        kotlin.Triple key = (kotlin.Triple) iterator.next();
                        String text = (String) key.getSecond();
                        String reading = (String) key.getThird();
                        // An empty reading is sent as null, as in lookupCandidates.
                        if (reading.length() == 0) {
                            reading = null;
                        }
                        requests.add(new kotlin.Pair(text, reading));
                    }
                    result = service.predict((String) ((kotlin.Triple) CollectionsKt.first(batch)).getFirst(), requests);
                } catch (Throwable failure) {
                    result = new kotlin.Result.Failure(failure);
                }
                // A batch that throws is skipped and the next batch still runs; its keys are not
                // added to languageSet.
                if (result instanceof kotlin.Result.Failure) {
                    continue;
                }
                List glosses = (List) result;
                Handler handler = this.uiHandler;
                // A null list posts DeliverRetry with all keys passed in, not just this batch, and
                // ends the loop, so later batches are not requested in this call.
                if (glosses == null) {
                    boolean becameAvailable = service.isReady() && !wasAvailable;
                    handler.post(new DeliverRetry(cache, keys, becameAvailable, this));
                    return;
                }
                int index = 0;
                Iterator keyIterator = batch.iterator();
                while (keyIterator.hasNext()) {
                    kotlin.Triple key = (kotlin.Triple) keyIterator.next();
                    int next = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    // When the list is shorter than the batch, the keys without an entry count as
                    // null too.
                    if (CollectionsKt.getOrNull(glosses, index) == null) {
                        cache.languageSet.add(key);
                    }
                    index = next;
                }
                // Deliver when something was found, or when the source was available before the call.
                boolean anyFound = false;
                Iterator glossIterator = glosses.iterator();
                while (glossIterator.hasNext()) {
                    if ((Gloss) glossIterator.next() != null) {
                        anyFound = true;
                        break;
                    }
                }
                if (!anyFound && !wasAvailable) {
                    continue;
                }
                // Results are handed to the UI thread through uiHandler.
                handler.post(new DeliverResults(cache, this, batch, glosses, 1));
            }
        }
    }

    public final void maybeAutoShift() {
        if (Intrinsics.areEqual(this.state.language, "en")) {
            // Requires English, no composing text, shift OFF and an editor asking for capitals; a
            // shift that is not OFF is left as it is.
            if (this.state.composing.length() <= 0 && this.state.shift == LockState.OFF && this.editor.shouldAutoCapitalize()) {
                this.setState(KeyboardState.copy(this.state, null, false, null, LockState.ONCE, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16777207));
            }
        }
    }

    /** The input panel of the active language. */
    public final InputListener pendingCheck() {
        String language = this.state.language;
        // MapsKt.getValue throws NoSuchElementException when no panel is registered for
        // state.language.
        return (InputListener) MapsKt.getValue(this.panelsByLanguage, language);
    }

    /**
     * Commits what the strip shows at position. Each branch except the candidate branch commits
     * text itself and returns; a candidate pick goes to the panel's replace, and counts only when
     * highlightState equals state.generation.
     */
    public final void selectCandidate(int position, int highlightState) {
        boolean wasTranslationMode = this.translationMode;
        InputConnector editor = this.editor;
        KeyboardConfig spec = this.spec;
        // In domain mode, a position past emailSuffixes does nothing and the mode stays on.
        if (wasTranslationMode && !this.state.panels.contains("kaomoji")) {
            String domain = (String) CollectionsKt.getOrNull(spec.params.emailSuffixes, position);
            if (domain != null) {
                this.translationMode = false;
                this.pendingCheck().reset();
                editor.commitText(domain);
                this.stateListener.b(this.state);
                return;
            }
        } else {
            String override = this.overrideText;
            String selected = null;
            if (override != null && !this.state.panels.contains("kaomoji")) {
                String text = this.overrideText;
                if (text != null) {
                    this.overrideText = null;
                    this.pendingCheck().reset();
                    editor.commitText(text);
                    this.stateListener.b(this.state);
                }
                return;
            } else if (Intrinsics.areEqual(this.state.slot, "t9num") && this.state.candidates.isEmpty() && !this.state.panels.contains("kaomoji")) {
                String symbol = (String) CollectionsKt.getOrNull(this.t9Symbols, position);
                if (symbol != null) {
                    editor.commitText(symbol);
                }
                return;
            } else if (this.pasteText == null || !this.isInputEmpty() || this.state.panels.contains("kaomoji")) {
                if (this.state.panels.contains("kaomoji")) {
                    String kaomoji = (String) CollectionsKt.getOrNull(spec.kaomojis, position);
                    if (kaomoji != null) {
                        editor.commitText(kaomoji);
                        KeyboardState current = this.state;
                        // The kaomoji panel closes after one kaomoji is committed.
                        this.setState(KeyboardState.copy(current, null, false, null, null, null, 0, null, 0, null, false, null, null, false, CollectionsKt.minus(current.panels, "kaomoji"), null, null, null, null, null, null, null, null, 0, null, 16769023));
                    }
                    return;
                }
                KeyboardState current = this.state;
                // A pick from an older generation is ignored.
                if (highlightState == current.generation) {
                    boolean[] favorites = this.favoriteFlags;
                    if (position >= 0 && position < favorites.length ? favorites[position] : false) {
                        selected = (String) CollectionsKt.getOrNull(current.candidates, position);
                    }
                    InputListener panel = this.pendingCheck();
                    int[] positions = this.pendingCursorPositions;
                    panel.replace(position >= 0 && position < positions.length ? positions[position] : position, highlightState, selected);
                    this.cursorListener.b(position);
                    if (selected != null) {
                        // soundListener gets the text only for favorite picks, the only case where
                        // selected is set.
                        this.soundListener.b(selected);
                    }
                    KeyboardState latest = this.state;
                    if (latest.expanded) {
                        // An expanded list collapses after a pick.
                        this.setState(KeyboardState.copy(latest, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16773119));
                    }
                }
            } else {
                String paste = this.pasteText;
                if (paste != null) {
                    this.pendingCheck().reset();
                    editor.commitText(paste);
                    // Clearing pasteText makes the strip return to candidates and tells listeners.
                    this.setPasteText(null);
                    this.pasteTimer.a();
                }
                return;
            }
        }
    }

    public final void registerListeners() {
        Iterator iterator = this.panelsByLanguage.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            ((InputListener) entry.getValue()).setGesture(new ImeCallback(key, this, 3));
        }
    }

    /** Queues lookups for shown candidates that are neither in the session nor in the shared cache. */
    public final void refreshCandidates() {
        KeyboardState current = this.state;
        if (current.restricted) {
            return;
        }
        FileCache session = this.session;
        // One key per index, then distinct, so a repeated candidate with the same reading is
        // looked up once.
        kotlin.ranges.IntProgression indices = CollectionsKt.getIndices(current.candidates);
        ArrayList keys = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
        Iterator iterator = indices.iterator();
        while (((kotlin.ranges.IntProgressionIterator) iterator).hasNext()) {
            int index = ((kotlin.ranges.IntProgressionIterator) iterator).nextInt();
            keys.add(this.makeKey(index));
        }
        List distinctKeys = CollectionsKt.distinct(keys);
        ArrayList unknown = new ArrayList();
        Iterator keyIterator = distinctKeys.iterator();
        while (keyIterator.hasNext()) {
            Object item = keyIterator.next();
            kotlin.Triple key = (kotlin.Triple) item;
            // A key counts as known when either cache holds it, even with a null value.
            if (!session.lruCache.containsKey(key) && !this.lruCache.containsKey(key)) {
                unknown.add(item);
            }
        }
        // With nothing unknown, only prefetch runs, for keys held with a null gloss.
        if (unknown.isEmpty()) {
            this.prefetch(distinctKeys, session);
            return;
        }
        // LookupTask runs on mainWorker with both the unknown keys and the full distinct list.
        LookupTask task = new LookupTask(session, this, unknown, distinctKeys, 0);
        this.mainWorker.execute(task);
    }

    /** Maps a layout name to the variant for the current language and input mode. */
    public final String resolveLayout(String target) {
        if (target.equals("main")) {
            KeyboardState current = this.state;
            // The language check alone is not enough: "main.t9" also needs state.t9 to be true.
            boolean hasT9 = Intrinsics.areEqual(current.language, "zh");
            if (hasT9 && current.t9) {
                return "main.t9";
            }
        }
        if (target.equals("symbols") || target.equals("symbols2")) {
            // Symbol layouts get the language as a suffix, so "symbols" in Chinese mode becomes
            // "symbols-zh".
            return target + "-" + this.state.language;
        }
        return target;
    }

    public final void setSelection(int index) {
        this.setState(KeyboardState.copy(this.state, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, index, null, 12582911));
    }

    public final void setCorrection(Hint hint) {
        // The equality check avoids a setState, and with it a lookup refresh, when the hint has
        // not changed.
        if (!Intrinsics.areEqual(this.state.hint, hint)) {
            this.setState(KeyboardState.copy(this.state, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, hint, null, null, null, null, null, null, 0, null, 16744447));
        }
    }

    public final void setPasteText(String text) {
        // Setting the same text again does not notify listeners.
        if (Intrinsics.areEqual(this.pasteText, text)) {
            return;
        }
        this.pasteText = text;
        this.stateListener.b(this.state);
    }

    public final void resetToMain(boolean recognition) {
        // The slot is first set to the plain "main" together with the recognition flag, then
        // SwitchSlot runs through handleAction so resolveLayout can turn it into "main.t9"; that
        // second step also ends domain mode and any computed result, and is skipped while paused.
        this.setState(KeyboardState.copy(this.state, null, recognition, "main", null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, null, 0, null, 16777209));
        this.handleAction(new SwitchSlot("main"));
    }

    public final void setFrame(SentenceTranslation frame) {
        // The equality check avoids a setState when the frame has not changed.
        if (!Intrinsics.areEqual(this.state.translation, frame)) {
            this.setState(KeyboardState.copy(this.state, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, frame, null, null, null, null, 0, null, 16646143));
        }
    }

    public final boolean showsCandidates() {
        // Compares identity: true only when currentList returned state.candidates itself, not
        // another list with equal items.
        return this.currentList() == this.state.candidates;
    }

    /** Fills the card with the gloss: the first sense without bracketed notes, unless the gloss is verbatim. */
    public final WordCard buildCandidateInfo(WordCard seed, Gloss info) {
        String text;
        if (info != null) {
            text = info.text;
            // A cloud gloss is used whole; any other gloss is cut at the first ASCII or full-width
            // semicolon or comma, and bracketed notes are removed, so "apple (fruit); Apple Inc."
            // becomes "apple " and then "apple" after the trim below.
            if (!info.cloud) {
                CharSequence firstSense = (CharSequence) CollectionsKt.first(StringsKt.split(text, new char[]{';', '\uff1b', ',', '\uff0c'}, false, 0));
                text = bracketPattern.replace(firstSense, "");
            }
        } else {
            text = null;
        }
        String trimmed;
        // A null, empty or blank gloss becomes null.
        if (text == null || (trimmed = StringsKt.trim(text).toString()) == null || trimmed.length() <= 0) {
            trimmed = null;
        }
        KeyboardConfig spec = this.spec;
        String language = spec.languages.detectLanguage(seed.word);
        // With a non-blank gloss and a word detected as a language other than this.locale, the
        // card is built from the gloss and the resolved target; otherwise it is built from the word and
        // its detected language.
        if (trimmed != null && !language.equals(this.locale)) {
            String locale = this.locale;
            // resolveTarget receives the detected language and this.locale.
            return WordCard.copy(seed, trimmed, spec.languages.resolveTarget(language, locale), seed.word, null, null, null, null, 497);
        } else {
            return WordCard.copy(seed, seed.word, language, trimmed, null, null, null, null, 497);
        }
    }

    /**
     * Characters that may go straight to the editor in English; the two quote characters do so
     * only when they close an open quote.
     */
    public static final Set punctuation = SetsKt.setOf(new Character[]{',', '.', '!', '?', ';', ':', ')', ']', '}', '\'', '"'});
    /**
     * Matches one bracketed note in ASCII or full-width parentheses, square brackets or full-width
     * lenticular brackets, with no closing bracket inside it.
     */
    public static final Regex bracketPattern = new Regex("[(\uff08\\[\u3010][^)\uff09\\]\u3011]*[)\uff09\\]\u3011]");
    public static final Regex whitespacePattern = new Regex("\\s+");
    /**
     * Matches when the last character could end the local part of an email address.
     */
    public static final Regex emailTailPattern = new Regex("[A-Za-z0-9._%+-]$");
    public final Map panelsByLanguage;
    public final HashMap cache;
    public int[] pendingCursorPositions;
    public boolean[] favoriteFlags;
    /**
     * Cache for the current candidate list; lookups compare their cache with it to drop work for
     * an older list.
     */
    public FileCache session;
    /**
     * Shared across sessions and consulted only when the session holds no entry for a key.
     */
    public final LruCache lruCache;
    public final ExecutorService mainWorker;
    public final Handler uiHandler;
    public final ExecutorService lookupWorker;
    public final ExecutorService retryWorker;
    public final PostUiUpdate idleRunnable;
    public final List t9Symbols;
    public volatile boolean visible;
    public volatile boolean enabled;
    public volatile boolean active;
    public C.a_2 pendingTimer;
    public C.a_2 pasteTimer;
    /**
     * Computed arithmetic result shown in the strip; every action except the two pick actions
     * clears it.
     */
    public String overrideText;
    public volatile String pendingText;
    /**
     * Text shown as a paste preview while input is empty; committing it clears it through
     * setPasteText.
     */
    public String pasteText;
    /**
     * Email domain mode; while on, the strip lists emailSuffixes, and every action except the two
     * pick actions turns it off.
     */
    public boolean translationMode;
    public C.l_2 cursorListener;
    /**
     * Deferred step stored while the panel is busy; cleared at the start of each handled action.
     */
    public C.a_2 pendingAction;
    /**
     * While true, handleAction ignores every action.
     */
    public volatile boolean paused;
    public volatile boolean started;
    public volatile int sessionId;
}
