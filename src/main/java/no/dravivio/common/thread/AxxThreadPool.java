package no.dravivio.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named pool of daemon threads.
 */
public class AxxThreadPool {

    private final ExecutorService executor;

    /**
     * Package-private, so pools are made only through the factory.
     */
    AxxThreadPool(final String name) {
        // A cached pool has no upper bound on threads. It reuses idle ones, and every thread
        // carries the pool name.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            // Daemon threads don't keep the JVM alive at exit.
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Runs the task later on a thread of the pool.
     */
    public void invokeLater(Runnable task) {
        executor.execute(task);
    }
}
