/*
 * Runs one single-argument callback chosen by id, and the id also fixes the types of receiver and
 * argument. Id 0 returns a word by index; 1 reloads dictionary packs; 2 checks a JSON signature; 3
 * releases a stale handwriting model; 4 reads an APK's version code; 5 saves keyboard height
 * settings with rollback; 6 formats a pack status line; 7 parses a learned-word line; any other id
 * forwards a keyboard action. Each case casts its own inputs, so a wrong receiver or argument for
 * the id throws ClassCastException.
 */
package app.handwriting;

import C.l_2;

import app.action.Action;
import app.action.SetShift;
import app.action.LockState;

import actions.KeyboardView;

import app.crypto.CanonicalJson;
import app.crypto.Ed25519;
import app.crypto.InstallState;
import app.crypto.PackManager;
import app.crypto.UpdateManifest;

import app.dict.FormEntry;
import app.dict.PredictiveInputEngine;

import app.ime.SettingsStore;
import app.ime.DictionaryDb;
import app.ime.DictionaryRepository;
import app.ime.EventStore;
import app.ime.AppServices;

import keyboard.KeyAccessibilityProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/** 按 id 分派的一组单参数回调。 */
public final class ActionHandler implements l_2 {
    public final int id;
    public final Object receiver;

    public ActionHandler(int id, Object receiver) {
        this.id = id;
        this.receiver = receiver;
    }

    @Override
    public final Object b(Object obj) {
        switch (this.id) {
            case 0: {
                // An index outside the word list throws rather than returning null.
                int index = (Integer) obj;
                return (CharSequence) ((WordFile) this.receiver).words.get(index);
            }
            case 1: {
                DictionaryRepository repository = (DictionaryRepository) this.receiver;
                boolean unchanged;
                // All of this runs under the cache lock: the DictionaryDb in each pair's second
                // slot is closed, the cache emptied, and the pack list reloaded and swapped in.
                synchronized (repository.databaseCache) {
                    Iterable values = repository.databaseCache.values();
                    for (kotlin.Pair entry : (Iterable<kotlin.Pair>) values) {
                        ((DictionaryDb) entry.getSecond()).close();
                    }
                    repository.databaseCache.clear();
                    ArrayList packs = repository.loadPacks();
                    unchanged = packs.equals(repository.packs);
                    repository.packs = packs;
                }
                // The ready callback runs outside the lock, and only when the reloaded list is not
                // equal to the previous one.
                if (!unchanged) {
                    repository.readyCallback.a();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                JSONObject core = (JSONObject) obj;
                Object packTypeVersions = PackManager.packTypeVersions;
                byte[] key = (byte[]) this.receiver;
                // A null key throws here, before the try block, so it is not turned into false.
                Objects.requireNonNull(key);
                Object verified;
                try {
                    BigInteger modulus = Ed25519.P;
                    // The signature is the Base64-decoded "signature" field of core.
                    byte[] signature = Base64.getDecoder().decode(core.getString("signature"));
                    StringBuilder json = new StringBuilder();
                    // Signed bytes are CanonicalJson's output for core, given "signature" as its
                    // third argument, encoded with Charsets.UTF_8.
                    CanonicalJson.INSTANCE.writeObject(core, json, "signature");
                    String canonical = json.toString();
                    byte[] bytes = canonical.getBytes(Charsets.UTF_8);
                    verified = Ed25519.verifySignature(key, signature, bytes);
                } catch (Throwable e) {
                    verified = new kotlin.Result.Failure(e);
                }
                // Any throwable from reading the field, decoding, canonicalising or verifying
                // becomes false instead of propagating.
                return (Boolean) (verified instanceof kotlin.Result.Failure ? Boolean.FALSE : verified);
            }
            case 3: {
                ModelLoader loader = (ModelLoader) this.receiver;
                String cur = (String) obj;
                // Only a null argument triggers the check; any non-null value returns without
                // touching the loader.
                if (cur == null) {
                    synchronized (loader) {
                        if (loader.cachedModel != null) {
                            WordFile cached = loader.cachedModel;
                            // Under the loader's lock, the cached model is released when its file
                            // differs from what modelDirProvider now reports.
                            if (!Objects.equals(cached != null ? cached.file : null, loader.modelDirProvider.a())) {
                                loader.releaseModel();
                            }
                        }
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                Context context = (Context) this.receiver;
                File apk = (File) obj;
                AppServices pool = AppServices.INSTANCE;
                Object versionCode;
                try {
                    PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
                    if (pkgInfo != null) {
                        // From API 28 the long version code is used; older releases widen the int
                        // versionCode.
                        versionCode = Build.VERSION.SDK_INT >= 28 ? pkgInfo.getLongVersionCode()
                                : (long) pkgInfo.versionCode;
                    } else {
                        versionCode = null;
                    }
                } catch (Throwable e) {
                    versionCode = new kotlin.Result.Failure(e);
                }
                // Returns null when the archive cannot be parsed (null PackageInfo) or when any
                // exception is thrown.
                return (Long) (!(versionCode instanceof kotlin.Result.Failure) ? versionCode : null);
            }
            case 5: {
                KeyAccessibilityProvider values = (KeyAccessibilityProvider) obj;
                Iterable keys = ArraysKt.asList(new String[]{"heightPercent", "bottomOffsetDp", "bottomOffsetBefore"});
                int capacity;
                // Snapshots the three keys before writing, so a failed commit can restore them;
                // the map capacity is at least 16.
                LinkedHashMap previous = new LinkedHashMap<>((capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keys, 10))) < 16 ? 16 : capacity);
                SettingsStore settings = (SettingsStore) this.receiver;
                Iterator iterator = keys.iterator();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    String k = (String) element;
                    Object old = settings.prefs.getAll().get(k);
                    // Missing or non-Integer old values are stored as null, which makes the
                    // rollback remove those keys.
                    previous.put(element, old instanceof Integer ? (Integer) old : null);
                }
                // commit is synchronous, so its result tells whether the write was stored;
                // bottomOffsetBefore is reset to -1 along with the new values.
                boolean committed = settings.prefs.edit().putInt("heightPercent", values.heightPercent)
                        .putInt("bottomOffsetDp", values.bottomOffsetDp).putInt("bottomOffsetBefore", -1).commit();
                if (!committed) {
                    // 提交失败：恢复原先的值
                    SharedPreferences.Editor editor = settings.prefs.edit();
                    for (Map.Entry entry : (Set<Map.Entry>) previous.entrySet()) {
                        String k = (String) entry.getKey();
                        Integer v = (Integer) entry.getValue();
                        if (v == null) {
                            editor.remove(k);
                            continue;
                        }
                        editor.putInt(k, v);
                    }
                    // The rollback uses apply, which is asynchronous and reports nothing; the
                    // caller still gets false.
                    editor.apply();
                }
                return committed;
            }
            case 6: {
                String packName = (String) obj;
                Objects.requireNonNull(packName);
                PackManager manager = (PackManager) this.receiver;
                EventStore state = manager.getPackState(packName);
                UpdateManifest info = (UpdateManifest) manager.installedPacks.get(packName);
                String listedVersion = info != null ? info.version : null;
                // The state ordinal picks the text. Ordinal 0 shows the installed version and
                // appends the listed version only when it differs. The download, failure and
                // not-installed states show the listed version, and ordinal 5 appends the stored
                // error when there is one.
                int ordinal = ((InstallState) state.state).ordinal();
                String suffix = "";
                String status;
                switch (ordinal) {
                    case 0: {
                        UpdateManifest installed = (UpdateManifest) state.installed;
                        status = "已装 " + (installed != null ? installed.version : null)
                                + (listedVersion != null && !listedVersion.equals(installed != null ? installed.version : null)
                                        ? "（清单上 " + listedVersion + "）" : suffix);
                        break;
                    }
                    case 1:
                        status = "下载中 " + (Integer) state.progress + "%（" + listedVersion + "）";
                        break;
                    case 2:
                        status = "失败（" + listedVersion + "）：" + (String) state.error;
                        break;
                    case 3:
                        status = "没装（清单上 " + listedVersion + "）";
                        break;
                    case 4:
                        status = "清单上没有";
                        break;
                    case 5: {
                        String error = (String) state.error;
                        if (error != null) {
                            suffix = "：".concat(error);
                        }
                        status = "还没拿到清单".concat(suffix);
                        break;
                    }
                    default:
                        // An ordinal outside 0..5 throws instead of producing a line.
                        throw new kotlin.NoWhenBranchMatchedException();
                }
                // Each status starts with a newline and a two-space indent before the pack name.
                return "\n  " + packName + " " + status;
            }
            case 7: {
                String line = (String) obj;
                // Expects lines of the form phrase, tab, count; tab > 0 also rejects an empty
                // phrase.
                int tab = StringsKt.indexOf(line, '\t', 0, false);
                Integer count = null;
                if (tab > 0) {
                    String countText = line.substring(tab + 1);
                    count = StringsKt.toIntOrNull(countText);
                }
                // A line is skipped when it has no tab, or its count is missing, not an integer,
                // zero or negative.
                if (count != null && count.intValue() > 0) {
                    String phrase = line.substring(0, tab);
                    HashMap learned = ((PredictiveInputEngine) this.receiver).learnedWords;
                    String key = phrase.toLowerCase(Locale.ROOT);
                    int value;
                    // Entries are keyed by the phrase in lower case (Locale.ROOT), so a later line
                    // differing only in case replaces an earlier one. The entry keeps the original
                    // phrase, and its count is capped at 65535, so 70000 is stored as 65535.
                    learned.put(key, new FormEntry(phrase, (value = count.intValue()) > 65535 ? 65535 : value));
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Action action = (Action) obj;
                // A locked-shift action first sends "17" to onGesture; every action, locked or
                // not, then goes to actionHandler.
                boolean locked = action.equals(new SetShift(LockState.LOCKED));
                KeyboardView view = (KeyboardView) this.receiver;
                if (locked) {
                    view.onGesture.invoke("17");
                }
                view.actionHandler.invoke(action);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
