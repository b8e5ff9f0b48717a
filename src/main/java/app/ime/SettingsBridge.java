/*
 * Adapts a settings panel's callbacks onto the IME service: theme listing and switching, the
 * handwriting toggle, the per-orientation floating keyboard flag and the input-mode choice. Each
 * handler reads or writes the service's SharedPreferences-backed settings, then pushes the change
 * to the keyboard view, the controller or the floating layout where it has to show at once.
 * getItems feeds onAction, which applies only ids that the current list contains.
 */
package app.ime;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import cn.mivirix.ime.MiviRixImeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.action.Theme;
import app.emoji.PanelCallback;
import keyboard.KeyboardView;

public final class SettingsBridge implements PanelCallback {
    public final MiviRixImeService service;
    public final KeyboardView keyboardView;

    public SettingsBridge(MiviRixImeService service, KeyboardView keyboardView) {
        this.service = service;
        this.keyboardView = keyboardView;
    }

    @Override
    public List getItems() {
        boolean followSystem = this.service.settings.isThemeFollowSystem();
        List result;
        if (!followSystem) {
            result = this.service.spec.themes;
        } else {
            // Only themes matching the current day/night mode.
            boolean filterDark = (this.keyboardView.getResources().getConfiguration().uiMode & 48) == 32;
            ArrayList all = this.service.spec.themes;
            ArrayList<Theme> filtered = new ArrayList<>();
            for (Object item : all) {
                Theme theme = (Theme) item;
                String mode = filterDark ? theme.dark : theme.light;
                if (mode.equals(theme.id)) {
                    filtered.add(theme);
                }
            }
            result = filtered;
        }
        return result;
    }

    @Override
    public String getCurrentId() {
        return this.keyboardView.getTheme().id;
    }

    @Override
    public void onSelect(String targetId) {
        Set sel = MiviRixImeService.routePaths;
        this.service.launchMainAppRoute(targetId);
    }

    @Override
    public void onAction(String targetId) {
        // An id not in the current list, such as a day-only theme while the system is in night
        // mode and the user follows it, is ignored without writing the preference.
        List items = getItems();
        boolean empty = items.isEmpty();
        if (empty) {
            return;
        }
        for (Object item : items) {
            Theme theme = (Theme) item;
            if (Objects.equals(theme.id, targetId)) {
                this.service.settings.prefs.edit().putString("themeId", targetId).apply();
                boolean followSystem = this.service.settings.isThemeFollowSystem();
                this.keyboardView.selectTheme(targetId, followSystem);
                return;
            }
        }
    }

    @Override
    public void onClose() {
        EditorInfo info = this.service.getCurrentInputEditorInfo();
        SettingsStore settings = this.service.settings;
        // Asks for the opposite of the stored handwriting flag; the write itself is left to
        // withPrivacyConsent and the provider passed to it, with the reader as the follow-up
        // target.
        boolean current = settings.prefs.getBoolean("handwriting", false);
        boolean enable = !current;
        HandwritingReader target = new HandwritingReader(this.service, this.keyboardView, info, 2);
        settings.withPrivacyConsent(enable, new SettingsProvider(settings, enable, 0), target);
    }

    @Override
    public boolean isActive() {
        return this.service.settings.prefs.getBoolean("handwriting", false);
    }

    @Override
    public void setVisible(boolean newState) {
        SettingsStore settings = this.service.settings;
        boolean orientation = this.service.isLandscape();
        // Portrait and landscape keep separate flags, so hiding the floating keyboard in one
        // orientation leaves the other unchanged.
        String prefKey = orientation ? "floatingLandscape" : "floatingPortrait";
        settings.prefs.edit().putBoolean(prefKey, newState).apply();
        this.service.refreshFloatingLayout();
    }

    @Override
    public boolean isEnabled() {
        SettingsStore settings = this.service.settings;
        boolean landscape = this.service.isLandscape();
        String key = landscape ? "floatingLandscape" : "floatingPortrait";
        // The default equals the orientation, so floating is on in landscape and off in portrait
        // until the user sets it.
        return settings.prefs.getBoolean(key, landscape);
    }

    @Override
    public void onInput(String mode) {
        SettingsStore settings = this.service.settings;
        // Any mode other than t9 clears the T9 flag; choosing t9 leaves the pinyin scheme as
        // stored, which getLabel reports again once T9 is turned off.
        boolean isT9 = mode.equals("t9");
        settings.prefs.edit().putBoolean("t9", isT9).apply();
        if (mode.equals("full")) {
            this.service.settings.prefs.edit().putString("pinyin", "full").apply();
        } else if (mode.equals("shuangpin")) {
            Set doubleSchemes = SettingsStore.pinyinSchemesDouble;
            // Keep a double-pinyin scheme already chosen, else fall back to the default one.
            if (!doubleSchemes.contains(this.service.settings.getPinyinScheme())) {
                this.service.settings.prefs.edit().putString("pinyin", "shoudao").apply();
            }
        }
        // The whole settings state is reapplied so that the controller and keyboard pick up the
        // new mode.
        SettingsStore current = this.service.settings;
        current.applyToController(this.service.controller, this.service.keyboardView, this.service.zh,
                this.service.en, this.service.spec.params.handwriting, this.service.hapticState);
    }

    @Override
    public String getLabel() {
        boolean on = this.service.settings.isT9();
        // T9 is checked first because onInput stores it apart from the pinyin scheme; the three
        // labels mirror the modes onInput accepts.
        if (on) {
            return "t9";
        }
        Object companion = SettingsStore.requestSequencer;
        boolean contains = SettingsStore.pinyinSchemesDouble.contains(this.service.settings.getPinyinScheme());
        return contains ? "shuangpin" : "full";
    }

    @Override
    public void showInputMethodPicker() {
        this.service.getSystemService(InputMethodManager.class).showInputMethodPicker();
    }
}
