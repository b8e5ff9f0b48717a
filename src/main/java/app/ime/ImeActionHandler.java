/*
 * Dispatches keyboard callbacks for the input-method service. One object serves two roles: it
 * opens assets under the spec folder, and it acts as a two-argument function whose kind, fixed at
 * construction, picks one action. The actions are translating the field's text or selection,
 * speaking text with the stored volume and rate, recording a voice model load result and writing a
 * pack checksum, saving an emoji tone choice, accumulating touch statistics, and copying the
 * field's text to the clipboard. Each branch reads or writes shared state on the service, shows
 * feedback through its keyboard view when that view exists, and returns Unit.
 */
package app.ime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.inputmethod.InputConnection;

import app.action.StackTraceUtil;
import app.keyboard.spec.AssetOpener;
import app.bridge.BridgeCallTask;
import app.bridge.FileNameComparator;
import app.crypto.PackManager;
import kotlin.jvm.functions.Function2;
import app.io.UpdateHelper;
import kotlin.ranges.IntRange;
import cn.mivirix.ime.MiviRixImeService;
import keyboard.InputController;
import keyboard.KeyboardView;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import kotlin.collections.CollectionsKt;

/**
 * The kind passed to the constructor never changes for an instance, and any value other than 0, 1,
 * 2, 4 or 5 runs the copy branch at the end of invoke.
 */
public final class ImeActionHandler implements C.p_2, AssetOpener {
    public final int kind;
    /**
     * Every branch works through this service: settings, controller, keyboard view, executor,
     * caches and counters are all read from or written to it.
     */
    public final MiviRixImeService service;

    public ImeActionHandler(MiviRixImeService miviRixImeService, int kind) {
        this.kind = kind;
        this.service = miviRixImeService;
    }

    /**
     * Resolves spec paths against the app's assets by prefixing the spec folder, so a path of
     * layout.json opens spec/layout.json; a missing asset surfaces as the IOException thrown by
     * AssetManager.open.
     */
    @Override
    public InputStream open2(String path) throws IOException {
        Set set = MiviRixImeService.routePaths;
        Intrinsics.checkNotNullParameter(path, "path");
        InputStream stream = service.getAssets().open("spec/".concat(path));
        Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
        return stream;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0: {
                // Translate branch: the connection is only null-checked, and all text comes from
                // the segment.
                InputConnection inputConnection = (InputConnection) first;
                Segment segment = (Segment) second;
                Set set = MiviRixImeService.routePaths;
                Intrinsics.checkNotNullParameter(inputConnection, "<unused var>");
                MiviRixImeService miviRixImeService = this.service;
                // A null segment means the field's content could not be read, so only a tip is
                // shown and nothing is translated.
                if (segment == null) {
                    KeyboardView keyboardView = miviRixImeService.keyboardView;
                    if (keyboardView != null) {
                        keyboardView.showTip("读不到这个输入框的内容");
                    }
                } else {
                    int start = segment.start;
                    int end = segment.end;
                    // The bounds become a range only when start is below end, and the substring
                    // then runs from the range's first index through its last inclusive; an empty
                    // or reversed selection, such as start 3 and end 3, leaves the range null and
                    // the whole text is used.
                    IntRange indexRange = UpdateHelper.rangeUntil(start, end);
                    if (start >= end) {
                        indexRange = null;
                    }
                    String text = segment.text;
                    if (indexRange != null) {
                        Intrinsics.checkNotNullParameter(text, "<this>");
                        String substring = text.substring(indexRange.getFirst(), indexRange.getLast() + 1);
                        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                        text = substring;
                    }
                    String message;
                    // Checks run in a fixed order: blank text first, with a different tip
                    // depending on whether a selection was used, then privacy mode, then a
                    // restricted field; message stays null only when all pass. Uninitialized
                    // settings or controller throw instead of being skipped.
                    if (StringsKt.isBlank(text)) {
                        if (indexRange == null) {
                            message = "输入框没有文字";
                        } else {
                            message = "选中的只有空白";
                        }
                    } else {
                        SettingsStore appSettings = miviRixImeService.settings;
                        if (appSettings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("settings");
                            throw null;
                        }
                        if (appSettings.isPrivacyMode()) {
                            message = "隐私模式下不翻译";
                        } else {
                            InputController inputController = miviRixImeService.controller;
                            if (inputController == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("controller");
                                throw null;
                            }
                            if (inputController.state.restricted) {
                                message = "这个输入框不能翻译";
                            } else {
                                message = null;
                            }
                        }
                    }
                    if (message != null) {
                        KeyboardView keyboardView = miviRixImeService.keyboardView;
                        if (keyboardView != null) {
                            keyboardView.showTip(message);
                        }
                    } else {
                        // Each accepted request increments the service's translation counter and
                        // hands the new value to the background task, so every request carries a
                        // number distinct from earlier ones.
                        miviRixImeService.recordCount("translate", 1);
                        int generation = miviRixImeService.translationGen + 1;
                        miviRixImeService.translationGen = generation;
                        KeyboardView keyboardView = miviRixImeService.keyboardView;
                        if (keyboardView != null) {
                            // The progress tip gets a 60000 ms duration because the translation
                            // runs on the background executor, not on this thread.
                            keyboardView.showTip("翻译中…", 60000L, null, null, null, false, false);
                        }
                        DictionaryRepository userDictionary = AppServices.INSTANCE.getUserDictionary(miviRixImeService);
                        // The task receives the range too, which is null when the whole text is
                        // sent.
                        miviRixImeService.backgroundExecutor.execute(new BridgeCallTask(miviRixImeService, text, userDictionary, generation, indexRange, 2));
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // Speak branch: nothing happens when no speaker exists, but a speaker with
                // uninitialized settings throws.
                String text = (String) first;
                String lang = (String) second;
                Set set = MiviRixImeService.routePaths;
                Intrinsics.checkNotNullParameter(text, "text");
                Intrinsics.checkNotNullParameter(lang, "lang");
                MiviRixImeService miviRixImeService = this.service;
                TtsSpeaker ttsSpeaker = miviRixImeService.syncTask;
                if (ttsSpeaker != null) {
                    SettingsStore appSettings = miviRixImeService.settings;
                    if (appSettings != null) {
                        // The stored volume is clamped to 0 through 100 and scaled to a fraction,
                        // so a stored 150 gives 1.0 and 40 gives 0.4.
                        float volume = UpdateHelper.clampInt(appSettings.prefs.getInt("pronounceVolume", 100), 0, 100) / 100.0f;
                        SettingsStore rateSettings = miviRixImeService.settings;
                        if (rateSettings != null) {
                            // The speech rate is an index into keyScales, defaulting to 1 and
                            // clamped to the array bounds, so an out-of-range stored value picks
                            // the first or last scale instead of throwing.
                            int speechRate = rateSettings.prefs.getInt("speechRate", 1);
                            float[] scales = SettingsStore.keyScales;
                            Intrinsics.checkNotNullParameter(scales, "<this>");
                            ttsSpeaker.speak(text, lang, volume, scales[UpdateHelper.clampInt(speechRate, 0, scales.length - 1)], false);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("settings");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                MiviRixImeService miviRixImeService = this.service;
                // Voice model load result: first is the elapsed milliseconds and second the error,
                // null on success.
                long longValue = (Long) first;
                Throwable error = (Throwable) second;
                Set set = MiviRixImeService.routePaths;
                // This deletion runs on success and failure alike, and any exception is swallowed
                // so logging still happens.
                try {
                    ((File) miviRixImeService.filesDirProvider.getValue()).delete();
                } catch (Throwable ignored) {
                }
                // Storing the error unconditionally also clears a previous error when this load
                // succeeds.
                miviRixImeService.initError = error;
                StringBuilder sb = new StringBuilder("语音模型");
                String status;
                // On failure the status adds the time and a description of the error; on success
                // it reports ready with the time.
                if (error == null) {
                    status = "就绪 " + longValue + "ms";
                } else {
                    status = "加载失败 " + longValue + "ms " + StackTraceUtil.describeThrowable(error, 300);
                }
                sb.append(status);
                EventLogger.log("voice", sb.toString());
                // Only after a successful load are the voice file and marker removed and the
                // checksum written; each deletion ignores its own failure.
                if (error == null) {
                    try {
                        miviRixImeService.getVoiceFile().delete();
                    } catch (Throwable ignored) {
                    }
                    try {
                        ((File) miviRixImeService.voiceMarkerProvider.getValue()).delete();
                    } catch (Throwable ignored) {
                    }
                    File packDir = AppServices.INSTANCE.getVoicePacks(miviRixImeService).getPackDir("voice-zh-en");
                    // The checksum file is written only when the pack directory exists and has no
                    // .sha256 yet, so a later successful load leaves an existing file untouched.
                    if (packDir != null && !new File(packDir, ".sha256").exists()) {
                        // Failures while writing the checksum file are ignored.
                        try {
                            // Content files are sorted with the comparator before joining, so the
                            // result does not depend on directory listing order; the separators
                            // are empty and a limit of -1 means no truncation.
                            String digest = CollectionsKt.joinToString(CollectionsKt.sortedWith(PackManager.listContentFiles(packDir), new FileNameComparator(2)), "", "", "", -1, "...", new TextFormatter(15));
                            FileOutputStream fileOutputStream = new FileOutputStream(new File(packDir, ".sha256"));
                            try {
                                byte[] bytes = digest.getBytes(Charsets.UTF_8);
                                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                                fileOutputStream.write(bytes);
                                // Syncing the descriptor forces the written bytes to the storage
                                // device before the stream is closed.
                                fileOutputStream.getFD().sync();
                            } catch (Throwable writeError) {
                                // On a write failure the stream is closed with that error attached
                                // and the error is rethrown, to be discarded by the outer catch.
                                try {
                                    throw writeError;
                                } catch (Throwable rethrown) {
                                    UpdateHelper.closeWithCause(fileOutputStream, writeError);
                                    throw rethrown;
                                }
                            }
                            fileOutputStream.close();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 4: {
                MiviRixImeService miviRixImeService = this.service;
                // Emoji tone branch: the toned variant is stored in notes keyed by the base emoji,
                // then the cache is saved.
                String base = (String) first;
                String toned = (String) second;
                Set set = MiviRixImeService.routePaths;
                Intrinsics.checkNotNullParameter(base, "base");
                Intrinsics.checkNotNullParameter(toned, "toned");
                EmojiUsageCache emojiUsageCache = miviRixImeService.emojiUsage;
                if (emojiUsageCache != null) {
                    // Tone choices are stored and saved only while the cache is not paused;
                    // otherwise the call has no effect.
                    if (!emojiUsageCache.paused) {
                        emojiUsageCache.notes.put(base, toned);
                        emojiUsageCache.save();
                    }
                    return Unit.INSTANCE;
                }
                // Reached only when the cache was never set, which throws rather than dropping the
                // choice.
                Intrinsics.throwUninitializedPropertyAccessException("emojiUsage");
                throw null;
            }
            case 5: {
                // Touch statistics: each call adds one to the counter and adds both values and
                // their squares to running sums. After samples (2, 3) and (4, 5) the counter is 2,
                // rate 6, peak 20, low 8 and high 34, which is enough to derive a mean of 3 and a
                // variance of 20/2 − 3² = 1 for the first value.
                float floatValue = (Float) first;
                float floatValue1 = (Float) second;
                ModelStats modelStats = this.service.touchStats;
                if (modelStats != null) {
                    modelStats.timestamp++;
                    modelStats.rate += (double) floatValue;
                    modelStats.peak += (double) floatValue * (double) floatValue;
                    modelStats.low += (double) floatValue1;
                    modelStats.high += (double) floatValue1 * (double) floatValue1;
                    // The loaded flag marks that at least one sample has been added; with no stats
                    // object the sample is dropped.
                    modelStats.loaded = true;
                }
                return Unit.INSTANCE;
            }
            default: {
                // Copy branch: the whole segment text is copied, not a selection, and the
                // connection is only null-checked.
                InputConnection inputConnection = (InputConnection) first;
                Segment segment = (Segment) second;
                Intrinsics.checkNotNullParameter(inputConnection, "<unused var>");
                String text = null;
                if (segment != null) {
                    text = segment.text;
                }
                MiviRixImeService miviRixImeService = this.service;
                // Null text and empty text get different tips below; only non-empty text reaches
                // the clipboard and is remembered on the service.
                if (text != null && text.length() != 0) {
                    miviRixImeService.lastCopiedText = text;
                    miviRixImeService.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", text));
                    // Trim characters that are not letters or digits from both ends.
                    int start = 0;
                    int end = text.length() - 1;
                    boolean startFound = false;
                    // The loop first advances start until it sits on a letter or digit, then moves
                    // end back until it does too. For !!我爱你!! start stops at 2 and end at 4,
                    // leaving the three-character core. Text with no letters or digits pushes
                    // start past end, so the core becomes empty.
                    while (start <= end) {
                        boolean letterOrDigit = Character.isLetterOrDigit(text.charAt(startFound ? end : start));
                        if (!startFound) {
                            if (letterOrDigit) {
                                startFound = true;
                                continue;
                            }
                            start++;
                            continue;
                        }
                        if (letterOrDigit) {
                            break;
                        }
                        end--;
                    }
                    // Only an exact match of the trimmed core with this phrase picks the alternate
                    // label; any other text shows the regular copied label, each for 1500 ms.
                    boolean loveMessage = Intrinsics.areEqual(text.subSequence(start, end + 1).toString(), "我爱你");
                    KeyboardView keyboardView = miviRixImeService.keyboardView;
                    if (keyboardView != null) {
                        keyboardView.showTip("已复制输入框内容", 1500L, loveMessage ? "I LOVE YOU" : "COPIED");
                    }
                } else {
                    KeyboardView keyboardView = miviRixImeService.keyboardView;
                    if (keyboardView != null) {
                        keyboardView.showTip(text == null ? "读不到这个输入框的内容，没法复制" : "输入框里还没有文字");
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
