/*
 * Lazily created singleton holding a fixed-size thread pool that is built once in a static block
 * and exposed through getExecutor. The pool has no waiting queue: a SynchronousQueue hands each
 * task straight to an idle thread. The DiscardPolicy silently drops any task submitted while all
 * threads are busy. Threads are never retired, because the core size equals the maximum and core
 * timeouts are disabled.
 */
package com.priberio.decode.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null)
            instance = new ThreadPoolManager();
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    private static ThreadPoolManager instance;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Uses one fewer thread than the CPU count, capped at 4 and never below 2. For example, 8 CPUs
     * give min(7, 4) = 4, while 2 CPUs give max(2, 1) = 2.
     */
    private static final int maxPoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    private static final int corePoolSize = maxPoolSize;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            SecurityManager s = System.getSecurityManager();
            ThreadGroup group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // Threads are named with a counter that starts at 1 and is shared by every thread this
            // factory creates.
            return new Thread(group, r, "Thread count #" + threadNumber.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();
    private static final BlockingQueue<Runnable> singleWorkQueue = new SynchronousQueue<>();
    private final static RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.DiscardPolicy();

    private static final ExecutorService executor;
    private static final ExecutorService singleExecutor;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 0, TimeUnit.MILLISECONDS,
                workQueue, threadFactory, rejectedHandler);
        threadPoolExecutor.allowCoreThreadTimeOut(false);
        executor = threadPoolExecutor;

        ThreadPoolExecutor singleThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                singleWorkQueue, rejectedHandler);
        singleThreadPoolExecutor.allowCoreThreadTimeOut(false);
        singleExecutor = singleThreadPoolExecutor;
    }
}
