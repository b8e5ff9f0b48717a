/*
 * Immutable record of a task's progress: its TaskState, an integer progress value and a message,
 * all fixed at construction.
 */
package app.bridge;

public final class TaskProgress {
    public final int progress;
    public final TaskState state;
    public final String message;

    public TaskProgress(TaskState taskState, int i, String str) {
        this.state = taskState;
        this.progress = i;
        this.message = str;
    }
}
