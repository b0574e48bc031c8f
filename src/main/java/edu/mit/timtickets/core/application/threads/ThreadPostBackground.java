/*
 * Runs submitted tasks on background threads. The pool keeps three core threads and can grow to
 * Integer.MAX_VALUE threads. Its SynchronousQueue holds no waiting tasks, so each execute either
 * hands the task to an idle thread or starts a new one.
 */
package edu.mit.timtickets.core.application.threads;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPostBackground {

    private static final int THREADS = 3;
    /**
     * Seconds that an idle thread above the three core threads waits for work before it ends.
     */
    private static final long KEEP_ALIVE = 30L;
    private final ThreadPoolExecutor threadPoolExecutor;

    public ThreadPostBackground() {
        threadPoolExecutor = newThreadPoolExecutor();
    }

    public void post(Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }

    protected final ThreadPoolExecutor getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

    protected final ThreadFactory getThreadFactory() {
        return getThreadPoolExecutor().getThreadFactory();
    }

    /**
     * The constructor calls this method, so a subclass override runs before that subclass's own
     * fields are initialised.
     */
    protected ThreadPoolExecutor newThreadPoolExecutor() {
        return new ThreadPoolExecutor(THREADS, Integer.MAX_VALUE, KEEP_ALIVE, TimeUnit.SECONDS, new SynchronousQueue<>());
    }
}
