/*
 * Names the four stages of a load: not started, loading, ready and failed.
 */
package app.action;

/**
 * 加载状态。
 */
public enum LoadState {
    NOT_STARTED,
    LOADING,
    READY,
    FAILED;

    private LoadState() {
    }
}
