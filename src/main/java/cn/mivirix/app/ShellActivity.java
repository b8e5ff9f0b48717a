/*
 * Hosts the settings page in a WebView and answers the page's calls. onCreate builds the view,
 * registers the JavaScript bridge, the input-method observers and the pack listener, then loads
 * the page at the saved or requested route. invokeMethod maps a method name to settings, account,
 * inbox, wordbook, update, pack, preview or input-method work. deliverResult turns the return
 * value or the failure into a JSON reply, and EventScript runs that reply on the UI thread. The
 * update path runs from newerUpdate to startDownload, which enqueues a DownloadManager job;
 * installUpdate and installApk then stream the file into a PackageInstaller session whose status
 * intent comes back through onInstallIntent. The static volatile fields are shared between the
 * shell, its helper tasks and the broadcast receiver across threads.
 */
package cn.mivirix.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.bridge.BackCallbackCompat;
import app.bridge.BackInvokeCallback;
import app.bridge.CaptchaView;
import app.bridge.CaptchaWebViewClient;
import app.bridge.ConsumeLongClickListener;
import app.bridge.DelayedRunnable;
import app.bridge.DispatchTask;
import app.bridge.DownloadResultHandler;
import app.bridge.EmptyInputCallback;
import app.bridge.ExitOnFalseCallback;
import app.bridge.FileChooserClient;
import app.bridge.FileNameComparator;
import app.bridge.ImeCallback;
import app.bridge.ImeChangeObserver;
import app.bridge.JsBridge;
import app.bridge.LazyValue;
import app.bridge.MultiActionCallable;
import app.bridge.NoopInputListener;
import app.bridge.ResultReporter;
import app.bridge.ShellBackgroundTask;
import app.bridge.ShellStateSupplier;
import app.bridge.ShellTask;
import app.bridge.SpeechAndViewHelper;
import app.bridge.TaskProgress;
import app.bridge.TaskState;
import app.bridge.ValueCallable;
import app.bridge.ValueMapper;
import app.bridge.ValueMapper2;
import app.bridge.ViewLayoutListener;
import app.action.OpenPanel;
import app.client.AccountApi;
import app.client.ApiClient;
import app.client.ApiException;
import app.client.CrashReporter;
import app.client.DownloadUtils;
import app.client.NoticeSync;
import app.client.UpdateInfo;
import app.client.UpdateManager;
import app.crypto.PackManager;
import app.crypto.UpdateManifest;
import app.ime.AppServices;
import app.ime.EventLogger;
import app.ime.EventStore;
import app.ime.FeedbackHelper;
import app.ime.SettingsStore;
import app.ime.TtsSpeaker;
import app.ime.WordEntry;
import app.ime.WordStore;
import app.keyboard.spec.KeyboardConfig;
import app.io.UpdateHelper;
import keyboard.InputController;
import keyboard.KeyboardView;

import kotlin.Unit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The settings shell: a WebView page served from assets/ui through the virtual host
 * appassets.androidplatform.net (other hosts are blocked). The page calls
 * zcBridge.call(id, method, paramsJson); answers go to zcReply(id, reply) and events to
 * zcEvent(name, payload). The intent extra "cn.mivirix.route" names the page route to open.
 */
public final class ShellActivity extends Activity {
    /** Read by the helpers only to make sure this class is initialised; it holds nothing. */
    public static final List sizeLabels = kotlin.collections.CollectionsKt.emptyList();
    /**
     * interceptAsset compares each request's host to this exactly, and any other host, or none, is
     * answered with 403.
     */
    public static final String HOST = "appassets.androidplatform.net";
    /**
     * A route is added as the URL fragment, for example PAGE + "#wordbook", and currentRoute reads
     * it back from the fragment.
     */
    public static final String PAGE = "https://appassets.androidplatform.net/ui/index.html";
    /**
     * A single thread is shared by every shell instance and by DownloadDone, so queued tasks run
     * one at a time in submission order and a long install holds back a queued update check.
     */
    public static final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    /** The resumed shell, or null. */
    public static volatile ShellActivity current;
    /**
     * installUpdate sets this before starting; while it is true, further install requests return
     * at once without reporting anything to their callback.
     */
    public static volatile boolean installing;
    /**
     * app.check sets this before queuing its task, so repeated checks while one is pending queue
     * nothing; app.info reports it to the page as "checking".
     */
    public static volatile boolean checkingUpdate;
    /**
     * downloadJson reads this only when no DownloadManager progress is given, and shows null as 0
     * percent.
     */
    public static volatile Integer downloadPercent;

    public WebView webView;
    public SettingsStore settings;
    public CaptchaView captchaView;
    /**
     * This per-instance queue runs the task onResume starts, so repeated resumes queue their runs
     * in order instead of overlapping.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final Executor ioExecutor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * onResume removes this before posting it, so at most one copy waits on the handler; onPause
     * removes it again.
     */
    public final DelayedRunnable refreshTask = new DelayedRunnable(this, 0);
    /**
     * Each supplier runs on the first getValue: accountLazy through getAccount, updaterLazy
     * through getUpdater, inboxLazy in the inbox calls, and feedbackLazy only when the keyboard
     * preview is first built.
     */
    public final Lazy feedbackLazy = LazyKt.lazy(new ShellStateSupplier(this, 0));
    public final Lazy accountLazy = LazyKt.lazy(new ShellStateSupplier(this, 1));
    public final Lazy updaterLazy = LazyKt.lazy(new ShellStateSupplier(this, 2));
    public final Lazy inboxLazy = LazyKt.lazy(new ShellStateSupplier(this, 3));
    /** Pack listener: tells the page about pack progress and changes (handwriting model included). */
    public final C.l_2 handwritingStatus = new DownloadResultHandler(this, 0);
    /**
     * startDownload sets this to RUNNING after enqueuing the download.
     */
    public TaskState downloadState;
    public boolean resumed;
    /**
     * When set, onSaveInstanceState saves this instead of the route read from the page URL.
     */
    public String pendingRoute;
    /** A key of imeStatus(); when it turns true the shell is brought back. */
    public String pendingImeCheck;
    /**
     * onActivityResult answers this once for request code 1 and clears it.
     */
    public ValueCallback fileChooserCallback;
    /**
     * getSpeaker creates this on first use; onDestroy shuts it down only if it was created.
     */
    public TtsSpeaker speaker;
    /**
     * One observer watches two secure settings; onDestroy unregisters it once, which covers both
     * registrations.
     */
    public ImeChangeObserver imeObserver;
    /** The keyboard preview the page can show and resize, or null before the first show. */
    public KeyboardView preview;

    @Override
    protected void onCreate(Bundle state) {
        // The settings store is created first because layoutPreview, readSettings and
        // writeSettings read its prefs.
        super.onCreate(state);
        settings = new SettingsStore(this);
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        WebSettings web = webView.getSettings();
        // The page needs JavaScript for the bridge and DOM storage for its own state.
        web.setJavaScriptEnabled(true);
        web.setDomStorageEnabled(true);
        // File and content access are off; the page's files come only from the assets, through the
        // virtual host.
        web.setAllowFileAccess(false);
        web.setAllowContentAccess(false);
        webView.setWebViewClient(new CaptchaWebViewClient(1, this));
        webView.setWebChromeClient(new FileChooserClient(this));
        // The interface is added before loadUrl because WebView injects interfaces on the next
        // page load, so the first load already sees zcBridge.
        webView.addJavascriptInterface(new JsBridge(this), "zcBridge");
        webView.setOnLongClickListener(new ConsumeLongClickListener());
        // -1 is MATCH_PARENT, so the WebView fills the root in both directions.
        root.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        // ValueMapper2 carries a method reference by name and JVM descriptor: a method taking a
        // Uri and returning a WebResourceResponse.
        captchaView = new CaptchaView(root, new ValueMapper2(1, this, ShellActivity.class, "bundled",
                "bundled(Landroid/net/Uri;)Landroid/webkit/WebResourceResponse;", 0, 0));
        setContentView(root);
        // Before API 33 back is handled by onBackPressed; from 33 the dispatcher callback is used
        // instead.
        if (Build.VERSION.SDK_INT >= 33) {
            BackCallbackCompat.registerBackCallback(getOnBackInvokedDispatcher(), new BackInvokeCallback(this));
        }
        imeObserver = new ImeChangeObserver(this, handler);
        // Registering one observer for both settings means either enabling the keyboard or
        // choosing it as default reaches the same observer.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), false, imeObserver);
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), false, imeObserver);
        // onDestroy removes this same instance from the listeners, so this field must stay the
        // registered object.
        AppServices.INSTANCE.getVoicePacks(this).addListener(handwritingStatus);
        // After recreation the saved route wins over the intent extra. For example, a shell
        // rotated while showing "about" reopens "about" even if the launch intent named another
        // route.
        String route = state != null ? state.getString("route") : getIntent().getStringExtra("cn.mivirix.route");
        // A null route loads the bare page; a route "about" loads PAGE#about.
        webView.loadUrl(route == null ? PAGE : PAGE + "#" + route);
        backgroundExecutor.execute(new ShellBackgroundTask(this, 1));
        // The launch intent is checked too, because an update notification or the installer's
        // status intent can start a fresh shell.
        onInstallIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent; the page is reloaded only when
        // a route extra is present, otherwise it stays where it is.
        setIntent(intent);
        String route = intent.getStringExtra("cn.mivirix.route");
        if (route != null) {
            webView.loadUrl(PAGE + "#" + route);
        }
        onInstallIntent(intent);
    }

    /** The update notification asks to install; the package installer asks for the user's consent. */
    public final void onInstallIntent(Intent intent) {
        if (intent.getBooleanExtra("cn.mivirix.installUpdate", false)) {
            // The extra is removed from the intent object, so a later read of the same intent does
            // not start a second install.
            intent.removeExtra("cn.mivirix.installUpdate");
            installUpdate(new DownloadResultHandler(this, 2));
        }
        // The default of 1 differs from STATUS_PENDING_USER_ACTION, which is -1, so intents
        // without a status skip this branch.
        if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 1) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                // This starts the installer's own confirmation screen, which it supplied in
                // EXTRA_INTENT.
                startActivity(confirm);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shell registers itself as current on every resume.
        current = this;
        resumed = true;
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
        executor.execute(new ShellBackgroundTask(this, 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // current is cleared only if it still points here, so a newer shell that already resumed
        // is not cleared by an older one's pause.
        if (current == this) {
            current = null;
        }
        handler.removeCallbacks(refreshTask);
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // The saved value may be null when the URL has no fragment; onCreate then loads the bare
        // page.
        out.putString("route", pendingRoute != null ? pendingRoute : currentRoute());
    }

    @Override
    protected void onDestroy() {
        // Each registration made in onCreate is undone here before the captcha view and the
        // WebView are destroyed, and super runs last.
        getContentResolver().unregisterContentObserver(imeObserver);
        AppServices.INSTANCE.getVoicePacks(this).listeners.remove(handwritingStatus);
        captchaView.destroyWebView();
        if (speaker != null) {
            speaker.shutdown();
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ValueCallback callback = fileChooserCallback;
        // Only request code 1 is handled; other results, or a result with no pending callback, are
        // ignored.
        if (requestCode != 1 || callback == null) {
            return;
        }
        // The field is cleared before the callback runs, so each chooser is answered once.
        fileChooserCallback = null;
        // parseResult gives null for a cancelled pick, and the callback receives that null as it
        // is.
        Uri[] picked = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getClipData() != null) {
            // A multiple pick comes as clip data; at most 3 images are passed on.
            int count = Math.min(data.getClipData().getItemCount(), 3);
            picked = new Uri[count];
            for (int i = 0; i < count; i++) {
                picked[i] = data.getClipData().getItemAt(i).getUri();
            }
        }
        callback.onReceiveValue(picked);
    }

    /** Back goes to the captcha first, then to the page; a page that does not take it closes the shell. */
    public final void handleBack() {
        // A pending captcha consumes the back press, and the page is not asked.
        if (captchaView.cancelPending()) {
            return;
        }
        // String(zcBack()) makes the result a string; a page without zcBack gets 'false', which
        // goes down the same path as a page that declines.
        webView.evaluateJavascript("window.zcBack ? String(zcBack()) : 'false'", new ExitOnFalseCallback(this));
    }

    public final String currentRoute() {
        String url = webView.getUrl();
        // For example, ".../index.html#wordbook" gives "wordbook", and a URL without a fragment
        // gives null.
        return url == null ? null : Uri.parse(url).getFragment();
    }

    /** Sends an event to the page; safe from any thread. */
    public final void sendEvent(String name, JSONObject payload) {
        // The name is quoted with JSONObject.quote, so quotes in it cannot break the script; the
        // payload is spliced in as its JSON text, and a null payload becomes the literal null.
        runOnUiThread(new EventScript(this, "window.zcEvent && zcEvent(" + JSONObject.quote(name) + "," + payload + ")"));
    }

    /** Answers page call requestId with a value, or with the failure a kotlin.Result.Failure carries. */
    public static void deliverResult(ShellActivity activity, int requestId, Object outcome) {
        JSONObject reply = new JSONObject();
        try {
            // A null error selects the success branch.
            Throwable error = p.d_2.a(outcome);
            if (error == null) {
                // Unit comes from a call with nothing to return and is sent as JSON null; other
                // values go through JSONObject.wrap, and JSON null stands in when wrap gives null.
                Object value = outcome == Unit.INSTANCE ? null : JSONObject.wrap(outcome);
                reply.put("ok", true).put("value", value == null ? JSONObject.NULL : value);
            } else {
                String message = error.getMessage();
                // With no message, the simple class name is sent instead, for example
                // "IllegalStateException".
                reply.put("ok", false).put("message", message != null ? message : error.getClass().getSimpleName());
                if (error instanceof ApiException) {
                    ApiException api = (ApiException) error;
                    // Server errors also send the HTTP status, the error code and the raw body, so
                    // the page can show the server's reason.
                    reply.put("status", api.statusCode).put("code", api.errorCode).put("body", api.body);
                }
            }
        } catch (Throwable thrown) {
            // JSONException is checked; sneakyThrow rethrows it unchanged so this method needs no
            // throws clause.
            throw sneakyThrow(thrown);
        }
        // The request id is written into the script as a number and the reply as a JSON literal,
        // for example zcReply(7,{"ok":true,"value":null}).
        activity.runOnUiThread(new EventScript(activity, "window.zcReply && zcReply(" + requestId + "," + reply + ")"));
    }

    /** Serves the page's requests: the app's assets on the virtual host, nothing from elsewhere. */
    public static WebResourceResponse interceptAsset(ShellActivity activity, Uri uri) {
        if (!HOST.equals(uri.getHost())) {
            return new WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", null, new ByteArrayInputStream(new byte[0]));
        }
        // A path with no asset behind it gets 404.
        WebResourceResponse response = bundled2(activity, uri);
        return response != null ? response
                : new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, new ByteArrayInputStream(new byte[0]));
    }

    /** The asset named by the path of uri, or null when there is none. */
    public static WebResourceResponse bundled2(ShellActivity activity, Uri uri) {
        String path = uri.getPath();
        // A null path or "/" gives null and so a 404; "/ui/index.html" becomes the asset
        // "ui/index.html".
        if (path == null || path.length() < 2) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // "js" is given its type directly rather than through MimeTypeMap's table.
        String mime = extension.equals("js") ? "text/javascript" : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            // The leading slash is dropped because asset names are relative to the assets root.
            InputStream stream = activity.getAssets().open(path.substring(1));
            // An extension with no known type is served as application/octet-stream; the open
            // stream is handed to the WebView, which reads it.
            return new WebResourceResponse(mime != null ? mime : "application/octet-stream", "utf-8", stream);
        } catch (IOException e) {
            return null;
        }
    }

    public final AccountApi getAccount() {
        // The first call runs the account supplier; later calls return the same object.
        return (AccountApi) accountLazy.getValue();
    }

    public final UpdateManager getUpdater() {
        return (UpdateManager) updaterLazy.getValue();
    }

    public final TtsSpeaker getSpeaker() {
        if (speaker == null) {
            speaker = new TtsSpeaker(this, new LazyValue(14), new DownloadResultHandler(this, 3));
        }
        return speaker;
    }

    public final JSONObject readSettings() {
        // This returns a fresh snapshot of every preference, with each stored type mapped to its
        // JSON counterpart.
        return new JSONObject(settings.prefs.getAll());
    }

    /** Writes each key of values with the type the preference already has (else the value's own). */
    public final void writeSettings(JSONObject values) {
        // The old values are read before any edit, so each type decision follows what was stored
        // before this call.
        Map old = settings.prefs.getAll();
        android.content.SharedPreferences.Editor editor = settings.prefs.edit();
        Iterator keys = values.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = values.opt(key);
            Object previous = old.get(key);
            // A missing value or JSON null removes the key.
            if (value == null || value == JSONObject.NULL) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                Number number = (Number) value;
                // Stored Float 1.0 and incoming 2 gives putFloat 2.0. An absent key with incoming
                // 1.5 gives a float. A stored Long gives putLong. Anything else gives putInt, so
                // 2.7 sent for an int key is stored as 2.
                if (previous instanceof Float || (previous == null && (value instanceof Double || value instanceof Float))) {
                    editor.putFloat(key, number.floatValue());
                } else if (previous instanceof Long) {
                    editor.putLong(key, number.longValue());
                } else {
                    editor.putInt(key, number.intValue());
                }
            } else {
                // Strings, and any other JSON value such as an array, are stored as their toString
                // text.
                editor.putString(key, value.toString());
            }
        }
        // apply updates the in-memory preferences at once, so the readSettings that settings.set
        // runs right after sees the new values.
        editor.apply();
    }

    public final JSONObject imeStatus() throws org.json.JSONException {
        boolean enabled = false;
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        if (imm != null) {
            for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
                // enabled becomes true if any enabled input method belongs to this package.
                enabled |= info.getPackageName().equals(getPackageName());
            }
        }
        String chosen = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The default input method is stored as "package/class", so the package name plus "/" as a
        // prefix identifies this app's keyboard.
        return new JSONObject().put("enabled", enabled).put("selected", chosen != null && chosen.startsWith(getPackageName() + "/"));
    }

    /** The bottom inset (navigation bar) in px, for the keyboard preview. */
    public final Object keyboardBottomInset() {
        // Root insets are null until the decor view is attached, and the caller then gets null.
        WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return null;
        }
        // API 30 and later read the navigation bar inset; older versions use the system window
        // inset.
        return Build.VERSION.SDK_INT >= 30 ? insets.getInsets(WindowInsets.Type.navigationBars()).bottom : insets.getSystemWindowInsetBottom();
    }

    public final void recordAccountError(String method, Throwable error) {
        EventLogger.log("account", method + " 失败 " + DownloadUtils.describeError(error));
    }

    /** Download progress as the page shows it: state, percent and a note. */
    public final JSONObject downloadJson(UpdateInfo info, TaskProgress progress) {
        try {
            JSONObject json = new JSONObject().put("version", info.versionName);
            if (progress == null) {
                // Without DownloadManager progress, the state is "downloading" at downloadPercent,
                // or 0 if that is null.
                return json.put("state", "downloading").put("percent", downloadPercent != null ? downloadPercent : 0);
            }
            // RUNNING is shown as "downloading"; other states use their enum name in lowercase.
            String state = progress.state == TaskState.RUNNING ? "downloading" : progress.state.name().toLowerCase(java.util.Locale.ROOT);
            return json.put("state", state).put("percent", progress.progress).put("note", progress.message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** The newer update the updater knows of, or null. */
    public final UpdateInfo newerUpdate() {
        // Only the cached update info is read here; nothing is fetched.
        UpdateInfo info = getUpdater().readCachedInfo();
        return info != null && getUpdater().isNewer(info) ? info : null;
    }

    /** Hands the downloaded update to the system installer through DownloadManager's file. */
    public final void startDownload() {
        UpdateInfo info = newerUpdate();
        if (info == null) {
            throw new IllegalStateException("已是最新版本");
        }
        // An earlier pending download is cancelled first, so two downloads do not write the same
        // update.
        UpdateHelper.cancelPendingDownload(this);
        // The partial file is named after the update's sha256 and deleted, so the new download
        // starts with no old file.
        File part = DownloadUtils.partFile(getUpdater().apkFile, info.sha256);
        part.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url))
                .setTitle("Z次方输入法 " + info.versionName)
                .setDestinationUri(Uri.fromFile(part));
        long id = getSystemService(DownloadManager.class).enqueue(request);
        // The download id and sha256 are kept in the "update_download" preferences, tying the
        // finished download to this update.
        getSharedPreferences("update_download", 0).edit().putLong("id", id).putString("sha256", info.sha256).apply();
        downloadState = TaskState.RUNNING;
        // This task runs inline on the calling thread after downloadState is set.
        new ShellBackgroundTask(this, 5).run();
    }

    /** From the page: installing needs the user to allow this app to install packages first. */
    public final void requestInstall(ResultReporter reporter) {
        if (!getPackageManager().canRequestPackageInstalls()) {
            // Without the install permission the settings screen for this package is opened, and
            // the call fails with a message asking the user to tap install again.
            startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())));
            deliverResult(this, reporter.requestId, new kotlin.Result.Failure(new IllegalStateException("请允许安装应用后再点一次安装")));
            return;
        }
        installUpdate(reporter);
    }

    /** Verifies and installs the downloaded update off the UI thread; done gets the outcome. */
    public final void installUpdate(C.l_2 done) {
        if (installing) {
            return;
        }
        installing = true;
        // This task runs inline first, then the install itself is queued on the shared background
        // thread with done as its callback.
        new ShellBackgroundTask(this, 4).run();
        backgroundExecutor.execute(new ShellTask(this, done, 0));
    }

    public final Object installApk() throws Exception {
        UpdateManager updater = getUpdater();
        UpdateInfo info = newerUpdate();
        if (info == null) {
            throw new IllegalStateException("没有可安装的新版本");
        }
        // When the partial file exists it is passed through verifyFile, which gives the file to
        // install; otherwise apkFile is taken as already in place.
        File apk = DownloadUtils.partFile(updater.apkFile, info.sha256).exists() ? updater.verifyFile(info) : updater.apkFile;
        // A size mismatch rejects the file, for example a 10 MB update whose file holds fewer
        // bytes.
        if (apk.length() != info.size) {
            throw new IllegalStateException("安装包不见了，请重新下载");
        }
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(id)) {
            // The session is told the exact length, the file is copied, and fsync flushes it
            // before commit.
            try (OutputStream out = session.openWrite("update.apk", 0, apk.length()); InputStream in = new FileInputStream(apk)) {
                UpdateHelper.copyStream(in, out);
                session.fsync(out);
            }
            // The installer's answer comes back to this activity (onInstallIntent).
            Intent status = new Intent(this, ShellActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_MUTABLE lets the installer add EXTRA_STATUS to this intent; SINGLE_TOP brings a
            // running shell to onNewIntent instead of starting another.
            PendingIntent pending = PendingIntent.getActivity(this, 2, status, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // try-with-resources closes the session after commit.
            session.commit(pending.getIntentSender());
        }
        return Unit.INSTANCE;
    }

    public final JSONArray packList() throws org.json.JSONException {
        PackManager packs = AppServices.INSTANCE.getVoicePacks(this);
        LinkedHashSet ids = new LinkedHashSet();
        // installedPacks is read under packs.lock; the LinkedHashSet keeps the first-seen order
        // and lists an id found in both maps once.
        synchronized (packs.lock) {
            ids.addAll(packs.installedPacks.keySet());
        }
        ids.addAll(packs.installed.keySet());
        JSONArray list = new JSONArray();
        for (Object id : ids) {
            EventStore state = packs.getPackState((String) id);
            UpdateManifest manifest = state.installed;
            // org.json drops a key put with null, so a pack without a manifest has no kind or
            // version key and reports size 0.
            list.put(new JSONObject().put("id", id).put("state", state.state.name().toLowerCase(java.util.Locale.ROOT))
                    .put("kind", manifest != null ? manifest.kind : null).put("version", manifest != null ? manifest.version : null)
                    .put("size", manifest != null ? manifest.size : 0).put("progress", state.progress).put("error", state.error));
        }
        return list;
    }

    public final JSONArray licenses() throws IOException, org.json.JSONException {
        String[] names = getAssets().list("licenses");
        // A null listing becomes an empty list, and the names are sorted before being read.
        List sorted = new ArrayList(Arrays.asList(names != null ? names : new String[0]));
        sorted.sort(new FileNameComparator(0));
        JSONArray list = new JSONArray();
        for (Object name : sorted) {
            try (InputStream in = getAssets().open("licenses/" + name)) {
                // Each license file is read whole and decoded as UTF-8.
                list.put(new JSONObject().put("name", name).put("text", new String(UpdateHelper.readAllBytes(in), StandardCharsets.UTF_8)));
            }
        }
        return list;
    }

    /** Saves a base64 PNG from the page into the pictures collection. */
    public final Object saveImage(String name, String data) throws IOException {
        // Decoded first: data that is not base64 leaves no empty picture behind.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // A new entry is added to the shared pictures collection; a null URI means the insert
        // failed.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("保存不了图片");
        }
        try (OutputStream out = getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
        // The content URI of the saved picture goes back to the page as a string.
        return uri.toString();
    }

    /** Shows the keyboard preview for config: a copy of the keyboard that types nowhere. */
    public final void layoutPreview(KeyboardConfig config) {
        // A destroyed shell never builds or shows a preview.
        if (isDestroyed()) {
            return;
        }
        KeyboardView kv = preview;
        if (kv == null) {
            HashMap panels = new HashMap();
            // The preview's controller gets "zh" and "en" panels with EmptyInputCallback and a
            // NoopInputListener.
            panels.put("zh", new EmptyInputCallback());
            panels.put("en", new EmptyInputCallback());
            InputController controller = new InputController(config, new NoopInputListener(), panels, null, 8);
            // One PreviewBlank instance fills three slots of the KeyboardView.
            PreviewBlank blank = new PreviewBlank();
            kv = new KeyboardView(this, config, controller, (FeedbackHelper) feedbackLazy.getValue(), new LazyValue(0), new LazyValue(4),
                    new ValueMapper(3), new ValueMapper(3), new ValueMapper(3), new LazyValue(0), new ValueMapper(3), blank,
                    new LazyValue(14), new LazyValue(0), new ValueMapper(15), blank, blank);
            kv.setBottomInset(new ShellStateSupplier(this, 6));
            kv.setOnAdjustmentFinished(new ImeCallback(kv, this));
            kv.addOnLayoutChangeListener(new ViewLayoutListener(this, 0));
            ((FrameLayout) webView.getParent()).addView(kv, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
            preview = kv;
        }
        // Later calls reuse the same preview but rebind it and restyle it, so changed settings
        // show up on each call.
        settings.bindPane(kv);
        settings.applyPaneStyle(kv);
        kv.setVisibility(View.VISIBLE);
        kv.render(kv.controller.state);
    }

    /** The page's method switch. Throws on failure; the callers turn throws into failed answers. */
    public static Object invokeMethod(ShellActivity sa, String method, JSONObject params) {
        try {
            switch (method) {
                case "settings.get":
                    return sa.readSettings();
                case "settings.set":
                    sa.writeSettings(params);
                    return sa.readSettings();
                case "privacy.accept":
                    sa.settings.acceptPrivacy();
                    return sa.readSettings();
                case "privacy.withdraw":
                    // Withdrawing removes the key directly from the preferences rather than going
                    // through the settings store.
                    sa.settings.prefs.edit().remove("privacyAccepted").apply();
                    return sa.readSettings();
                case "account.captcha": {
                    JSONObject config = sa.getAccount().fetchCaptcha();
                    // optString gives "" for a missing prefix or sceneId, and the captcha is
                    // started on the UI thread while the config is returned to the page.
                    sa.runOnUiThread(new DispatchTask(sa, config.optString("prefix"), config.optString("sceneId"), 1));
                    return config;
                }
                case "account.register":
                    sa.getAccount().register(params.getString("email"), params.getString("password"),
                            params.optString("inviteCode"), params.optString("captchaVerifyParam"));
                    return null;
                case "account.login":
                    // replace is passed only when the page sends it; otherwise null.
                    return sa.getAccount().login(params.getString("id"), params.getString("password"),
                            params.has("replace") ? params.getString("replace") : null);
                case "account.reset":
                    return sa.getAccount().resetPassword(params.getString("email"), params.getString("code"), params.getString("password"));
                case "account.verify":
                    return sa.getAccount().verifyEmail(params.getString("email"), params.getString("code"));
                case "account.profile":
                    return sa.getAccount().fetchProfile();
                case "account.nickname":
                    // After a change the profile is fetched again, so the page gets the updated
                    // state.
                    sa.getAccount().updateNickname(params.getString("nickname"));
                    return sa.getAccount().fetchProfile();
                case "account.removeDevice":
                    sa.getAccount().removeDevice(params.getString("id"));
                    return sa.getAccount().fetchProfile();
                case "account.useCard":
                    return sa.getAccount().useCard();
                case "account.logout":
                    sa.getAccount().logout();
                    return null;
                case "account.delete":
                    sa.getAccount().deleteAccount(params.getString("password"));
                    return null;
                case "inbox.list": {
                    NoticeSync inbox = (NoticeSync) sa.inboxLazy.getValue();
                    return new JSONObject().put("notices", inbox.readNotices()).put("read", new JSONArray(inbox.readIds()));
                }
                case "inbox.sync":
                    // The sync runs inline on the calling thread, not on a queue.
                    new ShellBackgroundTask(sa, 0).run();
                    return null;
                case "inbox.read": {
                    NoticeSync inbox = (NoticeSync) sa.inboxLazy.getValue();
                    // Each read appends one line, creating the file if needed; for example, id 42
                    // appends "42\n".
                    Files.write(inbox.getIdsFile().toPath(), (params.getLong("id") + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    return null;
                }
                case "wordbook.list": {
                    JSONArray list = new JSONArray();
                    // The wordbook file is read afresh on every list call.
                    for (Object item : new WordStore(new File(sa.getFilesDir(), "wordbook.tsv")).readWords()) {
                        WordEntry entry = (WordEntry) item;
                        list.put(new JSONObject().put("day", entry.day).put("zh", entry.zh).put("py", entry.py)
                                .put("known", entry.known).put("gloss", entry.gloss).put("lang", entry.lang));
                    }
                    return list;
                }
                case "wordbook.speak":
                    // lang defaults to "zh" when the page omits it.
                    sa.getSpeaker().speak(params.getString("text"), params.optString("lang", "zh"), 1f, 1f, false);
                    return null;
                case "data.summary":
                    return new JSONObject().put("emojiUsage", new ValueCallable(0, sa).call());
                case "data.clear":
                    new ShellBackgroundTask(sa, 3).run();
                    return null;
                case "feedback.log":
                    return CrashReporter.buildLogReport(sa);
                case "feedback.send": {
                    JSONObject body = new JSONObject().put("text", params.getString("text"))
                            .put("contact", params.optString("contact")).put("images", params.optJSONArray("images"));
                    if (params.optBoolean("withLog")) {
                        body.put("log", CrashReporter.buildLogReport(sa));
                    }
                    ApiClient client = AppServices.INSTANCE.getSession(sa);
                    return client.request("POST", "/v2/feedback", body, client.hasToken(), ApiClient.defaultTimeouts);
                }
                case "app.licenses":
                    return sa.licenses();
                case "app.saveImage":
                    return sa.saveImage(params.getString("name"), params.getString("data"));
                case "app.info": {
                    PackageInfo info = sa.getPackageManager().getPackageInfo(sa.getPackageName(), 0);
                    UpdateManager updater = sa.getUpdater();
                    UpdateInfo latest = sa.newerUpdate();
                    TaskProgress progress = latest != null ? UpdateHelper.queryDownloadStatus(sa, latest) : null;
                    // versionCode uses getLongVersionCode from API 28; "latest" and "download" are
                    // dropped when there is no newer update or no known download status.
                    return new JSONObject().put("versionName", info.versionName).put("versionCode", Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode)
                            .put("checking", checkingUpdate).put("error", updater.errorMessage).put("checkedAt", updater.lastCheckTime)
                            .put("latest", latest == null ? null : new JSONObject().put("versionName", latest.versionName)
                                    .put("size", latest.size).put("notes", latest.notes))
                            .put("download", progress == null ? null : sa.downloadJson(latest, progress));
                }
                case "app.check":
                    // The flag is set before the task is queued, so a second check arriving
                    // meanwhile queues nothing.
                    if (!checkingUpdate) {
                        checkingUpdate = true;
                        backgroundExecutor.execute(new ShellBackgroundTask(sa, 6));
                    }
                    return null;
                case "app.download":
                    sa.startDownload();
                    return null;
                case "app.diagnostics": {
                    kotlin.Pair pair = (kotlin.Pair) new ShellStateSupplier(sa, 7).a();
                    return new JSONObject().put("tts", pair.getFirst()).put("webView", pair.getSecond());
                }
                case "packs.list":
                    return sa.packList();
                case "packs.refresh":
                    AppServices.INSTANCE.getVoicePacks(sa).runWhenEnabled(true, new ShellStateSupplier(sa, 5));
                    return null;
                case "packs.download":
                    AppServices.INSTANCE.getVoicePacks(sa).downloadPack(params.getString("id"), false, new LazyValue(14));
                    return null;
                case "packs.delete":
                    AppServices.INSTANCE.getVoicePacks(sa).deletePack(params.getString("id"));
                    return null;
                case "preview.show":
                    new MultiActionCallable(sa, new KeyboardConfig(new SpeechAndViewHelper(0, sa)), 1).a();
                    return null;
                case "preview.adjust":
                    if (sa.preview != null) {
                        // Both preview calls do nothing until preview.show has built the preview.
                        sa.preview.controller.handleAction(new OpenPanel("adjust"));
                    }
                    return null;
                case "preview.hide":
                    if (sa.preview != null) {
                        sa.preview.closeAdjustment();
                        sa.preview.setVisibility(View.GONE);
                    }
                    return null;
                case "ime.status":
                    return sa.imeStatus();
                case "ime.enable":
                    // The key is set before the settings screen opens, so the status can be
                    // checked for it when the user comes back.
                    sa.pendingImeCheck = "enabled";
                    sa.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                    return null;
                case "ime.pick":
                    sa.pendingImeCheck = "selected";
                    sa.getSystemService(InputMethodManager.class).showInputMethodPicker();
                    return null;
                default:
                    // An unknown method becomes a failed answer through the callers, like any
                    // other throw.
                    throw new IllegalArgumentException("不认识的调用：" + method);
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException, JSONException and NameNotFoundException pass
            // through unchanged, so invokeMethod needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /** Runs one script in the shell's page on the UI thread, unless the shell is gone. */
    public static final class EventScript implements Runnable {
        public final ShellActivity activity;
        public final String script;

        public EventScript(ShellActivity activity, String script) {
            this.activity = activity;
            this.script = script;
        }

        @Override
        public final void run() {
            // The WebView is destroyed in onDestroy, so scripts posted after that are dropped.
            if (!activity.isDestroyed()) {
                activity.webView.evaluateJavascript(script, null);
            }
        }
    }

    /** The preview has no phrases and no emoji choices: every lookup answers null. */
    public static final class PreviewBlank implements C.l_2, C.p_2 {
        @Override
        public final Object invoke(Object value) {
            return null;
        }

        @Override
        public final Object c(Object first, Object second) {
            return null;
        }
    }

    /** DownloadManager's completion broadcast: posts the update notification (ShellTask 2). */
    public static final class DownloadDone extends BroadcastReceiver {
        /** Read by ShellTask only to make sure this class is initialised. */
        public static int id;

        @Override
        public void onReceive(Context context, Intent intent) {
            // goAsync keeps the broadcast alive past onReceive; the task that receives the
            // PendingResult has to finish it for the broadcast to complete.
            backgroundExecutor.execute(new ShellTask(context, goAsync(), 2));
        }
    }

    /**
     * T is inferred as RuntimeException at each call site, so the compiler accepts a checked
     * Throwable; the return type lets callers write throw sneakyThrow(...) although the method
     * never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
