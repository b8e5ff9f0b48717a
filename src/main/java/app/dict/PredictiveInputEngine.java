package app.dict;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import app.action.EngineStatus;
import app.action.InputListener;
import app.action.Result;
import app.action.Stroke;
import app.action.Touch;
import app.bridge.ActionRunnable;
import app.bridge.DispatchTask;
import app.bridge.ImeCallback;
import app.bridge.ShellTask;
import app.bridge.ValueMapper2;
import app.ime.AppServices;
import app.ime.AssetSupplier;
import app.ime.ForwardingTranslator;
import app.ime.TextFormatter;
import keyboard.EngineStatusCallback;
import keyboard.PostUiUpdate;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.text.StringsKt;

public final class PredictiveInputEngine implements InputListener {
    public static final List<String> commonWords = CollectionsKt.listOf(new String[]{"I", "the", "you", "it", "we", "is", "and", "to"});
    public File learnFile;
    public boolean dirty;
    public volatile WordIndex lexiconCache;
    public boolean autoCorrectPending;
    public boolean autoSpaceAllowed;
    public boolean pendingSpace;
    public kotlin.Pair lastCorrection;
    public String lastTypedWord;
    public WordIndex lexicon;
    public int requestSeq;
    public String activeSuggestion;
    public final EngineStatusCallback settings;
    public C.l_2 listener;
    public final Handler workerHandler;
    public final Handler mainHandler;
    public volatile EngineStatus inputState;
    public volatile boolean ready;
    public volatile boolean autoCorrectEnabled;
    public volatile boolean learningEnabled;
    public volatile boolean spaceAfterWord;
    public volatile boolean spaceEnabled;
    public String composingText;
    public String previousWord;
    public List<String> suggestions;
    public String prefix;
    public int selectedIndex;
    public String currentWord;
    public Object displayedCandidates;
    public List currentCandidates;
    public final HashMap<String, Integer> userWords;
    public final HashSet<String> rejectedPairs;
    public final HashMap<String, Integer> wordCache;
    public final HashMap<String, FormEntry> learnedWords;
    public final ActionRunnable persistHandler;

    public PredictiveInputEngine(AssetSupplier langs, EngineStatusCallback settings, AssetSupplier englishDict) {
        AppServices services = AppServices.INSTANCE;

        this.settings = settings;

        this.listener = new TextFormatter(17);

        HandlerThread dictionaryThread = new HandlerThread("input-en");
        dictionaryThread.start();
        this.workerHandler = new Handler(dictionaryThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.inputState = new EngineStatus();
        this.ready = true;
        this.autoCorrectEnabled = true;
        this.learningEnabled = true;
        this.spaceAfterWord = true;
        this.spaceEnabled = true;

        this.composingText = "";
        this.previousWord = "";
        this.suggestions = EmptyList.INSTANCE;
        this.prefix = "";
        this.selectedIndex = -1;
        this.currentWord = "";
        this.displayedCandidates = EmptyList.INSTANCE;
        this.currentCandidates = EmptyList.INSTANCE;
        this.userWords = new HashMap();
        this.rejectedPairs = new HashSet();
        this.wordCache = new HashMap();
        this.learnedWords = new HashMap();

        this.workerHandler.post(new DispatchTask(englishDict, this, langs, 13));
        this.persistHandler = new ActionRunnable(4, this);
    }

    // Lower-cases the word and keeps only the letters a-z and apostrophes.
    public static String normalizeWord(String word) {
        try {
            String lowerCase = word.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < lowerCase.length(); i++) {
                char ch = lowerCase.charAt(i);
                if (('a' <= ch && ch < '{') || ch == '\'') {
                    builder.append(ch);
                }
            }
            String sb = builder.toString();
            Intrinsics.checkNotNullExpressionValue(sb, "toString(...)");
            return sb;
        } catch (Throwable error) {
            throw error;
        }
    }

    public static String capitalizePronounI(String word) {
        if (!Intrinsics.areEqual(word, "i") && !StringsKt.startsWith(word, "i'", false)) {
            return word;
        }
        if (word.length() > 0) {
            char first = Character.toUpperCase(word.charAt(0));
            String substring = word.substring(1);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            StringBuilder builder = new StringBuilder();
            builder.append(first);
            builder.append(substring);
            return builder.toString();
        }
        return word;
    }

    @Override
    public final boolean isActive() {
        this.pendingSpace = false;
        this.lastCorrection = null;
        if (this.composingText.length() == 0) {
            return false;
        }
        String word = this.composingText;
        this.composingText = "";
        postWork(new TextUpdateTask(this, word, 1));
        return false;
    }

    @Override
    public final void setEnabled(boolean z) {
        isActive();
    }

    @Override
    public final void setDelay(long j) {
    }

    @Override
    public final void setText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        if (!(!text.equals("'") || this.composingText.length() <= 0)) {
            pressKey(text, null);
            return;
        }
        AppServices.forwardingTranslator.commitText(text);
        reset();
    }

    @Override
    public final void setGesture(ImeCallback gesture) {
        this.listener = gesture;
    }

    @Override
    public final boolean isShowing() {
        if (this.composingText.length() > 0) {
            String word = this.composingText;
            this.composingText = "";
            this.pendingSpace = false;
            this.lastCorrection = null;
            String correction = this.lastTypedWord;
            if (!Intrinsics.areEqual(this.previousWord, word) || !this.spaceAfterWord) {
                correction = null;
            }
            this.lastTypedWord = null;
            if (correction != null) {
                ForwardingTranslator forwardingTranslator = AppServices.forwardingTranslator;
                if (forwardingTranslator.textBeforeCursor(word.length()).equals(word)) {
                    forwardingTranslator.deleteBeforeCursor(word.length());
                    forwardingTranslator.commitText(correction);
                    this.lastCorrection = new kotlin.Pair(word, correction);
                }
            }
            postWork(new TextUpdateTask(this, word, 0));
            return false;
        }
        boolean emit = this.pendingSpace;
        this.pendingSpace = false;
        this.lastCorrection = null;
        if (emit && this.spaceEnabled && AppServices.forwardingTranslator.textBeforeCursor(1).equals(" ")) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isBusy() {
        return false;
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void replace(int slot, int generation, String text) {
        String word;
        if (generation != this.selectedIndex || (word = (String) CollectionsKt.getOrNull(this.suggestions, slot)) == null) {
            return;
        }
        String composingText = this.prefix;
        if ((composingText.length() > 0) && (!Intrinsics.areEqual(this.composingText, composingText) || !AppServices.forwardingTranslator.textBeforeCursor(composingText.length()).equals(composingText))) {
            return;
        }
        this.pendingSpace = false;
        this.lastCorrection = null;
        this.composingText = "";
        this.autoSpaceAllowed = false;
        if (composingText.length() > 0) {
            AppServices.forwardingTranslator.deleteBeforeCursor(composingText.length());
        }
        boolean z = text == null && this.spaceEnabled;
        AppServices.forwardingTranslator.commitText(text != null ? text : z ? word.concat(" ") : word);
        this.pendingSpace = z;
        postWork(new RecordTask(composingText, this, word));
    }

    @Override
    public final void select(int start, int end) {
    }

    @Override
    public final void show(Stroke stroke, List dots, long j) {
        Intrinsics.checkNotNullParameter(stroke, "stroke");
        Intrinsics.checkNotNullParameter(dots, "dots");
    }

    @Override
    public final boolean hasNext() {
        this.pendingSpace = false;
        this.lastCorrection = null;
        if (this.composingText.length() == 0) {
            return false;
        }
        String word = this.composingText;
        this.composingText = "";
        String winner = this.lastTypedWord;
        if (!Intrinsics.areEqual(this.previousWord, word) || !this.spaceAfterWord) {
            winner = null;
        }
        this.lastTypedWord = null;
        String committed = word;
        if (winner != null) {
            ForwardingTranslator forwardingTranslator = AppServices.forwardingTranslator;
            if (forwardingTranslator.textBeforeCursor(word.length()).equals(word)) {
                forwardingTranslator.deleteBeforeCursor(word.length());
                committed = winner;
                this.lastCorrection = new kotlin.Pair(word, winner);
            }
        }
        String gestures = Intrinsics.areEqual(committed, word) ? " " : committed + " ";
        AppServices.forwardingTranslator.commitText(gestures);
        this.pendingSpace = this.spaceEnabled;
        postWork(new TextUpdateTask(this, committed, 2));
        return true;
    }

    @Override
    public final boolean canUndo() {
        if (!(this.composingText.length() > 0)) {
            kotlin.Pair correction = this.lastCorrection;
            this.lastCorrection = null;
            if (correction != null) {
                String original = (String) correction.getFirst();
                String replacement = (String) correction.getSecond();
                this.pendingSpace = false;
                ForwardingTranslator forwardingTranslator = AppServices.forwardingTranslator;
                String textBeforeCursor = forwardingTranslator.textBeforeCursor(replacement.length() + 1);
                if (textBeforeCursor.length() == replacement.length() + 1 && StringsKt.startsWith(textBeforeCursor, replacement, false)) {
                    forwardingTranslator.deleteBeforeCursor(textBeforeCursor.length());
                    forwardingTranslator.commitText(original + StringsKt.last(textBeforeCursor));
                    postWork(new RecordTask(this, original, replacement));
                    return true;
                }
            }
            if (this.autoSpaceAllowed) {
                this.autoSpaceAllowed = false;
                postWork(new ResetTask(this, 3));
            }
            return false;
        }
        this.pendingSpace = false;
        this.lastCorrection = null;
        this.composingText = StringsKt.dropLast(this.composingText, 1);
        AppServices.forwardingTranslator.deleteBeforeCursor(1);
        postWork(new ResetTask(this, 2));
        return true;
    }

    @Override
    public final void pressKey(String text, Touch touch) {
        Intrinsics.checkNotNullParameter(text, "text");
        Character single = StringsKt.singleOrNull(text);
        if (single == null) {
            return;
        }

        this.pendingSpace = false;
        this.lastCorrection = null;
        this.autoSpaceAllowed = false;

        AppServices.forwardingTranslator.commitText(text);
        char c = single.charValue();
        this.composingText += c;

        postWork(new AppendCharTask(this, c));
    }

    @Override
    public final void setHeight(int height) {
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void typeChar(char c) {
    }

    @Override
    public final void reset() {
        this.composingText = "";
        this.autoSpaceAllowed = false;
        this.pendingSpace = false;
        this.lastCorrection = null;
        this.lastTypedWord = null;
        postWork(new ResetTask(this, 1));
    }

    public final void refreshSuggestions() {
        postWork(new ResetTask(this, 0));
    }

    public final void loadSuggestions(String prefix) {
        List output;
        this.currentWord = "";
        this.activeSuggestion = null;
        this.displayedCandidates = EmptyList.INSTANCE;

        if (!this.ready) {
            output = EmptyList.INSTANCE;
        } else {
            WordIndex index = this.lexicon;
            if (index == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lexicon");
                throw null;
            }

            String normalizeWord = normalizeWord(prefix);

            List topWords = (List) index.linksByWord.get(normalizeWord);
            if (topWords == null) {
                topWords = EmptyList.INSTANCE;
            }

            Iterable<WordScore> iterable = CollectionsKt.take(topWords, 8);

            Collection mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                String word = ((WordScore) item).word;

                String display = capitalizePronounI(word);
                mapped.add(display);
            }

            List list = (List) mapped;

            output = !list.isEmpty() ? list : commonWords;
        }

        this.currentCandidates = output;

        int requestSeq = ++this.requestSeq;

        Result result = new Result("", this.currentCandidates, EmptyList.INSTANCE, requestSeq, null, 0, false, null, null, 496);

        this.mainHandler.post(new ShellTask(this, result, 15));
    }

    public final void updateCandidates() {
        String normalizeWord = normalizeWord(this.currentWord);
        String correction = null;
        this.activeSuggestion = null;

        if (normalizeWord.length() == 0) {
            this.displayedCandidates = EmptyList.INSTANCE;
        } else {
            Object suggester = Suggester.corrections;
            WordIndex index = this.lexicon;
            if (index == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lexicon");
                throw null;
            }
            Suggester suggester2 = new Suggester(index, normalizeWord);

            if (this.learningEnabled) {
                Iterator<Map.Entry<String, FormEntry>> it = this.learnedWords.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, FormEntry> next = it.next();
                    String key = (String) next.getKey();
                    FormEntry value = (FormEntry) next.getValue();
                    if (StringsKt.startsWith(key, normalizeWord, false)) {
                        WordIndex index2 = this.lexicon;
                        if (index2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("lexicon");
                            throw null;
                        }
                        if (index2.scores.get(key) != null) {
                            continue;
                        } else {
                            if (key.equals(normalizeWord)) {
                                if (value.count >= 3) {
                                    suggester2.add(new Candidate(normalizeWord, 1000000, false, false));
                                }
                            } else {
                                // Learned completions score lower the more letters they add.
                                int score = 920000 - ((key.length() - normalizeWord.length()) * 900);
                                suggester2.add(new Candidate(key, score, false, false));
                            }
                        }
                    }
                }
            }

            ValueMapper2 valueMapper = new ValueMapper2(1, this, PredictiveInputEngine.class, "learnedBonus", "learnedBonus(Ljava/lang/String;)I", 0, 3);
            Collection values = suggester2.candidates.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            CandidateComparator comparator = new CandidateComparator(0, valueMapper);

            List<Candidate> candidates = CollectionsKt.sortedWith(values, new CandidateComparator(1, comparator));

            if (this.autoCorrectEnabled && this.spaceAfterWord) {
                boolean learned = false;
                if (this.learningEnabled) {
                    FormEntry entry = this.learnedWords.get(normalizeWord);
                    if (entry != null) {
                        learned = entry.count >= 3;
                    } else {
                        learned = false;
                    }
                } else {
                    learned = false;
                }
                if (!learned) {
                    Candidate candidate = (Candidate) CollectionsKt.firstOrNull(candidates);
                    if (candidate != null) {
                        boolean lexiconHit = candidate.correction && candidate.autoCommit && !candidate.word.equals(normalizeWord);
                        boolean allowed = false;
                        if (lexiconHit) {
                            String word = candidate.word;
                            // Pair key: typed word and candidate, separated by a NUL character.
                            StringBuilder pairKey = new StringBuilder();
                            pairKey.append(normalizeWord(normalizeWord));
                            pairKey.append("\u0000");
                            pairKey.append(normalizeWord(word));
                            boolean rejected = this.rejectedPairs.contains(pairKey.toString());
                            allowed = !rejected;
                        }
                        if (allowed) {
                            correction = formatCandidate(candidate.word);
                        }
                    }
                }
            }
            this.activeSuggestion = correction;

            Iterable iterable = CollectionsKt.take(candidates, 16);

            Collection mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                Candidate candidate2 = (Candidate) item;

                String word = candidate2.word;

                String display = !word.equals(normalizeWord) ? formatCandidate(candidate2.word) : this.currentWord;
                mapped.add(display);
            }
            this.displayedCandidates = (List) mapped;
        }

        String suggestion = this.activeSuggestion;
        String prefix = this.currentWord;
        boolean z = prefix.length() == 0;
        Object displayed = z ? this.currentCandidates : this.displayedCandidates;

        int requestSeq = ++this.requestSeq;

        boolean autoHighlight = this.currentWord.length() > 0 && Intrinsics.areEqual(CollectionsKt.firstOrNull((List) this.displayedCandidates), this.currentWord);

        Result result = new Result("", (List) displayed, EmptyList.INSTANCE, requestSeq, null, 0, autoHighlight, null, null, 432);

        this.mainHandler.post(new PostUiUpdate(this, suggestion, prefix, result, 6));
    }

    public final String formatCandidate(String rawWord) {
        String learned;
        if (this.learningEnabled) {
            WordIndex index = this.lexicon;
            if (index == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lexicon");
                throw null;
            }
            if (index.scores.get(rawWord) != null) {
                learned = null;
            } else {
                FormEntry entry = this.learnedWords.get(rawWord);
                if (entry != null) {
                    learned = entry.form;
                } else {
                    learned = null;
                }
            }
        } else {
            learned = null;
        }
        String result = learned != null ? learned : capitalizePronounI(rawWord);
        if (this.currentWord.length() > 1) {
            boolean hasUpper = false;
            String typed = this.currentWord;
            int i = 0;
            while (true) {
                if (i >= typed.length()) {
                    hasUpper = true;
                    break;
                }
                char ch = typed.charAt(i);
                if (!Character.isUpperCase(ch)) {
                    break;
                } else {
                    i++;
                }
            }
            if (hasUpper) {
                String upperCase = result.toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                return upperCase;
            }
        }
        String typed = this.currentWord;
        Intrinsics.checkNotNullParameter(typed, "<this>");
        Character startsUpper = typed.length() == 0 ? null : Character.valueOf(typed.charAt(0));
        if (!(startsUpper != null && Character.isUpperCase(startsUpper.charValue())) || result.length() <= 0) {
            return result;
        }
        char first = Character.toUpperCase(result.charAt(0));
        String substring = result.substring(1);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(substring);
        return builder.toString();
    }

    public final void postWork(C.a_2 work) {
        this.workerHandler.post(new ShellTask(work, this, 14));
    }

    // Writes the learned words to a temporary file, then renames it over the target.
    public final void persistLearning() {
        File path = this.learnFile;
        if (path == null) {
            return;
        }
        if (!this.dirty) {
            path = null;
        }
        if (path == null) {
            return;
        }
        try {
            File parent = path.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File file = new File(path.getPath() + ".tmp");
            FileOutputStream out = new FileOutputStream(file);
            OutputStreamWriter in = new OutputStreamWriter(out, Charsets.UTF_8);
            BufferedWriter writer = new BufferedWriter(in, 8192);
            try {
                for (Object entry : this.learnedWords.values()) {
                    Intrinsics.checkNotNullExpressionValue(entry, "next(...)");
                    FormEntry item = (FormEntry) entry;
                    writer.append(item.form).append('\t').append(String.valueOf(item.count)).append('\n');
                }
                writer.close();
                if (!file.renameTo(path)) {
                    return;
                }
                this.dirty = false;
            } catch (Throwable error) {
                try {
                    throw error;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(writer, error);
                    throw rethrown;
                }
            }
        } catch (IOException e) {
            Log.w("input-en", "persist learning failed", e);
        }
    }
}
