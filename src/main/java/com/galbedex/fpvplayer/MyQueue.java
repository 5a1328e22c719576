/*
 * Blocking FIFO queue guarded by one lock: push adds at the head of the list and poll removes from
 * the tail, waiting while the queue is empty. poll only waits after initialize(); before that, or
 * after destroy(), it returns null, and destroy() also clears queued items and wakes every waiter.
 */
package com.galbedex.fpvplayer;

import java.util.LinkedList;

public class MyQueue<T> {

    private final LinkedList<T> bufs = new LinkedList<T>();
    private final Object lock = new Object();
    private boolean isInited = false;

    public void initialize() {
        synchronized (lock) {
            if (isInited) {
                return;
            }
            isInited = true;
        }
    }

    public void destroy() {
        synchronized (lock) {
            if (!isInited) {
                return;
            }

            isInited = false;
            try {
                bufs.clear();
                lock.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void push(T data) {
        synchronized (lock) {
            try {
                bufs.push(data);
                lock.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public T poll() {
        T data = null;
        synchronized (lock) {
            try {
                // Rechecks after each wakeup, since notifyAll wakes every poller for a single
                // item.
                while (bufs.isEmpty() && isInited) {
                    lock.wait();
                }

                if (!isInited) {
                    return null;
                }

                data = bufs.pollLast();
            } catch (InterruptedException e) {
                // The interrupt status is restored and null is returned.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return data;
        }
    }

    public int getSize() {
        return bufs.size();
    }
}
