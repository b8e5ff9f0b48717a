/*
 * Lets one class act as many different single-argument hooks of the input-method service, with the
 * branch chosen by the kind fixed at construction. Most kinds null-check the argument and then
 * either forward it to a service method, update a field on the service or one of its helpers, or
 * post work to the service's handler. Some kinds change shared stores: the emoji usage cache,
 * settings, clipboard history and a daily picks file. The clipboard and picks paths lock their
 * store object before changing it. Any throwable raised inside a branch reaches the caller
 * unchanged.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;
import app.action.OpenApp;
import app.action.Theme;
import app.bridge.LazyValue;
import app.bridge.ShellTask;
import app.client.DeviceInfo;
import app.crypto.InstallState;
import app.crypto.PackManager;
import app.ime.input.ZhInputMethod;
import cn.mivirix.ime.MiviRixImeService;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import keyboard.KeyboardView;
import kotlin.Unit;
import voice.Recognizer;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;

/**
 * Dispatches on kind to one of nineteen callbacks. Each kind casts its argument to a fixed type,
 * so a wrong type fails with ClassCastException. Every kind returns Unit except kind 8, which
 * returns a String.
 */
public final class ServiceAction implements C.l_2 {
    /**
     * Picks the branch in invoke. Kind 17 has no case of its own, so it and any other unlisted
     * value run the default branch, which writes picks.
     */
    public final int kind;
    public final MiviRixImeService service;

    public ServiceAction(MiviRixImeService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final Object invoke(Object value) {
        // The whole switch sits in one try so that every failure leaves through sneakyThrow as the
        // same object. This includes checked exceptions from opening the picks file, which invoke
        // does not declare.
        try {
            switch (kind) {
                case 0: {
                    String route = (String) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(route, "route");
                    // A null route fails the Kotlin null check with an exception before any launch
                    // is attempted.
                    service.launchMainAppRoute(route);
                    return Unit.INSTANCE;
                }
                case 1: {
                    String hint = (String) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(hint, "hint");
                    KeyboardView keyboardView = service.keyboardView;
                    if (keyboardView != null) {
                        // The tip stays up for 6000 ms and carries an action that opens the
                        // language settings route, with a fixed button label. Nothing is shown
                        // while the keyboard view is absent.
                        keyboardView.showTip(hint, 6000L, null, new OpenApp("/settings/language"), "\u53bb\u8bbe\u7f6e", true);
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    String text = (String) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(text, "it");
                    EmojiUsageCache usage = service.emojiUsage;
                    // emojiUsage is a late-initialised property. Reading it before assignment
                    // throws Kotlin's uninitialised-property exception, and the throw null after
                    // it is never reached. Settings, zh, controller and spec are read the same way
                    // further on.
                    if (usage == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("emojiUsage");
                        throw null;
                    }
                    // Kinds 2 and 7 do the same thing: they record one use of the given text.
                    usage.recordUsage(text);
                    return Unit.INSTANCE;
                }
                case 3: {
                    File dir = (File) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(dir, "dir");
                    File filesDir = (File) service.filesDirProvider.getValue();
                    String name = dir.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    // Appends the name of the given file, as UTF-8 text, to the file the provider
                    // returns. The name is written as is, with nothing added around it.
                    FilesKt.appendText(filesDir, name, Charsets.UTF_8);
                    return Unit.INSTANCE;
                }
                case 4: {
                    String id = (String) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(id, "id");
                    // alreadyInstalled becomes true only for the id voice-zh-en whose pack state
                    // is INSTALLED. For every other id it stays false when passed to downloadPack.
                    boolean alreadyInstalled = false;
                    AppServices services = AppServices.INSTANCE;
                    MiviRixImeService service = this.service;
                    PackManager packs = services.getVoicePacks(service);
                    if (id.equals("voice-zh-en")) {
                        EventStore status = packs.getPackState(id);
                        InstallState installed = InstallState.INSTALLED;
                        if (status.state == installed) {
                            alreadyInstalled = true;
                        }
                    }
                    Object versions = PackManager.packTypeVersions;
                    packs.downloadPack(id, alreadyInstalled, new LazyValue(16));
                    // After the download call, the voice pack re-reads the model choice from
                    // settings and refreshes the voice model. Any other id reloads only if it
                    // equals the pack currently in use, and the pending flag is set before
                    // reloadPack is called.
                    if (id.equals("voice-zh-en")) {
                        SettingsStore settings = service.settings;
                        if (settings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("settings");
                            throw null;
                        }
                        service.voiceModelChoice = settings.voiceModelChoice();
                        service.refreshVoiceModel(true);
                    } else if (id.equals(service.currentPackId())) {
                        service.packReloadPending = true;
                        service.reloadPack(true);
                    }
                    return Unit.INSTANCE;
                }
                case 5: {
                    Throwable error = (Throwable) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(error, "error");
                    MiviRixImeService service = this.service;
                    // The error is not handled here. It is wrapped in a ShellTask and posted to
                    // the service's handler, so it is dealt with later on that handler's thread.
                    service.getHandler().post(new ShellTask(service, error, 10));
                    return Unit.INSTANCE;
                }
                case 6: {
                    int intValue = (Integer) value;
                    Set set = MiviRixImeService.routePaths;
                    // Example: 0 counts as firstPicks, while 1 or -3 counts as otherPicks. Each
                    // call adds exactly one to the chosen counter.
                    String mode = intValue == 0 ? "firstPicks" : "otherPicks";
                    service.recordCount(mode, 1);
                    return Unit.INSTANCE;
                }
                case 7: {
                    String text = (String) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(text, "it");
                    EmojiUsageCache usage = service.emojiUsage;
                    if (usage == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("emojiUsage");
                        throw null;
                    }
                    usage.recordUsage(text);
                    return Unit.INSTANCE;
                }
                case 8: {
                    String text = (String) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(text, "it");
                    EmojiUsageCache usage = service.emojiUsage;
                    if (usage == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("emojiUsage");
                        throw null;
                    }
                    // Kind 8 is the only branch whose result is not Unit. It returns the note
                    // stored for the text, or null when the notes map has no entry.
                    return (String) usage.notes.get(text);
                }
                case 9: {
                    MiviRixImeService service = this.service;
                    Map map = (Map) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(map, "it");
                    ZhInputMethod zhEngine = service.zh;
                    if (zhEngine == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("zh");
                        throw null;
                    }
                    // The engine's readings map is replaced by the given map object itself, with
                    // no copy made here.
                    zhEngine.readingsMap = map;
                    return Unit.INSTANCE;
                }
                case 10: {
                    Theme theme = (Theme) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(theme, "it");
                    // The navigation bar colour follows the theme's keyboardBackground colour on
                    // every theme change.
                    int color = theme.colorOf("keyboardBackground");
                    service.applyNavigationBarColor(color);
                    return Unit.INSTANCE;
                }
                case 11: {
                    MiviRixImeService service = this.service;
                    boolean enabled = (Boolean) value;
                    SettingsStore settings = service.settings;
                    if (settings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    // The setting is saved with apply, which writes in the background, and the
                    // static flag is then updated in memory. Turning the setting off also clears
                    // the history and persists the empty list, under a lock on the
                    // ClipboardHistory instance.
                    settings.prefs.edit().putBoolean("clipboardHistory", enabled).apply();
                    ClipboardHistory history = ClipboardHistory.INSTANCE;
                    ClipboardHistory.enabled = enabled;
                    if (!enabled) {
                        synchronized (history) {
                            ClipboardHistory.history.clear();
                            ClipboardHistory.persistHistory();
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 12: {
                    MiviRixImeService service = this.service;
                    String text = (String) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(text, "text");
                    SettingsStore settings = service.settings;
                    if (settings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    // Kind 12 reads the saved preference, defaulting to true, rather than the
                    // static flag. The history is persisted only when ClipFilter matched at least
                    // one entry to remove.
                    if (settings.prefs.getBoolean("clipboardHistory", true)) {
                        synchronized (ClipboardHistory.INSTANCE) {
                            if (CollectionsKt.removeAll(ClipboardHistory.history, new ClipFilter(text, 0))) {
                                ClipboardHistory.persistHistory();
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 13: {
                    String text = (String) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(text, "text");
                    // Keeps the latest text in a service field and does nothing else with it.
                    service.lastGlossText = text;
                    return Unit.INSTANCE;
                }
                case 14: {
                    String text = (String) value;
                    Set set = MiviRixImeService.routePaths;
                    MiviRixImeService service = this.service;
                    // The string's content plays no part: every call posts the same ImeServiceTask
                    // of kind 3.
                    service.getHandler().post(new ImeServiceTask(service, 3));
                    return Unit.INSTANCE;
                }
                case 15: {
                    String tag = (String) value;
                    Set set = MiviRixImeService.routePaths;
                    // Only a null tag posts the idle task. Any non-null tag returns without doing
                    // anything.
                    if (tag == null) {
                        MiviRixImeService service = this.service;
                        service.getHandler().post(service.idleTask);
                    }
                    return Unit.INSTANCE;
                }
                case 16: {
                    MiviRixImeService service = this.service;
                    String key = (String) value;
                    Recognizer recognizer = service.audioController;
                    if (recognizer != null) {
                        synchronized (recognizer) {
                            // Drop the loaded recognizer once its model file is no longer the current one.
                            if (recognizer.recognizer != null && !recognizer.loading
                                    && !Intrinsics.areEqual(recognizer.modelFile, recognizer.modelPathProvider.get())) {
                                recognizer.recognizer = null;
                                recognizer.modelFile = null;
                            }
                        }
                    }
                    // voiceReady can be cleared here but never set. It stays true only while the
                    // voice model number for the current key is at least 2.
                    if (service.voiceReady) {
                        service.voiceReady = service.getVoiceModelNumber(service.getVoiceKey()) >= 2;
                    }
                    // The task is posted after the recognizer check, so a recognizer whose model
                    // file changed has already been dropped when it runs.
                    service.getHandler().post(new ImeServiceTask(service, 4));
                    return Unit.INSTANCE;
                }
                case 18: {
                    // The controller's new state is drawn on the keyboard, when there is one.
                    KeyboardView keyboardView = service.keyboardView;
                    if (keyboardView != null) {
                        keyboardView.render((app.action.KeyboardState) value);
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    MiviRixImeService service = this.service;
                    List picks = (List) value;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(picks, "picks");
                    // The default branch appends the given picks to a per-day file kept by the
                    // shared session store, holding the store's lock for the whole lookup and
                    // write.
                    FileCache store = AppServices.INSTANCE.getSharedSession(service);
                    String date = DeviceInfo.todayDate();
                    synchronized (store) {
                        // An empty list writes nothing and creates no file.
                        if (!picks.isEmpty()) {
                            // The first file listPicks returns for today's date is reused. Only
                            // when there is none is a new name built, such as picks-<date>-<random
                            // UUID>.tsv, inside the directory held in store.value.
                            File file = (File) CollectionsKt.firstOrNull(store.listPicks(date));
                            File file1 = file == null
                                    ? new File((File) store.value, "picks-" + date + "-" + UUID.randomUUID() + ".tsv")
                                    : file;
                            // The picks are joined with an empty separator, prefix and postfix,
                            // and limit -1 means no truncation. Each element is rendered by
                            // TextFormatter(13), so any line breaks must come from that formatter.
                            String text = CollectionsKt.joinToString(picks, "", "", "", -1, "...", new TextFormatter(13));
                            Charset charset = Charsets.UTF_8;
                            Intrinsics.checkNotNullParameter(charset, "charset");
                            // The stream opens in append mode, so picks already written for the
                            // day are kept.
                            FileOutputStream stream = new FileOutputStream(file1, true);
                            try {
                                FilesKt.writeTextImpl(stream, text, charset);
                            } catch (Throwable e) {
                                try {
                                    throw e;
                                } finally {
                                    CloseableKt.closeFinally(stream, e);
                                }
                            }
                            stream.close();
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T checks and converts nothing, so the original throwable
        // is thrown as it is. The RuntimeException return type only lets callers write throw in
        // front of the call.
        throw (T) thrown;
    }
}
