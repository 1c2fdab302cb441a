/*
 * Holds one process-wide thread pool for background tasks, created on first use through a
 * synchronized getter so every caller shares the same instance.
 */
package com.briverio.gallery.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Manager  {

    private final static int KEEP_ALIVE_TIME = 1;

    /**
     * Core thread count equals the CPU count, so four threads on a four-core device.
     */
    private final static int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    private static Manager managerInstance = null;

    final BlockingQueue<Runnable> WorkQueue = new LinkedBlockingQueue<>();

    private final ThreadPoolExecutor threadPoolExecutor;

    private Manager() {
        // With an unbounded LinkedBlockingQueue the pool never grows past the core size, since
        // extra tasks wait in the queue; the doubled maximum and one-second keep-alive therefore
        // do not come into play.
        threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE*2 ,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS, WorkQueue);
    }

    /**
     * Synchronized so that two threads calling this first cannot each build a separate pool.
     */
    public static synchronized Manager getManagerInstance() {
        if (managerInstance == null)
            managerInstance = new Manager();
        return managerInstance;
    }

    public void executeTask(Runnable runnable) {
        Logs.printLogs("Inpermissions","In executor");
        threadPoolExecutor.execute(runnable);
    }
}
