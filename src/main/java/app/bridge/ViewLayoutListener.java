/*
 * Serves three kinds of host with one layout-change listener, choosing the branch by kind. For
 * kind 0 it converts a changed view height from pixels to dp using the display density and sends
 * it to the activity as a preview.height event with a JSON payload. For kind 1 it asks the
 * keyboard view to realign its readings. Otherwise it refreshes the candidate bar's highlight and
 * reports to its listener how many candidate children start within the scroll view's width.
 */
package app.bridge;

/**
 * 合并的 OnLayoutChangeListener：kind 选择分发目标，target 为对应宿主实例。
 */
public final class ViewLayoutListener
        implements android.view.View.OnLayoutChangeListener {
    /**
     * kind picks the branch and the cast applied to target: 0 expects ShellActivity, 1
     * KeyboardView, any other value CandidateBarView. A mismatched pair fails with
     * ClassCastException only when layout runs.
     */
    public final int kind;
    public final android.view.KeyEvent.Callback target;

    public ViewLayoutListener(android.view.KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLayoutChange(android.view.View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 0:
                // Only a change in height sends the event; a move or a width-only change keeps
                // bottom - top the same and sends nothing.
                if ((bottom - top) != (oldBottom - oldTop)) {
                    org.json.JSONObject payload;
                    try {
                        // Uses view.getHeight() in pixels divided by density, so 300 px at density
                        // 2.0 sends a height of 150.0.
                        payload = new org.json.JSONObject()
                            .put("height", Float.valueOf(view.getHeight() / ((cn.mivirix.app.ShellActivity) target).getResources().getDisplayMetrics().density));
                    } catch (org.json.JSONException e) {
                        // 受检异常原样抛出
                        throw sneakyThrow(e);
                    }
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(payload, "previewHeight(...)");
                    ((cn.mivirix.app.ShellActivity) target).sendEvent("preview.height", payload);
                }
                break;
            case 1:
                ((keyboard.KeyboardView) target).alignReadings();
                break;
            default:
                ((app.emoji.CandidateBarView) target).updateHighlightRect();
                kotlin.jvm.functions.Function1 l = ((app.emoji.CandidateBarView) target).visibleCountListener;
                android.view.ViewGroup container = ((app.emoji.CandidateBarView) target).candidateContainer;
                int count = 0;
                kotlin.ranges.IntRange range = app.io.UpdateHelper.rangeUntil(0, container.getChildCount());
                if (!((Object) range instanceof java.util.Collection) || !((java.util.Collection<?>) (Object) range).isEmpty()) {
                    java.util.Iterator asIterable = range.iterator();
                    while (((kotlin.ranges.IntProgressionIterator) asIterable).hasNext()) {
                        int i = ((kotlin.ranges.IntProgressionIterator) asIterable).nextInt();
                        // A child counts when its left edge is less than the scroll view's width.
                        // For example, with a width of 400, children at left 0, 180 and 420 give a
                        // count of 2.
                        boolean isVisible = container.getChildAt(i).getLeft() < ((app.emoji.CandidateBarView) target).candidateScroll.getWidth();
                        if (isVisible && ++count < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                // The listener is called even when the count is 0, for example when the container
                // has no children.
                l.invoke(count);
                break;
        }
    }

    /**
     * The cast to the type parameter T has no effect after erasure, so a checked exception leaves
     * the caller without being declared; the RuntimeException return type only lets callers write
     * throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
