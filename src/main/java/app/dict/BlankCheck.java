package app.dict;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Function reference to StringsKt.isNotBlank. It yields true when the string is not blank and
 * rejects a null argument.
 */
public final class BlankCheck extends FunctionReferenceImpl implements C.l_2 {
    public static final BlankCheck instance = new BlankCheck(1, StringsKt.class, "isNotBlank", "isNotBlank(Ljava/lang/CharSequence;)Z", 1);

    @Override
    public final Object invoke(Object o) {
        String it = (String) o;
        Intrinsics.checkNotNullParameter(it, "p0");
        return Boolean.valueOf(!StringsKt.isBlank(it));
    }

    public BlankCheck(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
