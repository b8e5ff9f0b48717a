/*
 * Runnable that commits text to the session's text context only while the session's epoch still
 * equals the captured token; both kinds behave the same way.
 */
package app.ime.input;

public final class PostTextTask implements Runnable {
    public final int kind;
    public final ZhInputMethod session;
    public final String text;
    public final int token;

    /**
     * The argument order differs from the field order: token comes first, then kind.
     */
    public PostTextTask(int i, int i2, String str, ZhInputMethod zhInputMethod) {
        this.kind = i2;
        this.token = i;
        this.session = zhInputMethod;
        this.text = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (this.token == this.session.epoch) {
                    this.session.textContext.commitText(this.text);
                    break;
                }
                break;
            default:
                if (this.token == this.session.epoch) {
                    this.session.textContext.commitText(this.text);
                    break;
                }
                break;
        }
    }
}
