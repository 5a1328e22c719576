/*
 * Runs registered UpgradeController tasks on one background thread. Each pass calls onTrigger on
 * every task in tasks, then waits up to WAIT_MS on lock before the next pass. addTask and
 * removeTask may change the list while the thread runs, because a CopyOnWriteArrayList iterates
 * over the snapshot taken when the pass starts.
 */
package com.galbedex.rcsdk.runtime;

import com.galbedex.rcsdk.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定时触发调度器，每隔 WAIT_MS 轮询任务列表并执行
 */
public class TriggerScheduler {
    public static TriggerScheduler instance = null;
    public final Object lock = new Object();
    public static final long WAIT_MS = 100;
    public long sequence = 0;

    public TriggerScheduler() {
        new Runnable() {
            @Override
            public void run() {

            }
        };
        new Thread("TimedTriggerTask") {
            @Override
            public void run() {
                super.run();
                // 不断轮询队列中的trigger并执行
                do {
                    sequence++;
                    try {
                        for (UpgradeController trigger : tasks) {
                            // An exception from one task is logged, and the loop goes on to the
                            // next task.
                            try {
                                trigger.onTrigger();
                            } catch (Exception ex) {
                                Logger.getInstance().logException(ex);
                            }
                        }
                        synchronized (lock) {
                            try {
                                // The wait times out after WAIT_MS, so passes start about every
                                // 100 ms plus the time the tasks took.
                                lock.wait(WAIT_MS);
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ex) {
                        Logger.getInstance().logException(ex);
                    }
                } while (true);
            }
        }.start();
    }

    public static synchronized TriggerScheduler getInstance() {
        if (instance == null) {
            instance = new TriggerScheduler();
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so the thread started there always sees
     * this list.
     */
    public final List<UpgradeController> tasks = new CopyOnWriteArrayList<>();

    public void removeTask(UpgradeController trigger) {
        tasks.remove(trigger);
    }

    public void addTask(UpgradeController trigger) {
        if (trigger == null)
            return;
        // contains compares with equals, so a task that is already registered is not added again.
        if (tasks.contains(trigger)) return;
        tasks.add(trigger);
    }
}
