/*
 * Writes log messages to hourly text files on a background thread. enqueue, reached through log,
 * stamps each message with the time and an hourly file name and pushes it onto queue under
 * queueLock. writerThread waits on that lock, takes the records and calls writeAndTrim, which
 * appends through a cached PrintWriter in writers and then deletes the oldest log file once more
 * than MAX_FILES exist. Nothing is queued until setLogDir has set a directory. Records are written
 * only if enabled is true when they are taken off the queue.
 */
package com.galbedex.rcsdk.runtime;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志输出
 * 开启线程接收缓存中的日志，进行写入
 * 文件格式为 RCSDK_yyyy-MM-dd-HH.txt
 * 最大文件数采用 MAX_FILES 定义
 */
public class LogWriter {
    public static final String FILE_PREFIX = "RCSDK_";
    public static final String FILE_SUFFIX = ".txt";
    public static final int MAX_QUEUE = 50000;
    public static final int MAX_FILES = 168;
    public static final long ROTATE_MS = 60000;
    public boolean enabled = false;
    /**
     * Created lazily by getInstance; every LogWriter that is constructed starts its own writer
     * thread.
     */
    public static LogWriter instance = null;
    public final LinkedList<LogRecord> queue = new LinkedList<>();
    public final Object queueLock = new Object();
    public final SimpleDateFormat hourFormat;
    public final SimpleDateFormat timeFormat;

    /**
     * Runs for the life of the process and holds queueLock while writing, so enqueue and clearLogs
     * wait for the current write. enqueue pushes at the head and this loop takes from the tail, so
     * records are written oldest first.
     */
    public final Thread writerThread = new Thread() {

        @Override
        public void run() {
            do {
                synchronized (queueLock) {
                    try {
                        while (queue.isEmpty()) {
                            queueLock.wait();
                        }
                        LogRecord record = queue.pollLast();
                        // The fields go in the order enqueue filled them, so the message text,
                        // timestamp, directory and file name arrive at writeToFile as its message,
                        // tag, logDir and fileName. A record taken while logging is disabled is
                        // dropped.
                        if (record != null && enabled)
                            writeAndTrim(record.tag, record.time, record.message, record.fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (true);
        }
    };

    public LogWriter() {
        hourFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        writerThread.start();
    }

    public synchronized static LogWriter getInstance() {
        if (instance == null) {
            instance = new LogWriter();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public static class WriterHandle {
        /**
         * 文件记录handle
         */
        public PrintWriter writer;
        /**
         * 创建时间
         */
        public long openedAt;

        public WriterHandle(PrintWriter writer, long openedAt) {
            this.writer = writer;
            this.openedAt = openedAt;
        }
    }

    public final ConcurrentHashMap<String, WriterHandle> writers = new ConcurrentHashMap<>();

    /**
     * 计算文件名称
     */
    public final String fileName(Date date) {
        // Files are named RCSDK_ followed by year-month-day-hour. Every field is zero-padded, so
        // name order matches time order, which trimOldFiles relies on.
        return String.format("%s%s%s", FILE_PREFIX, hourFormat.format(date), FILE_SUFFIX);
    }

    public static class LogRecord {
        public String tag;
        public String time;
        public String message;
        public String fileName;

        public LogRecord(String tag, String time, String message, String fileName) {
            this.tag = tag;
            this.time = time;
            this.message = message;
            this.fileName = fileName;
        }
    }

    public final void writeAndTrim(String message, String tag, String logDir, String fileName) {
        writeToFile(message, tag, logDir, fileName);
        trimOldFiles(logDir);
    }

    public String logDir = "";

    public void setLogDir(String logDir) {
        if (!TextUtils.isEmpty(logDir)) {
            this.logDir = logDir;
        }
    }

    public void log(String message) {
        enqueue(message, logDir);
    }

    /**
     * trimOldFiles passes only files, so there the directory branches never apply and files sort
     * by name, oldest hour first.
     */
    public final Comparator<File> FILE_ORDER = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            // 如果文件和目录混合，则目录排在前面
            if (o1.isDirectory() && o2.isFile())
                return -1;
            if (o1.isFile() && o2.isDirectory()) {
                return 1;
            }
            String name1 = o1.getName();
            String name2 = o2.getName();
            return name1.compareTo(name2);
        }
    };

    public final void trimOldFiles(String logDir) {
        try {
            File dir = new File(logDir);
            if (!dir.exists() || !dir.isDirectory())
                return;
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    return f.isFile() && f.getName().startsWith(FILE_PREFIX) && f.getName().endsWith(FILE_SUFFIX);
                }
            });
            // Counts the log files in the directory and removes at most one per write, the first in
            // FILE_ORDER.
            if (files != null && files.length > MAX_FILES) {
                Arrays.sort(files, FILE_ORDER);
                files[0].delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reuses the cached writer for this path. On a miss it first closes and drops every cached
     * writer opened more than ROTATE_MS (60000 ms) ago. It then creates the directory and file if
     * needed and opens the file in append mode with auto-flush. If opening fails, the message is
     * lost and only a stack trace is printed.
     */
    public final void writeToFile(String message, String tag, String logDir, String fileName) {
        File file = new File(logDir, fileName);
        String filePath = file.getAbsolutePath();
        WriterHandle handle = writers.get(filePath);
        long now = System.currentTimeMillis();
        if (handle == null) {
            for (String path : writers.keySet()) {
                WriterHandle old = writers.get(path);
                if (old != null && (now - old.openedAt) > ROTATE_MS) {
                    old.writer.close();
                    writers.remove(path);
                }
            }
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            PrintWriter writer = null;
            try {
                writer = new PrintWriter(new FileOutputStream(file, true), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (writer != null) {
                handle = new WriterHandle(writer, now);
                writers.put(filePath, handle);
            }
        }
        if (handle != null) {
            String text = String.format("\n\n%s:\n%s;", tag, message);
            handle.writer.write(text);
            handle.writer.flush();
            // A writer older than ROTATE_MS is closed right after its write, so the next write to
            // the same path reopens the file in append mode.
            if ((now - handle.openedAt) > ROTATE_MS) {
                handle.writer.close();
                writers.remove(filePath);
            }
        }
    }

    /**
     * 文件名格式为 RCSDK_yyyy-MM-dd-HH.txt
     * 日志放入队列，超过最大数量时丢弃
     */
    public void enqueue(String message, String logDir) {
        if (TextUtils.isEmpty(logDir)) {
            System.out.println("日志目录异常 " + logDir);
            return;
        }
        try {
            synchronized (queueLock) {
                Date current = new Date();
                int queueSize = queue.size();
                // At MAX_QUEUE - 1 records, both a warning record and this message are added,
                // bringing the queue to MAX_QUEUE + 1. After that, each message is dropped until
                // the writer thread takes the queue below MAX_QUEUE.
                if (queueSize == (MAX_QUEUE - 1)) {
                    queue.push(new LogRecord("日志缓存队列爆满", timeFormat.format(current), logDir, fileName(current)));
                }
                if (queueSize >= MAX_QUEUE) {
                    return;
                }
                queue.push(new LogRecord(message, timeFormat.format(current), logDir, fileName(current)));
                // Wakes the writer thread waiting on queueLock.
                queueLock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除日志目录中的日志文件
     */
    public void clearLogs() {
        String logDir = this.logDir;
        // 格式为 RCSDK_yyyy-MM-dd-HH.txt
        if (TextUtils.isEmpty(logDir)) {
            System.out.println("日志目录异常 " + logDir);
            return;
        }
        try {
            File dir = new File(logDir);
            if (!dir.exists() || !dir.isDirectory())
                return;
            File[] files = dir.listFiles();
            if (files != null) {
                // Holding queueLock keeps the writer thread from being mid-write while its writers
                // are closed and the files deleted; a record still queued afterwards opens a fresh
                // file.
                synchronized (queueLock) {
                    for (WriterHandle handle : writers.values()) {
                        handle.writer.close();
                    }
                    writers.clear();
                    for (File file : files) {
                        if (file.isFile() && file.getName().startsWith(FILE_PREFIX) && file.getName().endsWith(FILE_SUFFIX)) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

}
