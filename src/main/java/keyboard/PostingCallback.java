/*
 * Wraps a single-argument callback so that, after forwarding each value, it posts a re-render of
 * the KeyboardView's controller state. Modes 0 to 2 forward a Boolean or a String and return Unit;
 * any other mode returns the wrapped callback's String result. Because the re-render is posted, it
 * runs only after this call returns.
 */
package keyboard;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

public final class PostingCallback implements C.l_2 {
    public final int mode;
    public final Function1 callback;
    public final KeyboardView view;

    public PostingCallback(Function1 function, KeyboardView view, int mode) {
        this.mode = mode;
        this.callback = function;
        this.view = view;
    }

    @Override
    public final Object invoke(Object r) {
        switch (mode) {
            case 0: {
                Boolean value = (Boolean) r;
                Boolean valueOf = value;
                // Unboxing throws NullPointerException for a null argument before the callback
                // runs.
                valueOf.booleanValue();
                callback.invoke(valueOf);
                KeyboardView keyboardView = this.view;
                // Each mode posts its own DeferredRunnable code (5, 3, 2 or 4), and all of them
                // re-render in the same way.
                keyboardView.post(new DeferredRunnable(keyboardView, 5));
                return Unit.INSTANCE;
            }
            case 1: {
                String event = (String) r;
                Intrinsics.checkNotNullParameter(event, "entry");
                callback.invoke(event);
                KeyboardView keyboardView2 = this.view;
                keyboardView2.post(new DeferredRunnable(keyboardView2, 3));
                return Unit.INSTANCE;
            }
            case 2: {
                String event2 = (String) r;
                Intrinsics.checkNotNullParameter(event2, "text");
                callback.invoke(event2);
                KeyboardView keyboardView3 = this.view;
                keyboardView3.post(new DeferredRunnable(keyboardView3, 2));
                return Unit.INSTANCE;
            }
            default: {
                String event3 = (String) r;
                Intrinsics.checkNotNullParameter(event3, "text");
                // The cast requires the wrapped callback to return a String or null.
                String value2 = (String) callback.invoke(event3);
                KeyboardView keyboardView4 = this.view;
                keyboardView4.post(new DeferredRunnable(keyboardView4, 4));
                return value2;
            }
        }
    }
}
