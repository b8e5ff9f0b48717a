package app.crypto;

import keyboard.LexiconQuery;

import java.util.Comparator;

/**
 * Adapts function.invoke to Comparator. Its result must be a Number, otherwise the cast throws
 * ClassCastException.
 */
public final class FunctionComparator implements Comparator {
    public final LexiconQuery function;

    public FunctionComparator(LexiconQuery lexiconQuery) {
        this.function = lexiconQuery;
    }


    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        Object invoke = this.function.invoke(obj, obj2);
        Number num = (Number) invoke;
        return num.intValue();
    }


}
