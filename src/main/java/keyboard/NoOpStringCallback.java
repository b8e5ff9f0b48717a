/*
 * String callback that checks its argument for null and returns null in every mode. DISCARD_INPUT
 * and DISCARD_INPUT_ALT are shared instances for modes 0 and 1, and they behave the same.
 */
package keyboard;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpStringCallback implements Function1 {
    public static final NoOpStringCallback DISCARD_INPUT = new NoOpStringCallback(0);
    public static final NoOpStringCallback DISCARD_INPUT_ALT = new NoOpStringCallback(1);
    public final int mode;

    public NoOpStringCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0: {
                String it = (String) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                return null;
            }
            default: {
                String it2 = (String) obj;
                Intrinsics.checkNotNullParameter(it2, "it");
                return null;
            }
        }
    }
}
