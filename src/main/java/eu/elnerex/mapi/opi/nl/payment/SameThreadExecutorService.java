/*
 * Runs each task synchronously inside execute on the calling thread, so the submit and invoke
 * methods inherited from AbstractExecutorService return only after the task has finished. Shutdown
 * only sets a volatile flag, and shutdownNow returns an empty list because no task ever waits in a
 * queue.
 */
package eu.elnerex.mapi.opi.nl.payment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs every task at once on the thread that submits it.
 */
public class SameThreadExecutorService extends AbstractExecutorService {

    private volatile boolean shutdown;

    public SameThreadExecutorService() {
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }

    @Override
    public void shutdown() {
        shutdown = true;
    }

    @Override
    public List<Runnable> shutdownNow() {
        shutdown = true;
        return Collections.emptyList();
    }

    @Override
    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public boolean isTerminated() {
        return shutdown;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        // Returns true at once without waiting, since no task is ever queued.
        return true;
    }
}
