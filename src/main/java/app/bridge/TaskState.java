/*
 * States a task can report, carried in TaskProgress.
 */
package app.bridge;

public enum TaskState {
    RUNNING,
    PAUSED,
    DONE,
    FAILED
}
