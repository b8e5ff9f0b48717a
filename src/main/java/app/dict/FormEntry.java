/*
 * Mutable record of a learned word's latest spelling form and its use count.
 */
package app.dict;

import kotlin.jvm.internal.Intrinsics;

public final class FormEntry {
    public String form;
    public int count;

    public FormEntry(String form, int count) {
        Intrinsics.checkNotNullParameter(form, "form");
        this.form = form;
        this.count = count;
    }
}
