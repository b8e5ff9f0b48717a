// Stand-in: the Thread that kotlin.concurrent.ThreadsKt.thread { } creates, running its block.
package app.thread;

import kotlin.jvm.functions.Function0;

public final class SupplierThread extends Thread {
    private final Function0 block;

    public SupplierThread(Function0 block) { this.block = block; }
    @Override public void run() { block.invoke(); }
}
