/*
 * Acts as the typed view over one shared-preferences file. Each getter turns raw keys into a valid
 * setting by clamping numbers, mapping retired values to current ones, and falling back to older
 * keys when a newer one is absent. While a pane is bound, the height and bottom-offset getters
 * prefer its live adjustment draft. applyToController binds the pane, pushes state into the
 * controller, queues scheme and fuzzy-accent tasks only when their values change, sets up
 * handwriting, and finishes with applyPaneStyle. withPrivacyConsent numbers each request through a
 * sequencer shared by every instance.
 */
package app.ime;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import app.action.HandwritingParams;
import app.action.KeyboardState;
import app.action.ShuangpinTable;
import app.blur.CoveringEffectView;
import app.blur.EffectKind;
import app.bridge.ImeCallback;
import app.dict.PredictiveInputEngine;
import app.emoji.CandidateBarView;
import app.emoji.CandidateListView;
import app.emoji.HorizontalTabView;
import app.handwriting.ActionHandler;
import app.handwriting.ModelLoader;
import app.ime.input.FuzzyTask;
import app.ime.input.InputSettings;
import app.ime.input.SchemeTask;
import app.ime.input.ZhInputMethod;
import keyboard.KeyAccessibilityProvider;
import keyboard.InputController;
import keyboard.KeyboardView;
import app.keyboard.spec.LanguageCatalog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.collections.SetsKt;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Reads the "mivirix_settings" preferences, resolves effective values with fallbacks to older keys,
 * and pushes them into the controller, pane and engines.
 */
public final class SettingsStore {
    /**
     * Text scale per gloss size index. getGlossSizeIndex clamps to this array's bounds, so index 0
     * gives 0.9 and index 3 gives 1.4.
     */
    public static final float[] glossScales;
    public static final float[] keyScales;
    /**
     * Static, so one request counter is shared by every SettingsStore; withPrivacyConsent
     * increments it once per call.
     */
    public static final RequestCompleter requestSequencer;
    /**
     * Holds only "shoudao"; getKeyboardLayout and the scheme label in applyToController both test
     * membership here.
     */
    public static final Set pinyinSchemesDouble;
    public final Context appContext;
    public final SharedPreferences prefs;
    /**
     * Lazily computed bound for getBottomOffset, which clamps stored offsets to plus or minus this
     * value.
     */
    public final Lazy bottomOffsetLimit;
    /**
     * Lazily built language catalog read by getTranslateTarget.
     */
    public final Lazy translateConfig;
    /**
     * A weak reference, so the store does not keep a detached pane alive. It stays null until
     * bindPane runs, and until then the getters read stored values only.
     */
    public WeakReference paneRef;

    static {
        requestSequencer = new RequestCompleter();
        pinyinSchemesDouble = SetsKt.setOf("shoudao");
        glossScales = new float[]{0.9F, 1.0F, 1.2F, 1.4F};
        keyScales = new float[]{0.8F, 1.0F, 1.25F, 1.5F};
    }

    public SettingsStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences sp = context.getSharedPreferences("mivirix_settings", 0);
        this.prefs = sp;
        Context appContext = context.getApplicationContext();
        this.appContext = appContext;
        PrefsAccessor init = new PrefsAccessor(this, 2);
        PrefsAccessor init1 = new PrefsAccessor(this, 3);
        // Both lazies are created here but run their initialisers only on the first getValue call.
        this.translateConfig = LazyKt.lazy(init);
        this.bottomOffsetLimit = LazyKt.lazy(init1);
    }

    public final String getKeySoundMode() {
        SharedPreferences sp = this.prefs;
        String legacy = sp.getString("keySoundMode", null);
        if (legacy != null) {
            int hashCode = legacy.hashCode();
            // Each branch returns only after equals confirms the exact text, so an unknown stored
            // mode falls through to the older integer key.
            if (hashCode != -1349088399) {
                if (hashCode != -887328209) {
                    if (hashCode == 109935 && legacy.equals("off")) {
                        return "off";
                    }
                } else if (legacy.equals("system")) {
                    return "system";
                }
            } else if (legacy.equals("custom")) {
                return "custom";
            }
        }
        // For the older integer key, a positive value means custom sound, zero or a negative value
        // means off, and no key at all means system; for example, keySound=0 yields "off".
        if (sp.getInt("keySound", 0) > 0) {
            return "custom";
        }
        if (sp.contains("keySound")) {
            return "off";
        }
        return "system";
    }

    public final int getVibration() {
        SharedPreferences sp = this.prefs;
        // An absent key yields 4; once the key exists, its stored value is returned.
        if (sp.contains("vibration")) {
            return sp.getInt("vibration", 2);
        }
        return 4;
    }

    public final boolean isPrivacyAccepted() {
        // Accepted only when the stored text matches exactly the marker acceptPrivacy writes, so
        // the two literals must change together.
        return Intrinsics.areEqual(this.prefs.getString("privacyAccepted", null), "2026-10-05");
    }

    public final boolean isPrivacyMode() {
        return this.prefs.getBoolean("privacyMode", false);
    }

    public final boolean isT9() {
        return this.prefs.getBoolean("t9", false);
    }

    /** The voice pack the local recogniser uses. */
    public final String voiceModelChoice() {
        return this.prefs.getString("voiceModel", "voice-zh-en");
    }

    public final boolean isThemeFollowSystem() {
        return this.prefs.getBoolean("themeFollowSystem", true);
    }

    public final void clearWordbookMissed() {
        SharedPreferences sp = this.prefs;
        // Both wordbook keys are removed together, and no edit is written when the main key is
        // absent.
        if (sp.contains("wordbookMissed")) {
            sp.edit().remove("wordbookMissed").remove("wordbookMissedWhy").apply();
        }
    }

    public final int getAppNav(int band) {
        // One key per band, formed by appending the band number: band 2 reads "appNav2", and a
        // missing key gives 0.
        return this.prefs.getInt("appNav" + band, 0);
    }

    public final int getBottomOffset() {
        int clampInt;
        WeakReference weakReference = this.paneRef;
        if (weakReference != null) {
            KeyboardView view = (KeyboardView) weakReference.get();
            KeyAccessibilityProvider adjustmentDraft;
            // A live pane draft wins and is returned unclamped, so adjustments show while they are
            // being made.
            if (view != null && (adjustmentDraft = view.getAdjustmentDraft()) != null) {
                return adjustmentDraft.bottomOffsetDp;
            }
        }
        int optInt = this.prefs.getInt("bottomOffsetDp", 0);
        Lazy limit = this.bottomOffsetLimit;
        // The stored offset is clamped symmetrically: if the limit were 40, a stored 60 would
        // become 40 and -60 would become -40.
        clampInt = RangesKt.coerceIn(optInt, -((Number) limit.getValue()).intValue(), ((Number) limit.getValue()).intValue());
        return clampInt;
    }

    public final SharedPreferences getPrefs() {
        return this.prefs;
    }

    public final int getHeightPercent() {
        KeyboardView view;
        KeyAccessibilityProvider adjustmentDraft;
        WeakReference weakReference = this.paneRef;
        if (weakReference != null && (view = (KeyboardView) weakReference.get()) != null && (adjustmentDraft = view.getAdjustmentDraft()) != null) {
            return adjustmentDraft.heightPercent;
        }
        // Without a pane draft, the stored percentage is used, defaulting to 100.
        return this.prefs.getInt("heightPercent", 100);
    }

    public final String getInstallId() {
        // Synchronised so that concurrent first calls cannot each create a different id. commit
        // writes synchronously, so the id is persisted before it is returned.
        synchronized (this) {
            SharedPreferences sp = this.prefs;
            String uuid = sp.getString("installId", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                sp.edit().putString("installId", uuid).commit();
            }
            return uuid;
        }
    }

    public final int getKeyFontSizeIndex() {
        int clampInt;
        SharedPreferences sp = this.prefs;
        if (!sp.contains("keyFontSize")) {
            return 0;
        }
        // An absent key gives index 0, and a stored value is clamped to 0..3, so 9 becomes 3.
        clampInt = RangesKt.coerceIn(sp.getInt("keyFontSize", 1), 0, 3);
        return clampInt;
    }

    public final int getGlossSizeIndex() {
        SharedPreferences sp = this.prefs;
        if (!sp.contains("glossSize")) {
            // An absent key gives index 2, which is scale 1.2. A stored value is clamped to
            // glossScales indices, so 7 becomes 3, which is scale 1.4.
            return 2;
        }
        int glossSizeIndex = sp.getInt("glossSize", 1);
        return RangesKt.coerceIn(glossSizeIndex, 0, this.glossScales.length - 1);
    }

    public final int getNavBand(int band) {
        // Per-band key built like getAppNav: band 1 reads "navBand1", defaulting to 0.
        return this.prefs.getInt("navBand" + band, 0);
    }

    public final String getKeyboardLayout() {
        // T9 wins over any pinyin scheme. A double scheme returns its own name, and every other
        // scheme shares the "qwerty" layout.
        if (this.prefs.getBoolean("t9", false)) {
            return "t9";
        }
        String pinyinScheme = getPinyinScheme();
        Set pinyinSchemesDouble = this.pinyinSchemesDouble;
        if (pinyinSchemesDouble.contains(pinyinScheme)) {
            return getPinyinScheme();
        }
        return "qwerty";
    }

    public final String getLetterSymbolMode() {
        SharedPreferences sp = this.prefs;
        String legacy = sp.getString("letterSymbolMode", null);
        String validated = null;
        // The newer key accepts only "off", "swipe" or "hold". A null or any other value drops to
        // the two older boolean keys, where swipe takes precedence over hold.
        if (SetsKt.setOf(new String[]{"off", "swipe", "hold"}).contains(legacy)) {
            validated = legacy;
        }
        if (validated == null) {
            if (sp.getBoolean("letterSwipeDigits", false)) {
                return "swipe";
            }
            if (sp.getBoolean("letterHold", false)) {
                return "hold";
            }
            return "off";
        }
        return validated;
    }

    public final String getPinyinScheme() {
        String scheme = this.prefs.getString("pinyin", "full");
        Intrinsics.checkNotNull(scheme);
        // The retired schemes "xiaohe" and "ms" read back as "full"; every other value passes
        // through unchanged, including unknown ones.
        if (scheme.equals("xiaohe")) {
            return "full";
        }
        if (scheme.equals("ms")) {
            return "full";
        }
        return scheme;
    }

    public final String getThemeId() {
        String theme = this.prefs.getString("themeId", "white");
        Intrinsics.checkNotNull(theme);
        // A stored "auto" reads back as "white", while following the system theme is read
        // separately through isThemeFollowSystem.
        if (theme.equals("auto")) {
            return "white";
        }
        return theme;
    }

    public final void acceptPrivacy() {
        this.prefs.edit().putString("privacyAccepted", "2026-10-05").apply();
    }

    public final void applyHandwriting(ZhInputMethod zh, KeyboardView pane, HandwritingParams fixed) {
        boolean useHandwriting;
        InputSettings fixed2;
        actions.KeyboardView keyboard;
        Intrinsics.checkNotNullParameter(zh, "zh");
        AppServices services = AppServices.INSTANCE;
        Context app = this.appContext;
        Intrinsics.checkNotNullExpressionValue(app, "app");
        ModelLoader correction = services.getCorrectionEngine(app);
        // Handwriting is used only when all three hold: the preference is on, the provider returns
        // a directory, and that directory differs from the loader's modelDir.
        if (prefs.getBoolean("handwriting", false)) {
            File it = (File) correction.modelDirProvider.a();
            if (it != null) {
                useHandwriting = true ^ it.equals(correction.modelDir);
            } else {
                useHandwriting = false;
            }
        } else {
            useHandwriting = false;
        }
        if (useHandwriting) {
            fixed2 = new InputSettings(correction, fixed.pauseMs, fixed.candidates);
        } else {
            fixed2 = null;
        }
        // When handwriting is not used, the recogniser field is set to null.
        zh.handwritingRecognizer = fixed2;
        if (pane != null && (keyboard = pane.getKeyboard()) != null) {
            keyboard.setHandwriting(useHandwriting);
        }
        // The model is released only when the preference itself is off, not when handwriting is
        // skipped because of the directory checks above.
        if (!prefs.getBoolean("handwriting", false)) {
            correction.releaseModel();
        }
    }

    public final void applyPaneStyle(KeyboardView pane) {
        int switchVisibility;
        Intrinsics.checkNotNullParameter(pane, "pane");
        float f = this.glossScales[getGlossSizeIndex()];
        int f7 = getKeyFontSizeIndex();
        SharedPreferences sp = this.prefs;
        int candIdx = sp.getInt("candidateFontSize", 1);
        // The candidate font index is clamped to 0..3 and looked up in the spec's textSizeSteps.
        // An index past the list's end falls back to 1.0; for example, index 3 with three steps
        // gives 1.0.
        int clampedZ = RangesKt.coerceIn(candIdx, 0, 3);
        boolean hideDivider = sp.getBoolean("zhUppercase", true);
        boolean z2 = false;
        boolean showDivider = sp.getBoolean("barDivider", false);
        ArrayList level = pane.keyboardSpec.params.textSizeSteps;
        float chromeScale = ((Number) (clampedZ >= 0 && clampedZ < level.size() ? level.get(clampedZ) : Float.valueOf(1.0f))).floatValue();
        CandidateBarView candidateBar = pane.candidateBar;
        // The candidate bar is reset only when a scale or the font flag changed: its container is
        // emptied and lastTranslation is cleared.
        if (f != candidateBar.candidateTextScale || true != candidateBar.useDefaultFont || chromeScale != candidateBar.translationTextScale) {
            candidateBar.candidateTextScale = f;
            candidateBar.useDefaultFont = true;
            candidateBar.translationTextScale = chromeScale;
            candidateBar.candidateContainer.removeAllViews();
            candidateBar.lastTranslation = null;
        }
        CandidateListView gridPanel = pane.gridPanel;
        gridPanel.setSystemFont(true);
        gridPanel.setTextScale(chromeScale);
        HorizontalTabView optionBar = pane.optionBar;
        optionBar.setTextScale(chromeScale);
        pane.functionBar.setTextScale(chromeScale);
        actions.KeyboardView keyboardView = pane.getKeyboard();
        keyboardView.setSystemFont(true);
        keyboardView.setZhUppercase(hideDivider);
        // The key text scale uses the same lookup with the key font index and the same 1.0
        // fallback.
        if (f7 >= 0 && f7 < level.size()) {
            z2 = true;
        }
        keyboardView.setKeyTextScale(((Number) (z2 ? level.get(f7) : Float.valueOf(1.0f))).floatValue());
        View keyboardHolder = pane.keyLayoutWrapper;
        int keyboardHeightPx = pane.candidateAreaHeight(chromeScale);
        ViewGroup.LayoutParams layoutParams = keyboardHolder.getLayoutParams();
        // Layout params are reassigned only when the height differs, which avoids a layout request
        // on repeated calls with the same scale.
        if (layoutParams.height != keyboardHeightPx) {
            layoutParams.height = keyboardHeightPx;
            keyboardHolder.setLayoutParams(layoutParams);
        }
        int computeBarHeight = pane.readingsBarHeight(chromeScale);
        ViewGroup.LayoutParams layoutParams2 = optionBar.getLayoutParams();
        if (layoutParams2.height != computeBarHeight) {
            layoutParams2.height = computeBarHeight;
            optionBar.setLayoutParams(layoutParams2);
        }
        // 8 is View.GONE and 0 is View.VISIBLE, so a hidden divider takes no space.
        if (!showDivider) {
            switchVisibility = 8;
        } else {
            switchVisibility = 0;
        }
        pane.divider.setVisibility(switchVisibility);
        // Rendering the controller's current state comes last, after all sizes and flags are set.
        pane.render(pane.controller.state);
    }

    public final void applyToController(InputController controller, KeyboardView pane, ZhInputMethod zh, PredictiveInputEngine en, HandwritingParams fixed, FieldGates gates) {
        boolean z;
        int accent;
        boolean z2;
        int flatIdx;
        boolean opt;
        actions.KeyboardView keyboard;
        actions.KeyboardView keyboard3;
        actions.KeyboardView keyboard4;
        actions.KeyboardView keyboard5;
        actions.KeyboardView keyboard6;
        actions.KeyboardView keyboard7;
        CoveringEffectView dotMatrix;
        Intrinsics.checkNotNullParameter(controller, "controller");
        Intrinsics.checkNotNullParameter(zh, "zh");
        Intrinsics.checkNotNullParameter(en, "en");
        Intrinsics.checkNotNullParameter(gates, "gates");
        // The pane is bound first, so getHeightPercent and later getters can read its adjustment
        // draft.
        if (pane != null) {
            bindPane(pane);
        }
        controller.setSelection(getHeightPercent());
        SharedPreferences sp = this.prefs;
        String string = sp.getString("enterMode", "newline");
        Intrinsics.checkNotNull(string);
        // The enterMode preference, defaulting to "newline", is passed into a copy of the
        // controller state, and that copy replaces the current state.
        controller.setState(KeyboardState.copy(controller.state, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, null, null, null, null, null, string, 0, null, 14680063));
        // Switching between T9 and the other keyboards resets the controller to its main layout;
        // there is no reset when the mode is unchanged.
        if (controller.state.t9 != isT9()) {
            controller.resetToMain(isT9());
        }
        String layoutName = getKeyboardLayout();
        ShuangpinTable layoutDef = (ShuangpinTable) controller.spec.shuangpinSchemes.get(getKeyboardLayout());
        // The scheme index is 1 for T9, 2 for "shoudao" when the spec has its table, and otherwise
        // 0, so "shoudao" without a table falls back to 0.
        if (layoutName.equals("t9")) {
            flatIdx = 1;
        } else {
            if (layoutName.equals("shoudao") && layoutDef != null) {
                flatIdx = 2;
            } else {
                flatIdx = 0;
            }
        }
        Integer currentIdx = zh.stashedCount;
        // The scheme task is queued only when the index changed or was never set, and the
        // composing and pendingFlush flags are cleared before it is queued.
        if (currentIdx == null || currentIdx.intValue() != flatIdx) {
            zh.stashedCount = flatIdx;
            zh.composing = false;
            zh.pendingFlush = false;
            zh.postToWorker(new SchemeTask(zh, flatIdx, layoutDef));
        }
        boolean flat = sp.getBoolean("accentFlat", true);
        boolean nasal = sp.getBoolean("accentNasal", true);
        boolean southern = sp.getBoolean("accentSouthern", true);
        if (flat) {
            z = true;
        } else {
            z = false;
        }
        if (nasal) {
            accent = 2;
        } else {
            accent = 0;
        }
        // Accent bits are flat 1, nasal 2 and southern 4; for example, flat and southern on with
        // nasal off give 1 | 4 = 5.
        int accentMask = accent | (z ? 1 : 0);
        if (southern) {
            z2 = true;
        } else {
            z2 = false;
        }
        int desired2 = accentMask | (z2 ? 4 : 0);
        Integer currentIdx2 = zh.stashedIndex;
        // A FuzzyTask is queued only when this mask differs from the stashed one, so repeated
        // calls with unchanged accents queue nothing.
        if (currentIdx2 == null || currentIdx2.intValue() != desired2) {
            zh.stashedIndex = desired2;
            zh.postToWorker(new FuzzyTask(zh, flat, nasal, southern, 1));
        }
        // Prediction is on only when the preference allows it and the field is not in private
        // mode; the same flag also sets en.ready below.
        if (sp.getBoolean("prediction", true) && !gates.privateMode) {
            opt = true;
        } else {
            opt = false;
        }
        zh.predictEnabled = opt;
        zh.dictionary = en;
        zh.useFullPreedit = sp.getBoolean("t9ComposePinyin", true);
        // Cloud lexicon candidates (/v2/lexicon); one query object is kept, so its 429 back-off holds.
        if (zh.spellingChecker == null) zh.spellingChecker = new keyboard.LexiconQuery(2, new app.client.RateLimiter(AppServices.INSTANCE.getSession(this.appContext)),
                app.client.RateLimiter.class, "lookup", "lookup(Ljava/lang/String;Ljava/lang/String;)Ljava/util/List;", 0, 1);
        // Handwriting is applied after the engines are wired, using the same pane, which may be
        // null.
        applyHandwriting(zh, pane, fixed);
        en.ready = opt;
        en.autoCorrectEnabled = sp.getBoolean("englishAutocorrect", true);
        if (pane != null && (keyboard = pane.getKeyboard()) != null) {
            // Space-swipe translation is switched off in private mode.
            keyboard.setSpaceSwipeTranslate(!gates.privateMode);
        }
        controller.started = sp.getBoolean("candidateTranslate", true);
        controller.active = sp.getBoolean("cloudHints", true);
        if (pane != null && (keyboard3 = pane.getKeyboard()) != null) {
            // Pinyin hot zones apply only to the qwerty layout, so T9 and double layouts turn them
            // off.
            keyboard3.setPinyinHotZones(getKeyboardLayout().equals("qwerty"));
        }
        if (pane != null && (keyboard4 = pane.getKeyboard()) != null) {
            String s2;
            // The label depends only on whether the scheme is in the double-scheme set.
            if (pinyinSchemesDouble.contains(getPinyinScheme())) {
                s2 = "双拼";
            } else {
                s2 = "全拼";
            }
            keyboard4.setPinyinSchemeLabel(s2);
        }
        if (pane != null && (keyboard5 = pane.getKeyboard()) != null) {
            keyboard5.setLetterSwipeUp(getLetterSymbolMode().equals("swipe"));
        }
        if (pane != null && (keyboard6 = pane.getKeyboard()) != null) {
            keyboard6.setLetterHold(getLetterSymbolMode().equals("hold"));
        }
        if (pane != null && (keyboard7 = pane.getKeyboard()) != null) {
            keyboard7.setKeySymbols(sp.getBoolean("keySymbols", true));
        }
        if (pane != null) {
            String str;
            // Double-pinyin key faces are requested only for "shoudao" with the shuangpinFaces
            // preference on; otherwise null is passed.
            if (getPinyinScheme().equals("shoudao") && sp.getBoolean("shuangpinFaces", true)) {
                str = "shoudao";
            } else {
                str = null;
            }
            pane.setShuangpinFaces(str);
        }
        if (pane != null) {
            pane.selectTheme(getThemeId(), isThemeFollowSystem());
        }
        if (pane != null && (dotMatrix = pane.getDotMatrix()) != null) {
            String string2 = sp.getString("candidateEffect", "pickup");
            Intrinsics.checkNotNull(string2);
            // Any value other than "blur", including unknown ones, selects the pickup effect.
            dotMatrix.setEffect(string2.equals("blur") ? EffectKind.BLUR : EffectKind.PICKUP);
        }
        if (pane != null) {
            String string3 = sp.getString("readingPlacement", "top");
            Intrinsics.checkNotNull(string3);
            // Only the exact value "left" passes true; anything else passes false.
            pane.setReadingsOnLeft(string3.equals("left"));
        }
        if (pane != null) {
            // Styling runs last, on a pane whose theme and flags are already set.
            applyPaneStyle(pane);
        }
    }

    public final void bindPane(KeyboardView pane) {
        Intrinsics.checkNotNullParameter(pane, "pane");
        // Rebinding replaces the previous reference, so only the most recently bound pane supplies
        // adjustment drafts.
        this.paneRef = new WeakReference(pane);
        pane.setAdjustmentRead(new PrefsAccessor(this, 4));
        pane.setAdjustmentSave(new ActionHandler(5, this));
    }

    public final String getTranslateTarget() {
        LanguageCatalog languageCatalog = (LanguageCatalog) this.translateConfig.getValue();
        String target = this.prefs.getString("translateTo", "en");
        Intrinsics.checkNotNull(target);
        languageCatalog.getClass();
        // A target equal to the catalog's native tag is swapped for the alternative native tag;
        // every other target, default "en", is returned as stored.
        if (target.equals(languageCatalog.nativeTag)) {
            String nativeAlt = languageCatalog.nativeAltTag;
            Intrinsics.checkNotNullExpressionValue(nativeAlt, "nativeAlt");
            return nativeAlt;
        }
        return target;
    }

    public final void migrateBottomOffset(Integer navHeight) {
        // The migrated flag and the removal of both reserve keys are written on every call, even
        // when navHeight is null.
        SharedPreferences.Editor remove = this.prefs.edit().putBoolean("bottomOffsetMigrated", true).remove("navReserve1").remove("navReserve2");
        if (navHeight != null) {
            // The effective offset is read before apply, so bottomOffsetBefore keeps the value
            // from before navHeight is stored.
            remove.putInt("bottomOffsetBefore", getBottomOffset()).putInt("bottomOffsetDp", navHeight.intValue());
        }
        remove.apply();
    }

    public final void withPrivacyConsent(boolean privacyMode, C.a_2 action, C.l_2 callback) {
        RequestCompleter requestCompleter = requestSequencer;
        PrefsAccessor supplier = new PrefsAccessor(this, 5);
        EngineInitializer function = new EngineInitializer(action, privacyMode, this);
        // Each call takes the next number from the shared counter, so later requests carry larger
        // numbers, and every completion path receives this number.
        long j = requestCompleter.lastRequest + 1;
        requestCompleter.lastRequest = j;
        // Outside privacy mode, the request completes at once with Unit.
        if (!privacyMode) {
            RequestCompleter.complete(callback, j, privacyMode, supplier, function, kotlin.Unit.INSTANCE);
            return;
        }
        // In privacy mode, a false answer from the supplier completes the request with a failure
        // holding an IllegalStateException and skips the warm-up.
        if (!((Boolean) supplier.a()).booleanValue()) {
            RequestCompleter.complete(callback, j, privacyMode, supplier, function, new kotlin.Result.Failure(new IllegalStateException("请先同意隐私政策")));
            return;
        }
        // Otherwise services are warmed up first, and completion goes through a wrapper carrying
        // the same sequence number, supplier and function.
        CompletionRequest callback2 = new CompletionRequest(callback, j, privacyMode, supplier, function);
        AppServices services = AppServices.INSTANCE;
        Context app = this.appContext;
        Intrinsics.checkNotNullExpressionValue(app, "app");
        AppServices.warmUp(app, new ImeCallback(callback2, this, 6));
    }
}
