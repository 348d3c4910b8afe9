/*
 * Runs update tasks one at a time, in submission order, on one background thread shared through a
 * lazily built singleton.
 */
package update.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadTaskRunner implements UpdateTaskRunner {

    public static SingleThreadTaskRunner instance;

    public static ExecutorService executor;

    /**
     * Each construction replaces the static executor that submit uses.
     */
    public SingleThreadTaskRunner() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized SingleThreadTaskRunner getInstance() {
        if (instance == null) {
            instance = new SingleThreadTaskRunner();
        }
        return instance;//返回了singlethreadTaskRunner,
    }

    @Override
    public void submit(UpdateTask task) {
        executor.execute(task);
    }
}
