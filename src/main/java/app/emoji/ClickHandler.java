/*
 * Dispatches a click to one of eight behaviours chosen by kind, casting host and payload to the
 * types that kind expects, so a mismatched pair throws ClassCastException only when the click
 * happens. The candidate-bar kinds send actions through its commitListener. The other kinds switch
 * a clipboard panel tab, pass a TextView to a function, select an emoji category, pick an indexed
 * candidate or speak a word card.
 */
package app.emoji;

import android.view.View;
import android.widget.TextView;

import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function1;
import app.action.Action;
import app.action.ExpandCandidates;
import app.action.KeyboardState;
import app.action.PickCandidate;
import app.action.ReplaceAll;
import app.action.SentenceTranslation;
import app.action.Speak;
import app.action.WordCard;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object host;
    public final Object payload;

    public ClickHandler(Object host, Object payload, int kind) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ((CandidateBarView) this.host).commitListener.invoke((Action) this.payload);
                return;
            }
            case 1: {
                ((CandidateBarView) this.host).commitListener.invoke(new ExpandCandidates(!((KeyboardState) this.payload).expanded));
                return;
            }
            case 2: {
                CandidateBarView bar = (CandidateBarView) this.host;
                // The action listener runs before the ReplaceAll commit; kind 6 keeps the same
                // order, with onMore before onSelect.
                bar.actionListener.invoke();
                SentenceTranslation translation = (SentenceTranslation) this.payload;
                bar.commitListener.invoke(new ReplaceAll(translation.text, translation.source));
                return;
            }
            case 3: {
                ClipboardPanel panel = (ClipboardPanel) this.host;
                String tab = (String) this.payload;
                // Only the exact string "phrases" selects phrases; any other tab name, such as
                // "recent", falls back to "clipboard". The mode is set before refresh() is called.
                panel.mode = (!tab.equals("phrases") ? "clipboard" : "phrases");
                panel.refresh();
                return;
            }
            case 4: {
                ((Function1) this.host).invoke((TextView) this.payload);
                return;
            }
            case 5: {
                ((EmojiPickerView) this.host).selectCategory(((CategoryTab) this.payload).categoryIndex);
                return;
            }
            case 6: {
                CandidateListView list = (CandidateListView) this.host;
                list.onMore.invoke();
                list.onSelect.invoke(new PickCandidate(((IndexedValue) this.payload).getIndex(), list.stateFlags));
                return;
            }
            // Kind 7, which WordCardView gives its speak button, and any unlisted kind land here
            // and speak the card's word in its headline language.
            default: {
                WordCard card = (WordCard) this.payload;
                ((WordCardView) this.host).emitter.invoke(new Speak(card.word, card.headlineLanguage));
                return;
            }
        }
    }
}
