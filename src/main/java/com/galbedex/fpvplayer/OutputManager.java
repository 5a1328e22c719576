/*
 * Writes byte data to files asynchronously: putLog queues chunks tagged with a FileKey, and one
 * background thread, started by the constructor, takes them in order and writes each to the stream
 * opened for that key's path. open() must come first, since chunks for a path with no open stream
 * are dropped. close() queues a marker and waits until the writer reaches it, so every chunk
 * queued before close is written before the stream is removed and closed. getInstance() offers a
 * shared instance; each constructed instance runs its own writer thread.
 */
package com.galbedex.fpvplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class OutputManager {

    private static OutputManager manager;
    private Comparator<File> comparable = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            if (f1.isDirectory() && f2.isFile()) { //将文件夹优先排序
                return -1;
            } else if (f1.isFile() && f2.isDirectory()) {
                return 1;
            } else {
                return f1.getName().compareTo(f2.getName());
            }
        }
    };

    private final LinkedBlockingQueue<LogData> logBufs = new LinkedBlockingQueue<LogData>();
    private final Map<String, FileOutputStream> outputStreamMap = new ConcurrentHashMap<String, FileOutputStream>();
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH");
    private final Thread saveLogThread = new Thread() {
        @Override
        public void run() {
            // Never exits; an exception from one entry is printed and the loop keeps taking.
            while (true) {
                try {
                    LogData logData = logBufs.take(); //队列空时，将阻塞等待
                    // An entry with a latch is a flush marker from close(); it is only counted
                    // down, never written.
                    if (logData != null && logData.flushed != null) {
                        logData.flushed.countDown();
                    } else if (logData != null) {
                        out(logData.key, logData.data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private static class LogData {
        FileKey key;
        byte[] data;
        /**
         * Set only on markers queued by close(); null for data entries.
         */
        CountDownLatch flushed;

        LogData(FileKey key, byte[] data) {
            this.key = key;
            this.data = data;
        }
    }

    public OutputManager() {
        saveLogThread.start();
    }

    public static synchronized OutputManager getInstance() {
        if (manager == null) {
            manager = new OutputManager();
        }
        return manager;
    }

    private void out(FileKey key, byte[] data) {
        // Looked up at write time, so data queued after close() finds no stream and is dropped.
        FileOutputStream fos = outputStreamMap.get(key.getKey());
        if(fos != null) {
            try {
                fos.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 输出日志数据（通用）
     * @param key  FileKey created from @createFileKey
     */
    public void putLog(FileKey key, byte[] data){
        try {
            // This queue's capacity is Integer.MAX_VALUE, so the size check turns the full case
            // into a printed message instead of blocking in put.
            if (logBufs.size() != Integer.MAX_VALUE) {
                logBufs.put(new LogData(key, data));
            } else {
                System.out.println("日志缓存队列爆满");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建文件key
     */
    public FileKey createFileKey(String path) {
        return new FileKey(path);
    }

    /**
     * 打开文件
     * @param key FileKey created from @createFileKey
     */
    public synchronized boolean open(FileKey key) {
        FileOutputStream fos = outputStreamMap.get(key.getKey());

        // Returns false both when the file cannot be opened and when a stream is already open for
        // the path, in which case the existing one is kept.
        if(fos == null) {
            try {
                // Opening without append mode truncates an existing file at that path.
                fos = new FileOutputStream(key.path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            outputStreamMap.put(key.getKey(), fos);
            return true;
        }
        return false;
    }

    /**
     * 关闭文件
     */
    public synchronized boolean close(FileKey key) {
        LogData marker = new LogData(key, null);
        marker.flushed = new CountDownLatch(1);
        try {
            logBufs.put(marker);
            // Holds the manager's lock while waiting, so open() and close() from other threads
            // wait until the writer has drained everything queued before the marker.
            marker.flushed.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Removed before closing, so the writer thread no longer finds the stream once it is
        // being closed.
        FileOutputStream fos = outputStreamMap.remove(key.getKey());

        // false when no stream was open for the path.
        if(fos == null) {
            return false;
        }

        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Identifies a file by its path string; keys built from the same path share one stream.
     */
    public static class FileKey {
        private String path;
        FileKey(String path) {
            this.path = path;
        }
        public String getKey() {
            return this.path;
        }
    }
}
