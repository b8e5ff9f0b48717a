/*
 * Runs one of eleven deferred actions chosen by an integer kind. Each kind casts the stored target
 * to the type it expects and calls into it, and the work runs on whatever thread later runs this
 * runnable. Most kinds are one-line forwards. Kind 3 reloads the pack manifest from disk under the
 * manager's lock, works out which downloaded archives are still wanted and deletes the rest. Kind
 * 7 flushes a candidate-bar update that was held back while touch was active. A target of the
 * wrong type for its kind fails with a ClassCastException when run.
 */
package app.bridge;

import app.action.Theme;
import app.action.VoiceEndEvent;
import app.crypto.PackManager;
import app.crypto.UpdateManifest;
import app.crypto.UpdateUtils;
import app.dict.PredictiveInputEngine;
import app.emoji.CandidateBarView;
import app.emoji.CandidateListView;
import app.emoji.ClipboardPanel;
import app.emoji.EmojiPickerView;
import app.emoji.TranslateTask;
import app.ime.TtsSpeaker;
import actions.KeyboardView;
import cn.mivirix.ime.MiviRixImeService;
import kotlin.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 9 pick a specific action, and any other value falls
     * to the default, which asks a CandidateListView to load more candidates.
     */
    public final int kind;
    /**
     * Receiver of the action; its runtime type must match what the chosen kind casts it to.
     */
    public final Object target;

    public ActionRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((CaptchaView) this.target).showError();
                return;
            case 1:
                TtsSpeaker ttsSpeaker = (TtsSpeaker) this.target;
                // An engine is started only when none is listed yet, so repeated posts do not
                // start another one.
                if (ttsSpeaker.speechEngines.isEmpty()) {
                    ttsSpeaker.startEngine(null);
                    return;
                }
                return;
            case 2:
                Set set = MiviRixImeService.routePaths;
                ((MultiActionCallable) this.target).a();
                return;
            case 3:
                PackManager packManager = (PackManager) this.target;
                Object parsed;
                // Reading and parsing are wrapped so any throwable, such as a missing file or bad
                // content, becomes a Result.Failure instead of escaping run().
                try {
                    parsed = packManager.parseManifest(FilesKt.readText(packManager.manifestFile, Charsets.UTF_8));
                } catch (Throwable th) {
                    parsed = new Result.Failure(th);
                }
                // A failed read or parse leaves map2 null. That skips the install step below, but
                // the archive cleanup still runs against the packs already held.
                Map map2 = (Map) (!(parsed instanceof Result.Failure) ? parsed : null);
                boolean z = false;
                synchronized (packManager.lock) {
                    // The parsed map is installed only while lastFetchTime is 0. Once it holds the
                    // file's modification time, later runs of this case keep the existing map. z
                    // records whether listeners must be told.
                    if (map2 != null && packManager.lastFetchTime == 0L) {
                        packManager.installedPacks = map2;
                        packManager.lastFetchTime = packManager.manifestFile.lastModified();
                        z = true;
                    }
                }
                // Keep archives only for packs missing locally or newer than the local copy.
                Set keepNames;
                // The keep-list is built under the same lock, so the installed map cannot change
                // while it is being read.
                synchronized (packManager.lock) {
                    Iterable packs = packManager.installedPacks.values();
                    ArrayList wanted = new ArrayList<>();
                    for (Object entry : packs) {
                        UpdateManifest manifest = (UpdateManifest) entry;
                        UpdateManifest local = (UpdateManifest) packManager.installed.get(manifest.name);
                        boolean keep;
                        if (local != null) {
                            Object companion = PackManager.packTypeVersions;
                            // A pack that is already installed is kept only when isNewerVersion
                            // reports the manifest version as newer than the installed one.
                            keep = UpdateUtils.isNewerVersion(manifest.version, local.version);
                        } else {
                            keep = true;
                        }
                        if (keep) {
                            wanted.add(entry);
                        }
                    }
                    ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(wanted, 10));
                    Iterator it = wanted.iterator();
                    while (it.hasNext()) {
                        // Each keep-name is getNameAndVersion() plus .zip. For example, a pack
                        // whose getNameAndVersion() gives abc-2 yields abc-2.zip.
                        names.add(((UpdateManifest) it.next()).getNameAndVersion() + ".zip");
                    }
                    keepNames = CollectionsKt.toSet(names);
                }
                // listFiles returns null when the directory is missing or cannot be read, and in
                // that case nothing is deleted.
                File[] listFiles = packManager.downloadDir.listFiles();
                if (listFiles != null) {
                    ArrayList arrayList = new ArrayList<>();
                    for (File file : listFiles) {
                        boolean referenced = false;
                        for (Object keepName : keepNames) {
                            // Matching is a case-sensitive prefix test. A file such as
                            // abc-2.zip.part is kept for keep-name abc-2.zip, and every file that
                            // matches no keep-name is deleted.
                            if (StringsKt.startsWith(file.getName(), (String) keepName, false)) {
                                referenced = true;
                                break;
                            }
                        }
                        if (!referenced) {
                            arrayList.add(file);
                        }
                    }
                    // A file that fails to delete stays in place and the loop carries on.
                    for (Object file : arrayList) {
                        ((File) file).delete();
                    }
                }
                // Listeners are notified only when this run installed a new map. The notification
                // comes after the cleanup and outside the lock.
                if (z) {
                    PackManager.notifyListeners(packManager);
                    return;
                }
                return;
            case 4:
                PredictiveInputEngine predictiveInputEngine = (PredictiveInputEngine) this.target;
                // The pending auto-correct flag is cleared before the learned data is saved.
                predictiveInputEngine.autoCorrectPending = false;
                predictiveInputEngine.persistLearning();
                return;
            case 5:
                ((C.a_2) this.target).a();
                return;
            case 6:
                ((KeyboardView) this.target).eventDispatcher.invoke(VoiceEndEvent.INSTANCE);
                return;
            case 7:
                CandidateBarView candidateBar = (CandidateBarView) this.target;
                // While touch is active nothing happens: the held update stays in pendingUpdate
                // and deferUpdates keeps its value.
                if (!candidateBar.touchActive) {
                    candidateBar.deferUpdates = false;
                    TranslateTask pendingUpdate = candidateBar.pendingUpdate;
                    if (pendingUpdate != null) {
                        // The field is cleared before the task runs, so a later call does not run
                        // the same update again.
                        candidateBar.pendingUpdate = null;
                        pendingUpdate.run();
                        return;
                    }
                    return;
                }
                return;
            case 8:
                ((ClipboardPanel) this.target).dismissReveal();
                return;
            case 9:
                EmojiPickerView emojiPickerView = (EmojiPickerView) this.target;
                Theme theme = emojiPickerView.colors;
                // Rendering waits until colors are set; with no theme this case does nothing.
                if (theme != null) {
                    emojiPickerView.renderEmojis(theme);
                    return;
                }
                return;
            default:
                ((CandidateListView) this.target).loadMoreCandidates();
                return;
        }
    }
}
