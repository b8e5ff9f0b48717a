// Stand-in: kotlin-stdlib's private float-literal screen (the check inside toBigDecimalOrNull) under the name the first commit uses; hands on to kotlin-stdlib.
package app.text;

import kotlin.text.StringsKt;

public final class NumberValidator {
    public static final NumberValidator INSTANCE = new NumberValidator();

    // toDoubleOrNull runs the same screen and parseDouble accepts every string that passes it
    public boolean isValid(String s) { return StringsKt.toDoubleOrNull(s) != null; }
}
