/*
 * Handles the outcome of a gloss lookup for one word. A non-null gloss clears the stored miss
 * record and, when the Chinese text qualifies, is queued for saving. A null gloss adds one to the
 * miss count and stores a one-word reason. Saving goes through the word store's writer executor,
 * so this callback only queues the write.
 */
package app.ime;

import app.io.UpdateHelper;
import android.content.SharedPreferences;

import app.crypto.InstallState;
import app.crypto.PackManager;
import app.keyboard.spec.LanguageCatalog;
import cn.mivirix.ime.MiviRixImeService;
import keyboard.InputController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.text.Regex;

/** Stores a looked-up gloss, or records why the lookup gave nothing. */
public final class WordbookMissedCallback implements C.l_2 {
    public final WordStore wordStore;
    public final String zh;
    public final String py;
    public final String lang;
    public final MiviRixImeService service;
    public final LanguageCatalog spec;
    public final String word;

    public WordbookMissedCallback(WordStore wordStore, String zh, String py, String lang, MiviRixImeService service,
            LanguageCatalog spec, String word) {
        this.wordStore = wordStore;
        this.zh = zh;
        this.py = py;
        this.lang = lang;
        this.service = service;
        this.spec = spec;
        this.word = word;
    }

    @Override
    public final Object b(Object obj) {
        WordStore wordStore = this.wordStore;
        String zh = this.zh;
        String py = this.py;
        String lang = this.lang;
        MiviRixImeService service = this.service;
        LanguageCatalog spec = this.spec;
        String word = this.word;
        // The argument is the gloss, or null when the lookup gave nothing.
        String gloss = (String) obj;
        Set set = MiviRixImeService.routePaths;
        if (gloss != null) {
            Regex splitPattern = WordStore.SPLIT_PATTERN;
            // Saving needs zh to be all CJK and the gloss to be non-blank. A blank gloss skips the
            // save but still clears the miss record below.
            if (UpdateHelper.isAllCjk(zh) && !StringsKt.isBlank(gloss)) {
                int version = wordStore.generation;
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                String cleaned = WordStore.SPLIT_PATTERN.replace(gloss, " ");
                // The store's generation is read now and passed with the task, along with today's
                // date and the gloss with each SPLIT_PATTERN match replaced by one space.
                wordStore.writer.execute(new WordUpsertTask(wordStore, version, date, zh, py, cleaned, lang));
            }
            SettingsStore settingsStore = service.settings;
            if (settingsStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
            settingsStore.clearWordbookMissed();
        } else {
            PackManager packManager = AppServices.INSTANCE.getVoicePacks(service);
            List packIds = DictionaryRepository.preferredOrder;
            InstallState state = packManager.getPackState(UpdateHelper.localizedGloss(spec, word)).state;
            // packReady is 1 when the pack state is INSTALLED or UNAVAILABLE, and 0 for every
            // other state.
            int packReady = state != InstallState.INSTALLED && state != InstallState.UNAVAILABLE ? 0 : 1;
            SettingsStore settingsStore = service.settings;
            if (settingsStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
            Regex splitPattern = WordStore.SPLIT_PATTERN;
            InputController inputController = service.controller;
            if (inputController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("controller");
                throw null;
            }
            boolean signedIn = inputController.visible;
            // Reasons are checked in order: a pack that isn't ready gives "pack", otherwise a
            // false visible flag gives "signin", otherwise "network". Example: an INSTALLED pack
            // with visible true gives "network".
            String reason = packReady == 0 ? "pack" : !signedIn ? "signin" : "network";
            SharedPreferences prefs = settingsStore.prefs;
            // The count is read and incremented within one edit, for example 2 becomes 3, and is
            // saved asynchronously with the reason through apply.
            prefs.edit().putInt("wordbookMissed", prefs.getInt("wordbookMissed", 0) + 1)
                    .putString("wordbookMissedWhy", reason)
                    .apply();
        }
        return kotlin.Unit.INSTANCE;
    }
}
