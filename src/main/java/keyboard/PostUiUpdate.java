package keyboard;

import app.bridge.DispatchTask;
import app.dict.PredictiveInputEngine;
import java.util.ArrayList;

/**
 * Runs on the controller's UI handler. Kind 3 redraws the current list after a lookup failed
 * because the source went offline or ran out of quota, so its labels show why. Kind 4 is the idle
 * callback: once the candidates have stayed unchanged, the word candidates still without a gloss
 * are sent to the remote lookup on retryWorker.
 */
public final class PostUiUpdate implements Runnable {
    public final Object owner;
    public final int kind;

    public PostUiUpdate(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * The four-value form; its kinds are its own, apart from those of the two-value form: 3 speaks
     * directly after a failed speech file, 4 and 7 look up a learned word's gloss for the wordbook
     * (on the main thread, then in the background), 5 hands a field read to its callback, 6 applies
     * English typing results.
     */
    public Object first;
    public Object second;
    public Object third;
    public boolean fourValues;

    public PostUiUpdate(Object owner, Object first, Object second, Object third, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
        this.fourValues = true;
    }

    @Override
    public final void run() {
        if (this.fourValues) {
            switch (this.kind) {
                case 3: {
                    // Writing the speech to a file failed: the text is spoken directly instead.
                    app.ime.TtsSpeaker speaker = (app.ime.TtsSpeaker) this.owner;
                    String id = (String) this.first;
                    if (id.equals(this.second)) {
                        speaker.createCacheFile(id).delete();
                        ((app.ime.SpeakTask) this.third).execute();
                    }
                    return;
                }
                case 4: {
                    // A learned word for the wordbook: its gloss is looked up off the main thread.
                    cn.mivirix.ime.MiviRixImeService service = (cn.mivirix.ime.MiviRixImeService) this.owner;
                    service.backgroundExecutor.execute(new PostUiUpdate(service, this.first, this.second, this.third, 7));
                    return;
                }
                case 5:
                    // The field text read in the background reaches its callback here.
                    ((kotlin.jvm.functions.Function2) this.second).invoke(this.owner, this.third);
                    return;
                case 7: {
                    cn.mivirix.ime.MiviRixImeService service = (cn.mivirix.ime.MiviRixImeService) this.owner;
                    String word = (String) this.first;
                    String reading = (String) this.second;
                    String language = service.settings.getTranslateTarget();
                    app.action.Gloss gloss = app.ime.AppServices.INSTANCE.getUserDictionary(service).gloss(word, reading, language);
                    new app.ime.WordbookMissedCallback((app.ime.WordStore) this.third, word, reading, language, service,
                            service.spec.languages, word).b(gloss != null ? gloss.full : null);
                    return;
                }
                case 6: {
                    // English typing results: the auto-correction for the word typed, and the
                    // candidates a pick replaces that word with.
                    PredictiveInputEngine engine = (PredictiveInputEngine) this.owner;
                    app.action.Result result = (app.action.Result) this.third;
                    engine.lastTypedWord = (String) this.first;
                    engine.previousWord = (String) this.second;
                    engine.prefix = (String) this.second;
                    engine.suggestions = result.candidates;
                    engine.selectedIndex = result.generation;
                    engine.listener.accept(result);
                    return;
                }
            }
            return;
        }
        InputController controller = (InputController) this.owner;
        if (this.kind == 3) {
            controller.stateListener.b(controller.state);
            return;
        }
        if (controller.state.restricted || !controller.showsCandidates()) {
            return;
        }
        FileCache session = controller.session;
        ArrayList keys = new ArrayList();
        for (int i = 0; i < controller.state.candidates.size(); i++) {
            kotlin.Triple key = controller.makeKey(i);
            if (!keys.contains(key) && controller.lookupEntry(session, key) == null && controller.isWordCandidate(key)) {
                keys.add(key);
            }
        }
        if (!keys.isEmpty()) {
            controller.retryWorker.execute(new DispatchTask(controller, keys, session, 4));
        }
    }
}
