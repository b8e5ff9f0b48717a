/*
 * Runs one of four jobs chosen by kind. Kind 0 serves a page's bridge call on the UI thread, where
 * JsBridge posts it: it checks that the WebView still shows the fixed asset host, then answers
 * inline, starts an async helper that answers later through ShellActivity.deliverResult, or hands
 * the call to an executor as a BridgeInvokeTask. Kind 1 translates keyboard text and posts the
 * result to the KeyboardView. Kind 2 translates a sentence and posts a kind 3 task to the service
 * handler, which applies the result only if its request id still equals translationGen.
 */
package app.bridge;

import android.content.ContextWrapper;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import app.action.OpenApp;
import app.action.SentenceTranslation;

import app.emoji.TranslatePanel;

import kotlin.Result.Failure;

import app.ime.CommitWordTask;
import app.ime.OriginalTextCheck;
import app.ime.AppServices;
import app.ime.SettingsStore;
import app.ime.DictionaryRepository;

import app.handwriting.ModelLoader;
import app.handwriting.WordFile;
import app.client.ApiException;
import app.client.TranslationClient;
import keyboard.KeyboardView;
import keyboard.InputController;
import app.keyboard.spec.LanguageCatalog;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Ref;

import cn.mivirix.app.ShellActivity;
import cn.mivirix.ime.MiviRixImeService;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;
import kotlin.text.StringsKt;

/** Runnable bodies, selected by kind: bridge call dispatch and the IME translation steps. */
public final class BridgeCallTask implements Runnable {
    /**
     * Chooses the branch of run(). The first constructor fixes it at 3 and the third at 1, and any
     * value other than 0, 1 or 2 takes the apply branch.
     */
    public final int kind;
    public final int requestId;
    /**
     * ShellActivity for kind 0 and the IME service for every other kind; run() casts without
     * checking, so a mismatched kind throws ClassCastException.
     */
    public final ContextWrapper context;
    /**
     * Meaning depends on kind: the method name (0), the KeyboardView (1), the DictionaryRepository
     * for toTerms (2), or the outcome to apply (3). params holds the JSON text for kind 0 and the
     * source text for the others.
     */
    public final Object payload;
    public final String params;
    public final Object extra;

    /**
     * Builds the kind 3 apply step that kind 2 posts, reusing the same request id so run() can
     * drop a result whose generation is outdated.
     */
    public BridgeCallTask(int requestId, MiviRixImeService service, Object payload, String params, kotlin.ranges.IntRange extra) {
        this.kind = 3;
        this.requestId = requestId;
        this.context = service;
        this.payload = payload;
        this.params = params;
        this.extra = extra;
    }

    public BridgeCallTask(ContextWrapper context, String params, Object payload, int requestId, Object extra, int kind) {
        this.kind = kind;
        this.context = context;
        this.params = params;
        this.payload = payload;
        this.requestId = requestId;
        this.extra = extra;
    }

    public BridgeCallTask(MiviRixImeService service, KeyboardView payload, String params, int requestId, TranslatePanel extra) {
        this.kind = 1;
        this.context = service;
        this.payload = payload;
        this.params = params;
        this.requestId = requestId;
        this.extra = extra;
    }

    /**
     * Every branch ends in return. Any exception, including checked ones from the JSON calls,
     * reaches the outer catch and is rethrown unchanged.
     */
    @Override
    public final void run() {
        try {
            switch (kind) {
                case 0: {
                    ShellActivity sa = (ShellActivity) context;
                    // A destroyed activity, or a page not served from the fixed asset host, gets
                    // no reply at all. A null URL is parsed as an empty string, whose host is null
                    // and never matches.
                    if (!sa.isDestroyed()) {
                        WebView wv = sa.webView;
                        String url = wv.getUrl();
                        if (Objects.equals(Uri.parse(url == null ? "" : url).getHost(), "appassets.androidplatform.net")) {
                            // This is parsed before any method check, so malformed params throw a
                            // JSONException here for every method.
                            JSONObject args = new JSONObject(params);
                            String method = (String) payload;
                            if (method.equals("app.install")) {
                                sa.requestInstall(new ResultReporter(sa, requestId, 0));
                            } else {
                                JsBridge bridge = (JsBridge) extra;
                                // settings.get normally falls through to the synchronous path at
                                // the end. It warms up first and answers later through
                                // ResultReporter kind 1 only when handwriting is on, the cached
                                // model is missing or differs from the provider's file, and that
                                // file is non-null and differs from modelDir.
                                if (method.equals("settings.get")) {
                                    SettingsStore s = sa.settings;
                                    if (s.prefs.getBoolean("handwriting", false)) {
                                        AppServices services = AppServices.INSTANCE;
                                        ModelLoader loader = services.getCorrectionEngine(sa);
                                        WordFile loaded = loader.cachedModel;
                                        if (loaded == null || !loaded.file.equals(loader.modelDirProvider.get())) {
                                            ModelLoader current = services.getCorrectionEngine(sa);
                                            File file = (File) current.modelDirProvider.get();
                                            // The model on disk is not the one loaded: warm it up before answering.
                                            if (file != null && !file.equals(current.modelDir)) {
                                                AppServices.warmUp(sa, new ResultReporter(sa, requestId, bridge));
                                                return;
                                            }
                                        }
                                    }
                                }
                                if (method.equals("settings.set") && args.has("handwriting")) {
                                    // Carries the setting call's result from LazyAction kind 0,
                                    // which runs the call, to CompletionHandler, which delivers
                                    // it. It stays null until the action runs. settings.set
                                    // without a handwriting key skips this branch.
                                    final Ref.ObjectRef holder3 = new Ref.ObjectRef();
                                    SettingsStore s = sa.settings;
                                    s.withPrivacyConsent(args.getBoolean("handwriting"), new LazyAction(holder3, sa, method, args, 0), new CompletionHandler(sa, requestId, holder3));
                                } else if (method.equals("account.captchaVerify")) {
                                    CaptchaView cv = sa.captchaView;
                                    ResultReporter reporter = new ResultReporter(sa, requestId, 2);
                                    // Only one verification may be in flight. A stored reporter
                                    // means another request is waiting, so this one fails at once;
                                    // without a page URL the captcha cannot load, so it fails too.
                                    if (cv.pending != null) {
                                        IllegalStateException ise = new IllegalStateException("人机验证正在进行");
                                        ShellActivity.deliverResult(sa, requestId, new Failure(ise));
                                    } else if (cv.pageUrl == null) {
                                        IllegalStateException ise = new IllegalStateException("人机验证加载不了，请检查网络后再试");
                                        ShellActivity.deliverResult(sa, requestId, new Failure(ise));
                                    } else {
                                        cv.pending = reporter;
                                        if (cv.state == CaptchaState.NONE) cv.loadCaptcha();
                                        View overlay = cv.webView;
                                        if (overlay != null) overlay.setVisibility(0);
                                        View view = cv.container;
                                        InputMethodManager imm = view.getContext().getSystemService(InputMethodManager.class);
                                        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        // A READY captcha is shown at once: the timeout is
                                        // cancelled, the state becomes SHOWING and the page's
                                        // zcVerify() runs. If the WebView is gone, the captcha is
                                        // loaded again instead.
                                        if (cv.state == CaptchaState.READY) {
                                            WebView webView = cv.webView;
                                            if (webView == null) {
                                                cv.loadCaptcha();
                                            } else {
                                                cv.handler.removeCallbacks(cv.timeoutTask);
                                                cv.state = CaptchaState.SHOWING;
                                                webView.evaluateJavascript("zcVerify()", null);
                                            }
                                        } else {
                                            // The captcha is not ready yet, so timeoutTask is
                                            // scheduled 10000 ms ahead; the READY path above
                                            // removes it.
                                            cv.handler.postDelayed(cv.timeoutTask, 10000L);
                                        }
                                    }
                                } else if (StringsKt.startsWith(method, "account.", false) || StringsKt.startsWith(method, "feedback.", false) || StringsKt.startsWith(method, "inbox.", false) || method.equals("privacy.withdraw") || (StringsKt.startsWith(method, "wordbook.", false) && !method.equals("wordbook.speak")) || SetsKt.setOf(new String[]{"data.summary", "data.clear", "app.licenses", "app.saveImage"}).contains(method)) {
                                    (StringsKt.startsWith(method, "feedback.", false) ? sa.ioExecutor : sa.executor)
                                            .execute(new BridgeInvokeTask(bridge, method, sa, args, requestId));
                                } else {
                                    // The branch above sends account., inbox., wordbook. (except
                                    // wordbook.speak), privacy.withdraw and the four named methods
                                    // to executor, and feedback. to ioExecutor. Every other
                                    // method, including settings.get when no warm-up is needed,
                                    // runs synchronously here on the UI thread. A throw is wrapped
                                    // in Failure, so a reply is always delivered.
                                    Object outcome;
                                    try {
                                        outcome = ShellActivity.invokeMethod(sa, method, args);
                                    } catch (Throwable t) {
                                        outcome = new Failure(t);
                                    }
                                    ShellActivity.deliverResult(sa, requestId, outcome);
                                }
                            }
                        }
                    }
                    return;
                }
                // When started by LazyAction this runs on translateExecutor. The text goes
                // straight to the target language from settings, without detecting the source.
                case 1: {
                    MiviRixImeService service = (MiviRixImeService) context;
                    String text = params;
                    Serializable outcome;
                    try {
                        TranslationClient client = AppServices.INSTANCE.getKeyboardLayout(service);
                        SettingsStore settings = service.settings;
                        outcome = client.translate(text, settings.getTranslateTarget());
                    } catch (Throwable t) {
                        outcome = new Failure(t);
                    }
                    // Only an ApiException whose errorCode is "too_long" counts as too long. Any
                    // other failure, or a success, leaves tooLong false.
                    Throwable error = p.d_2.a(outcome);
                    ApiException failure = error instanceof ApiException ? (ApiException) error : null;
                    boolean tooLong = Objects.equals(failure != null ? failure.errorCode : null, "too_long");
                    final boolean failed = outcome instanceof Failure;
                    KeyboardView kv = (KeyboardView) payload;
                    TranslatePanel panel = (TranslatePanel) extra;
                    // A retry is offered for failures other than an over-long text.
                    LazyAction retry = failed && !tooLong ? new LazyAction(service, panel, text, kv, 1) : null;
                    // The request id, text, outcome and retry action go to the KeyboardView
                    // through post. The retry is null on success or for too_long.
                    kv.post(new app.ime.ResultReporter(requestId, service, panel, text, outcome, retry));
                    return;
                }
                // Unlike kind 1, this detects the source language first, and resolveTarget
                // combines it with the configured target.
                case 2: {
                    MiviRixImeService service = (MiviRixImeService) context;
                    String text = params;
                    DictionaryRepository termContext = (DictionaryRepository) payload;
                    Object outcome;
                    try {
                        AppServices services = AppServices.INSTANCE;
                        LanguageCatalog spec = services.getLanguageSpec(service);
                        String source = spec.detectLanguage(text);
                        SettingsStore settings = service.settings;
                        String target = spec.resolveTarget(source, settings.getTranslateTarget());
                        String translated = services.getKeyboardLayout(service).translate(text, target);
                        outcome = new SentenceTranslation(translated, service.toTerms(translated, target, termContext), target, text);
                    } catch (Throwable t) {
                        outcome = new Failure(t);
                    }
                    // Even failures are posted as a kind 3 task with the same request id, text and
                    // range, so every outcome passes the generation check before it touches the
                    // UI.
                    service.getHandler().post(new BridgeCallTask(requestId, service, outcome, text, (kotlin.ranges.IntRange) extra));
                    return;
                }
                default: {
                    MiviRixImeService service = (MiviRixImeService) context;
                    // Only the latest translation request is applied.
                    if (service.translationGen == requestId) {
                        // Example: if translationGen is 6 and this task carries 5, nothing
                        // happens, not even an error tip.
                        Object result = payload;
                        if (!(result instanceof Failure)) {
                            SentenceTranslation translation = (SentenceTranslation) result;
                            InputController ctrl = service.controller;
                            // With a restricted controller state, the translation is cleared
                            // instead of committed.
                            if (ctrl.state.restricted) {
                                service.clearTranslation();
                            } else {
                                service.runWhenReady(new CommitWordTask(requestId, service, params, (kotlin.ranges.IntRange) extra, translation));
                            }
                        }
                        Throwable throwable = p.d_2.a(result);
                        if (throwable != null) {
                            ApiException apiException = throwable instanceof ApiException ? (ApiException) throwable : null;
                            // The user counts as signed out for errorCode "not_signed_in" or HTTP
                            // status 401. That tip stays 6000 ms and offers an action that opens
                            // the app's sign-in route; quota_exhausted gets a 6000 ms tip that
                            // opens the cards route.
                            boolean signedOut = apiException != null && (Objects.equals(apiException.errorCode, "not_signed_in") || apiException.statusCode == 401);
                            if (signedOut) {
                                KeyboardView kv = service.keyboardView;
                                if (kv != null) {
                                    String msg = apiException.getMessage();
                                    kv.showTip(msg == null ? "请先登录" : msg, 6000L, null, new OpenApp("/user/signin"), "登录", true);
                                }
                            } else if (Objects.equals(apiException != null ? apiException.errorCode : null, "quota_exhausted")) {
                                KeyboardView kv = service.keyboardView;
                                if (kv != null) {
                                    kv.showTip("本月翻译额度已用完", 6000L, null, new OpenApp("/user/cards"), "查看", true);
                                }
                            } else {
                                KeyboardView kv = service.keyboardView;
                                if (kv != null) {
                                    String msg = throwable.getMessage();
                                    // Any other failure shows its own message, or a fixed fallback
                                    // when that is null, for 3000 ms with no action. A null
                                    // keyboardView skips the tip in every case.
                                    kv.showTip(msg == null ? "翻译失败" : msg, 3000L);
                                }
                            }
                        }
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns. This throw only tells the compiler that the branch ends,
            // and the original throwable reaches run()'s caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
