// Stand-in: kotlin.text.Regex and kotlin.jvm.internal.Ref.ObjectRef under one minified name; b is the ObjectRef element or the Regex's Pattern; hands on to kotlin-stdlib.
package D;

import kotlin.text.Regex;

public final class n_2 {
    public Object b;
    private Regex regex;

    public n_2() {}
    public n_2(String pattern) { regex = new Regex(pattern); b = regex.toPattern(); }
    public boolean a(CharSequence input) { return regex.matches(input); }
    public String b(CharSequence input, String replacement) { return regex.replace(input, replacement); }
}
