/*
 * Abstraction for whatever runs an UpdateTask; submit hands the task over.
 */
package update.task;

public interface UpdateTaskRunner {
    void submit(UpdateTask task);
}
