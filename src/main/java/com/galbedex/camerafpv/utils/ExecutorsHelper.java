/*
 * Lazily created singleton that runs runnables on one of two separately built thread pools, a
 * general one and an upload one, or on a fresh thread. Each pool keeps three core threads and,
 * because a SynchronousQueue holds no waiting tasks, adds a thread for every task that finds none
 * idle, retiring extra threads after 60 idle seconds. The pool getters and the upload shutdown are
 * synchronized on the instance, so a shutdown and the next pool creation cannot interleave.
 */
package com.galbedex.camerafpv.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorsHelper {
    private static ExecutorsHelper instance;
    private ThreadPoolExecutor cacheThreadPool;
    private ThreadPoolExecutor uploadThreadPool;

    /**
     * Builds the instance on first use; the second null check inside the class lock keeps two
     * racing threads from each creating one.
     */
    public static ExecutorsHelper getInstance() {
        if (instance == null) {
            synchronized (ExecutorsHelper.class) {
                if (instance == null) {
                    instance = new ExecutorsHelper();
                }
            }
        }
        return instance;
    }

    private ExecutorsHelper() {
    }


    private synchronized ExecutorService getCacheThreadPool() {
        if (cacheThreadPool == null) {
            cacheThreadPool = new ThreadPoolExecutor(3, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
        return cacheThreadPool;
    }

    private synchronized ThreadPoolExecutor getUploadThreadPool() {
        if (uploadThreadPool == null) {
            uploadThreadPool = new ThreadPoolExecutor(3, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
        return uploadThreadPool;
    }


    public void execute(Runnable runnable) {
        getCacheThreadPool().execute(runnable);
    }

    public void executeUpload(Runnable runnable) {
        getUploadThreadPool().execute(runnable);
    }

    public synchronized void showDownUploadTask() {
        // Interrupts running uploads. The pool is dropped, so later executeUpload calls
        // run on a newly created pool.
        getUploadThreadPool().shutdownNow();
        uploadThreadPool = null;
    }

    /**
     * Bypasses both pools: each call starts its own thread, which no pool tracks or shuts down.
     */
    public void executeThread(Runnable runnable) {
        new Thread(runnable).start();
    }
}
