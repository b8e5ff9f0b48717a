package app.dict;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import kotlin.text.StringsKt;

public final class RecordTask implements C.a_2 {
    public final int kind;
    public final PredictiveInputEngine state;
    public final String text;
    public final String normalizedText;

    public RecordTask(PredictiveInputEngine state, String text, String newText) {
        this.kind = 1;
        this.state = state;
        this.text = text;
        this.normalizedText = newText;
    }

    public RecordTask(String text, PredictiveInputEngine state, String newText) {
        this.kind = 0;
        this.text = text;
        this.state = state;
        this.normalizedText = newText;
    }

    @Override
    public final Object run() {
        switch (kind) {
            case 0: {
                String text = this.text;
                PredictiveInputEngine state = this.state;
                String newText = this.normalizedText;
                if (text.length() > 0) {
                    String word = PredictiveInputEngine.normalizeWord(text);
                    String string52 = PredictiveInputEngine.normalizeWord(newText);
                    if (!word.equals(string52)) {
                        // Pair key: original word and chosen word separated by NUL
                        String string4 = word + "\u0000" + string52;
                        HashSet rejectedPairs = state.rejectedPairs;
                        if (rejectedPairs.contains(string4)) {
                            HashMap wordCache = state.wordCache;
                            Integer arg2 = (Integer) wordCache.get(string4);
                            int i6 = (arg2 != null ? arg2.intValue() : 0) + 1;
                            if (i6 > 8) {
                                i6 = 8;
                            }
                            wordCache.put(string4, Integer.valueOf(i6));
                            if (i6 >= 3) {
                                rejectedPairs.remove(string4);
                                state.userWords.remove(string4);
                                wordCache.remove(string4);
                            }
                        }
                    }
                }
                if (state.learningEnabled) {
                    String string5 = StringsKt.trim(newText).toString();
                    if (string5.length() != 0) {
                        HashMap learnedWords = state.learnedWords;
                        String lowerCase = string5.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        Object arg3 = learnedWords.get(lowerCase);
                        if (arg3 == null) {
                            arg3 = new FormEntry(string5, 0);
                            learnedWords.put(lowerCase, arg3);
                        }
                        FormEntry i71 = (FormEntry) arg3;
                        int i9 = i71.count + 1;
                        if (i9 > 65535) {
                            i9 = 65535;
                        }
                        i71.count = i9;
                        i71.form = string5;
                        state.dirty = true;
                        if (!state.autoCorrectPending) {
                            state.autoCorrectPending = true;
                            state.workerHandler.postDelayed(state.persistHandler, 3000L);
                        }
                    }
                }
                state.loadSuggestions(newText);
                return Unit.INSTANCE;
            }
            default: {
                PredictiveInputEngine state = this.state;
                String text = this.text;
                String newText = this.normalizedText;
                String pairKey = PredictiveInputEngine.normalizeWord(text) + "\u0000" + PredictiveInputEngine.normalizeWord(newText);
                Integer previous = (Integer) state.userWords.get(pairKey);
                int count = (previous != null ? previous.intValue() : 0) + 1;
                if (count > 8) {
                    count = 8;
                }
                state.userWords.put(pairKey, Integer.valueOf(count));
                state.wordCache.remove(pairKey);
                if (count >= 2) {
                    state.rejectedPairs.add(pairKey);
                }
                if (state.learningEnabled) {
                    HashMap learnedWords = state.learnedWords;
                    String lowerCase = text.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    Object entry = learnedWords.get(lowerCase);
                    if (entry == null) {
                        entry = new FormEntry(text, 0);
                        learnedWords.put(lowerCase, entry);
                    }
                    FormEntry formEntry = (FormEntry) entry;
                    if (formEntry.count < 3) {
                        formEntry.count = 3;
                        state.dirty = true;
                        if (!state.autoCorrectPending) {
                            state.autoCorrectPending = true;
                            state.workerHandler.postDelayed(state.persistHandler, 3000L);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
