/*
 * Stand-in for the download library com.yaoxiaowen.download, which no registry serves. Callers
 * queue starts and pauses with addTask/pauseTask and run them with submit. A task downloads over
 * HttpURLConnection (so the JVM's proxy settings apply), resumes with a Range request from the
 * bytes already written, keeps its record in DownloadInfoDao and broadcasts the caller's action
 * with the FileInfo under String.valueOf(id) as its status and progress move.
 */
package com.yaoxiaowen.download;

import android.content.Context;
import android.content.Intent;

import com.yaoxiaowen.download.db.DownloadInfoDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadController {
    public static final int WAIT = 42;
    public static final int PREPARE = 43;
    public static final int LOADING = 44;
    public static final int PAUSE = 45;
    public static final int COMPLETE = 46;
    public static final int FAIL = 47;
    /** The action that pauses a task so that its caller can delete the file and the record. */
    public static final String DELETE_ACTION = "download_helper_delete_action";
    private static final long NOTIFY_INTERVAL_MS = 500;

    private static DownloadController instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "download");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Task> running = new ConcurrentHashMap<String, Task>();
    private final List<Request> queue = new ArrayList<Request>();

    private static final class Request {
        final boolean start;
        final FileInfo info;
        final String action;

        Request(boolean start, FileInfo info, String action) {
            this.start = start;
            this.info = info;
            this.action = action;
        }
    }

    public static synchronized DownloadController getInstance() {
        if (instance == null) {
            instance = new DownloadController();
        }
        return instance;
    }

    /** Queues a start, or a resume from the bytes already written. */
    public synchronized DownloadController addTask(long id, String url, File file, String action, String packageName,
                                                   String version, String md5, String appName, long size) {
        queue.add(new Request(true, new FileInfo(String.valueOf(id), url, file.getAbsolutePath(), size, 0, WAIT,
                packageName, version, appName, md5), action));
        return this;
    }

    /** Queues a pause; with DELETE_ACTION the task stops and its record is left to the caller. */
    public synchronized DownloadController pauseTask(long id, String url, File file, String action, String packageName,
                                                     String version, String md5, String appName, long size) {
        queue.add(new Request(false, new FileInfo(String.valueOf(id), url, file.getAbsolutePath(), size, 0, PAUSE,
                packageName, version, appName, md5), action));
        return this;
    }

    /** Runs the queued requests. */
    public void submit(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        List<Request> requests;
        synchronized (this) {
            requests = new ArrayList<Request>(queue);
            queue.clear();
        }
        DownloadInfoDao dao = new DownloadInfoDao(app);
        for (Request request : requests) {
            if (request.start) {
                start(app, dao, request);
            } else {
                pause(app, dao, request);
            }
        }
    }

    private void start(Context context, DownloadInfoDao dao, Request request) {
        FileInfo info = request.info;
        if (running.containsKey(info.getId())) {
            return;
        }
        FileInfo stored = dao.getFileInfo(info.getId());
        File file = new File(info.getFilePath());
        if (stored != null && file.exists() && info.getFilePath().equals(stored.getFilePath())) {
            info.setDownloadLocation(Math.min(stored.getDownloadLocation(), file.length()));
            if (info.getSize() <= 0) info.setSize(stored.getSize());
        } else if (file.exists()) {
            file.delete();
        }
        Task task = new Task(context, dao, info, request.action);
        running.put(info.getId(), task);
        task.publish(WAIT);
        executor.execute(task);
    }

    private void pause(Context context, DownloadInfoDao dao, Request request) {
        FileInfo info = request.info;
        boolean delete = DELETE_ACTION.equals(request.action);
        Task task = running.get(info.getId());
        if (task != null) {
            task.stop(delete);
            return;
        }
        if (delete) {
            return;
        }
        FileInfo stored = dao.getFileInfo(info.getId());
        if (stored != null) {
            info = stored;
        }
        info.setDownloadStatus(PAUSE);
        dao.update(info);
        broadcast(context, request.action, info);
    }

    static void broadcast(Context context, String action, FileInfo info) {
        Intent intent = new Intent(action);
        intent.putExtra(info.getId(), info);
        context.sendBroadcast(intent);
    }

    private final class Task implements Runnable {
        private final Context context;
        private final DownloadInfoDao dao;
        private final FileInfo info;
        private final String action;
        private volatile boolean stopped;
        private volatile boolean deleted;

        Task(Context context, DownloadInfoDao dao, FileInfo info, String action) {
            this.context = context;
            this.dao = dao;
            this.info = info;
            this.action = action;
        }

        void stop(boolean delete) {
            deleted = delete;
            stopped = true;
        }

        void publish(int status) {
            if (deleted) return;
            info.setDownloadStatus(status);
            dao.update(info);
            broadcast(context, action, info);
        }

        @Override
        public void run() {
            try {
                publish(PREPARE);
                if (!complete()) download();
                // A pause that comes after the last byte still leaves the whole file.
                publish(stopped && !complete() ? PAUSE : COMPLETE);
            } catch (IOException | RuntimeException e) {
                publish(stopped ? PAUSE : FAIL);
            } finally {
                running.remove(info.getId());
            }
        }

        private boolean complete() {
            return info.getSize() > 0 && info.getDownloadLocation() >= info.getSize();
        }

        private void download() throws IOException {
            long location = info.getDownloadLocation();
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (location > 0) {
                connection.setRequestProperty("Range", "bytes=" + location + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                connection.disconnect();
                throw new IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                location = 0;
            }
            long length = connection.getContentLengthLong();
            if (length >= 0) {
                info.setSize(location + length);
            }
            File file = new File(info.getFilePath());
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                if (location == 0) out.setLength(0);
                out.seek(location);
                info.setDownloadLocation(location);
                publish(LOADING);
                byte[] buffer = new byte[8192];
                long lastNotify = System.currentTimeMillis();
                for (int n; !stopped && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    location += n;
                    info.setDownloadLocation(location);
                    long now = System.currentTimeMillis();
                    if (now - lastNotify >= NOTIFY_INTERVAL_MS) {
                        lastNotify = now;
                        publish(LOADING);
                    }
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
