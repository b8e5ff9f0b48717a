/*
 * Small UI-thread jobs chosen by kind. Kind 0 delivers a bridge reply after BridgeInvokeTask's
 * background call. Kind 1 records a text-to-speech init status, then either shuts the engine down
 * or fires the ready callbacks. Any other kind resizes a quick panel's tool row and scrolls its
 * pager to match.
 */
package app.bridge;

import android.speech.tts.TextToSpeech;


import cn.mivirix.app.ShellActivity;

import app.ime.TtsHolder;
import app.ime.TtsSpeaker;

import app.emoji.QuickPanelView;
import app.emoji.PagerScrollView;

/** UI-thread actions, selected by kind. */
public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;
    public final Object extra;

    public UiUpdateTask(Object target, int value, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ShellActivity.deliverResult((ShellActivity) target, value, extra);
                break;
            case 1: {
                final Integer status = value;
                TtsHolder holder = (TtsHolder) target;
                holder.status = status;
                TtsSpeaker speaker = (TtsSpeaker) extra;
                // If the speaker was shut down while init was pending, the engine is shut down,
                // errors from that are ignored, and no ready callback runs.
                if (speaker.shutDown) {
                    TextToSpeech engine = holder.engine;
                    if (engine != null) {
                        try {
                            engine.shutdown();
                        } catch (Throwable ignored) {}
                    }
                } else if (holder.isReady() != null && !speaker.shutDown) {
                    // Once ready, cached language data is cleared, then the pending action runs
                    // before the general onReady callback.
                    speaker.languageCache.clear();
                    C.a_2 onReady = speaker.pendingAction;
                    if (onReady != null) {
                        onReady.invoke();
                    }
                    speaker.onReady.invoke();
                }
                break;
            }
            default: {
                QuickPanelView panel = (QuickPanelView) target;
                int i = 0;
                for (int qpCount = panel.toolRow.getChildCount(); i < qpCount; i++) {
                    panel.toolRow.getChildAt(i).getLayoutParams().width = value;
                }
                panel.toolRow.requestLayout();
                // Every tool gets width value, so page n starts at n * value. With pageIndex 2 and
                // value 300, the pager scrolls to x = 600.
                int total = panel.pageIndex * value;
                ((PagerScrollView) extra).scrollTo(total, 0);
            }
        }
    }
}
