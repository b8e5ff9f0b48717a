/*
 * A Callable that yields a value chosen by kind, so it can be handed to an executor. Kind 0 counts
 * the usage-log entries for the ShellActivity in target; any other kind returns what the
 * ShellStateSupplier in target supplies.
 */
package app.bridge;

import app.ime.AppServices;

import cn.mivirix.app.ShellActivity;

import java.util.List;
import java.util.concurrent.Callable;

/** 按 kind 取一个值。 */
public final class ValueCallable implements Callable {

    public final int kind;
    public final Object target;

    public ValueCallable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        Object obj = this.target;
        switch (this.kind) {
            case 0: {
                List list = ShellActivity.sizeLabels;
                return Integer.valueOf(AppServices.INSTANCE.getUsageLog((ShellActivity) obj).usage.size());
            }
            default: {
                List list = ShellActivity.sizeLabels;
                return ((ShellStateSupplier) obj).get();
            }
        }
    }
}
