// Stand-in for the org.wlf.filedownloader library, written for this app.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener.DeleteDownloadFileFailReason;
import org.wlf.filedownloader.listener.OnDeleteDownloadFilesListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * Downloads files over HTTP into the configured directory. Records are kept in memory, in start
 * order. Every listener callback is posted to the main thread.
 */
public final class FileDownloader {

    static final int STATUS_WAITING = 1, STATUS_PREPARING = 2, STATUS_PREPARED = 3, STATUS_DOWNLOADING = 4,
            STATUS_COMPLETED = 5, STATUS_PAUSED = 6, STATUS_FAILED = 7, STATUS_FILE_NOT_EXIST = 8, STATUS_RETRYING = 9;
    private static final long PROGRESS_INTERVAL_MS = 100;

    private static final Object LOCK = new Object();
    /**
     * Records live only in this map: init clears them and none survive a restart, unlike the
     * library, which keeps them in a database and reloads them.
     */
    private static final Map<String, DownloadFileInfo> records = new LinkedHashMap<>();
    private static final Map<String, Task> tasks = new HashMap<>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    private static FileDownloadConfiguration config;
    private static ExecutorService executor;
    /** Bumped by init/release so status callbacks queued before are dropped. */
    private static volatile int generation;

    private FileDownloader() {
    }

    /** One run of a download. Once cancelled it no longer touches its record. */
    private static final class Task {
        final DownloadFileInfo info;
        volatile boolean cancelled;
        Future<?> future;

        Task(DownloadFileInfo info) {
            this.info = info;
        }
    }

    /** A failure that is not retried. */
    private static final class Failure extends Exception {
        final String type;

        Failure(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    public static void init(FileDownloadConfiguration configuration) {
        synchronized (LOCK) {
            stopAll();
            records.clear();
            listeners.clear();
            config = configuration;
        }
    }

    public static void release() {
        synchronized (LOCK) {
            stopAll();
            listeners.clear();
        }
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    public static List<DownloadFileInfo> getDownloadFiles() {
        synchronized (LOCK) {
            return new ArrayList<>(records.values());
        }
    }

    public static DownloadFileInfo getDownloadFile(String url) {
        synchronized (LOCK) {
            return url == null ? null : records.get(url);
        }
    }

    public static void start(String url) {
        if (url == null || url.trim().isEmpty()) {
            FileDownloadStatusFailReason reason =
                    new FileDownloadStatusFailReason(FileDownloadStatusFailReason.TYPE_URL_ILLEGAL);
            notifyListeners(l -> l.onFileDownloadStatusFailed(url, null, reason));
            return;
        }
        synchronized (LOCK) {
            if (config == null || tasks.containsKey(url)) {
                return; // not initialised, or already waiting/preparing/downloading/retrying
            }
            DownloadFileInfo info = records.get(url);
            if (info == null) {
                new File(config.fileDownloadDir).mkdirs();
                info = new DownloadFileInfo(url, config.fileDownloadDir, fileNameOf(url));
                records.put(url, info);
            } else if (info.getStatus() == STATUS_COMPLETED) {
                DownloadFileInfo done = info;
                notifyListeners(l -> l.onFileDownloadStatusCompleted(done));
                return;
            }
            enqueue(info);
        }
    }

    public static void pause(String url) {
        synchronized (LOCK) {
            DownloadFileInfo info = url == null ? null : records.get(url);
            if (info != null && cancelTask(url)) {
                info.status = STATUS_PAUSED;
                notifyListeners(l -> l.onFileDownloadStatusPaused(info));
            }
        }
    }

    /** Deletes the old file, if any, and downloads the record again from zero. */
    public static void reStart(String url) {
        synchronized (LOCK) {
            DownloadFileInfo info = url == null ? null : records.get(url);
            if (info == null || config == null) {
                start(url);
                return;
            }
            cancelTask(url);
            info.getFile().delete();
            enqueue(info);
        }
    }

    public static void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        DownloadFileInfo info = getDownloadFile(url);
        if (info == null) {
            // A detached record, so the listener can still show the URL and file name.
            DownloadFileInfo unknown = new DownloadFileInfo(url, config != null ? config.fileDownloadDir : "",
                    fileNameOf(String.valueOf(url)));
            DeleteDownloadFileFailReason reason =
                    new DeleteDownloadFileFailReason(DeleteDownloadFileFailReason.TYPE_FILE_RECORD_NOT_EXIST);
            post(listener, () -> listener.onDeleteDownloadFileFailed(unknown, reason));
            return;
        }
        post(listener, () -> listener.onDeleteDownloadFilePrepared(info));
        if (remove(info, deleteDownloadedFile)) {
            post(listener, () -> listener.onDeleteDownloadFileSuccess(info));
        } else {
            DeleteDownloadFileFailReason reason =
                    new DeleteDownloadFileFailReason(DeleteDownloadFileFailReason.TYPE_DELETE_FILE_FAILED);
            post(listener, () -> listener.onDeleteDownloadFileFailed(info, reason));
        }
    }

    /** Unknown URLs are skipped; records whose file can not be deleted end up in the skip list. */
    public static void delete(List<String> urls, boolean deleteDownloadedFile, OnDeleteDownloadFilesListener listener) {
        List<DownloadFileInfo> needDelete = new ArrayList<>();
        for (String url : urls != null ? urls : new ArrayList<String>()) {
            DownloadFileInfo info = getDownloadFile(url);
            if (info != null && !needDelete.contains(info)) {
                needDelete.add(info);
            }
        }
        post(listener, () -> listener.onDeleteDownloadFilesPrepared(needDelete));
        List<DownloadFileInfo> deleted = new ArrayList<>();
        List<DownloadFileInfo> skipped = new ArrayList<>();
        for (DownloadFileInfo info : needDelete) {
            (remove(info, deleteDownloadedFile) ? deleted : skipped).add(info);
            List<DownloadFileInfo> deletedNow = new ArrayList<>(deleted);
            List<DownloadFileInfo> skippedNow = new ArrayList<>(skipped);
            post(listener, () -> listener.onDeletingDownloadFiles(needDelete, deletedNow, skippedNow, info));
        }
        post(listener, () -> listener.onDeleteDownloadFilesCompleted(needDelete, deleted));
    }

    // ---- bookkeeping (called with LOCK held)

    private static void enqueue(DownloadFileInfo info) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(config.downloadTaskSize, r -> {
                Thread t = new Thread(r, "FileDownloader");
                t.setDaemon(true);
                return t;
            });
        }
        // Every run starts from byte zero, because transfer sends no Range header and truncates
        // the file, so a paused download starts over instead of resuming as in the library.
        info.downloadedSize = 0;
        info.status = STATUS_WAITING;
        Task task = new Task(info);
        tasks.put(info.getUrl(), task);
        notifyListeners(l -> l.onFileDownloadStatusWaiting(info));
        task.future = executor.submit(() -> download(task));
    }

    /** Stops the queued or running task of url; returns whether there was one. */
    private static boolean cancelTask(String url) {
        Task task = tasks.remove(url);
        if (task == null) {
            return false;
        }
        task.cancelled = true;
        task.future.cancel(false);
        return true;
    }

    private static void stopAll() {
        for (Task task : new ArrayList<>(tasks.values())) {
            cancelTask(task.info.getUrl());
            task.info.status = STATUS_PAUSED;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        generation++;
    }

    /** Stops the download, forgets the record and deletes its file when asked. */
    private static boolean remove(DownloadFileInfo info, boolean deleteFile) {
        synchronized (LOCK) {
            cancelTask(info.getUrl());
            records.remove(info.getUrl());
        }
        File file = info.getFile();
        return !deleteFile || !file.exists() || file.delete();
    }

    /** The last path segment, without query or fragment. */
    private static String fileNameOf(String url) {
        String path = url.split("[?#]", 2)[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "download_" + Integer.toHexString(url.hashCode()) : name;
    }

    private static void runOnMain(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }

    private static void post(Object listener, Runnable call) {
        if (listener != null) {
            runOnMain(call);
        }
    }

    private static void notifyListeners(Consumer<OnFileDownloadStatusListener> call) {
        int gen = generation;
        runOnMain(() -> {
            if (gen == generation) {
                listeners.forEach(call);
            }
        });
    }

    /** Sets the status and notifies, unless the task was cancelled; returns false when it was. */
    private static boolean update(Task task, int status, Consumer<OnFileDownloadStatusListener> call) {
        synchronized (LOCK) {
            if (task.cancelled) {
                return false;
            }
            task.info.status = status;
            if (status == STATUS_COMPLETED || status == STATUS_FAILED) {
                tasks.remove(task.info.getUrl(), task);
            }
        }
        notifyListeners(call);
        return true;
    }

    // ---- download (worker threads)

    private static void download(Task task) {
        DownloadFileInfo info = task.info;
        int retries = config != null ? config.retryDownloadTimes : 0;
        for (int attempt = 0; ; attempt++) {
            int times = attempt;
            boolean live = attempt == 0
                    ? update(task, STATUS_PREPARING, l -> l.onFileDownloadStatusPreparing(info))
                    : update(task, STATUS_RETRYING, l -> {
                        if (l instanceof OnRetryableFileDownloadStatusListener) {
                            ((OnRetryableFileDownloadStatusListener) l).onFileDownloadStatusRetrying(info, times);
                        }
                    });
            if (!live) {
                return;
            }
            try {
                transfer(task);
                return;
            } catch (Failure f) {
                fail(task, f.type);
                return;
            } catch (IOException | RuntimeException e) {
                if (attempt >= retries) {
                    fail(task, e instanceof SocketTimeoutException ? FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT
                            : FileDownloadStatusFailReason.TYPE_NETWORK_DENIED);
                    return;
                }
            }
        }
    }

    private static void fail(Task task, String type) {
        FileDownloadStatusFailReason reason = new FileDownloadStatusFailReason(type);
        update(task, STATUS_FAILED, l -> l.onFileDownloadStatusFailed(task.info.getUrl(), task.info, reason));
    }

    private static void transfer(Task task) throws Failure, IOException {
        DownloadFileInfo info = task.info;
        URL url;
        try {
            url = new URL(info.getUrl());
        } catch (MalformedURLException e) {
            throw new Failure(FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, e.getMessage());
        }
        if (!url.getProtocol().matches("(?i)https?") || url.getHost().isEmpty()) {
            throw new Failure(FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, "not an http url: " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            int timeout = config != null ? config.connectTimeout : 15000;
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Failure(FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST, "HTTP 404");
            } else if (code < 200 || code >= 300) {
                throw new Failure(FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE, "HTTP " + code);
            }
            long total = conn.getContentLengthLong();
            OutputStream out;
            synchronized (LOCK) { // opened under the lock so a delete can not slip in between
                if (task.cancelled) {
                    return;
                }
                try {
                    info.getFile().getAbsoluteFile().getParentFile().mkdirs();
                    out = new FileOutputStream(info.getFile());
                } catch (IOException e) {
                    throw new Failure(FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE, e.getMessage());
                }
                info.fileSize = Math.max(total, 0);
                info.downloadedSize = 0;
            }
            long done = 0, lastBytes = 0, lastTime = 0;
            try (OutputStream o = out; InputStream in = conn.getInputStream()) {
                if (!update(task, STATUS_PREPARED, l -> l.onFileDownloadStatusPrepared(info))) {
                    return;
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    try {
                        o.write(buffer, 0, n);
                    } catch (IOException e) {
                        throw new Failure(FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE, e.getMessage());
                    }
                    synchronized (LOCK) {
                        if (task.cancelled) {
                            return;
                        }
                        info.downloadedSize = done += n;
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                        if (!progress(task, done - lastBytes, lastTime == 0 ? 0 : now - lastTime, total - done)) {
                            return;
                        }
                        lastTime = now;
                        lastBytes = done;
                    }
                }
            }
            if (total >= 0 && done < total) {
                throw new IOException("connection closed after " + done + " of " + total + " bytes");
            }
            info.fileSize = done;
            if (progress(task, done - lastBytes, System.currentTimeMillis() - lastTime, 0)) {
                update(task, STATUS_COMPLETED, l -> l.onFileDownloadStatusCompleted(info));
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Reports status 4; speed in KB/s over the last interval, remaining time in seconds (-1 unknown). */
    private static boolean progress(Task task, long bytes, long millis, long remainingBytes) {
        float speed = millis > 0 ? bytes * 1000f / 1024f / millis : 0f;
        long remaining = remainingBytes == 0 ? 0 : remainingBytes < 0 || speed == 0 ? -1
                : (long) (remainingBytes / 1024f / speed);
        return update(task, STATUS_DOWNLOADING, l -> l.onFileDownloadStatusDownloading(task.info, speed, remaining));
    }
}
