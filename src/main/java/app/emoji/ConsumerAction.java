/*
 * A Function1 whose two kinds, including both shared instances, read the argument as a Number and
 * return null; a null or non-numeric argument makes invoke throw instead.
 */
package app.emoji;

import kotlin.jvm.functions.Function1;

public final class ConsumerAction implements Function1 {
    public static final ConsumerAction NO_OP = new ConsumerAction(0);
    public static final ConsumerAction NO_OP_ALT = new ConsumerAction(1);
    public final int kind;

    public ConsumerAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0: {
                ((Number) value).intValue();
                return null;
            }
            default: {
                ((Number) value).intValue();
                return null;
            }
        }
    }
}
