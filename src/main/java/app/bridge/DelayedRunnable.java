/*
 * Runnable bound to an Android context, whose kind picks one of two jobs. Kind 0 queues ShellTask
 * kind 3 on the shell activity's background executor. Any other kind checks the IME service's
 * pending word and either re-posts itself or commits that word.
 */
package app.bridge;

import android.content.ContextWrapper;

import cn.mivirix.app.ShellActivity;
import cn.mivirix.ime.MiviRixImeService;

public final class DelayedRunnable implements Runnable {
    public final ContextWrapper context;
    public final int kind;

    public DelayedRunnable(ContextWrapper contextWrapper, int i) {
        this.kind = i;
        this.context = contextWrapper;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ShellActivity.backgroundExecutor.execute(new ShellTask((ShellActivity) this.context, this, 3));
                return;
            default:
                MiviRixImeService miviRixImeService = (MiviRixImeService) this.context;
                if (miviRixImeService.pendingUpdate) {
                    if (MiviRixImeService.wasRecentlyTyped(miviRixImeService)) {
                        // Re-posts this same runnable 300 ms later while typing is recent, so the
                        // commit keeps waiting until input pauses.
                        miviRixImeService.getHandler().postDelayed(this, 300L);
                        return;
                    } else if (miviRixImeService.composingRegionSet) {
                        return;
                    } else {
                        miviRixImeService.commitPendingWord(false);
                        return;
                    }
                }
                return;
        }
    }
}
