/*
 * Handles a tap on an emoji candidate, with kind choosing a plain candidate (0) or a cell of the
 * variant popup (any other value).
 */
package app.emoji;

import android.view.View;

import app.action.Commit;

public final class CandidateClickListener implements View.OnClickListener {
    public final int kind;
    public final EmojiPickerView host;
    public final String text;

    public CandidateClickListener(EmojiPickerView host, String text, int kind) {
        this.kind = kind;
        this.host = host;
        this.text = text;
    }

    @Override
    final public void onClick(View v) {
        switch (kind) {
            case 0:
                String value = text;
                // When host.skinToneLookup.b returns a non-null value for the text, that value is
                // committed and indexed instead; a null result keeps the text.
                String base = (String) host.skinToneLookup.b(value);
                if (base != null) {
                    value = base;
                }
                host.flagSource.a();
                host.variantStore.b(new Commit(value));
                host.searchIndex.b(value);
                break;
            default:
                // CandidatePopupListener builds its cells with kind 1, so host.searchQuery then
                // holds the prefix the popup was opened for; clearPopup runs last, after the
                // commit.
                host.variantsProvider.c(host.searchQuery, text);
                host.flagSource.a();
                host.variantStore.b(new Commit(text));
                host.searchIndex.b(text);
                host.clearPopup();
                break;
        }
    }
}
