/* Stand-in for the downloader of the app's own framework library. Written from this app's calls.
 * Runs at most maxRunning tasks at a time, each on a background thread through
 * java.net.HttpURLConnection. A task's bytes go to "<file>.tmp", which becomes the file only when
 * the download is complete. The listener is called on the main looper. */
package com.android.framework.http.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.framework.http.download.bean.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class MultiDownLoader {

    private static final long PROGRESS_STEP_MS = 200;

    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<DownloadTask, Future<?>> running = new ConcurrentHashMap<DownloadTask, Future<?>>();
    private final Map<DownloadTask, MultiDownLoaderListener> listeners = new ConcurrentHashMap<DownloadTask, MultiDownLoaderListener>();

    public MultiDownLoader(Context context, int maxRunning) {
        executor = Executors.newFixedThreadPool(Math.max(1, maxRunning), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "MultiDownLoader");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public void addTask(final DownloadTask task, final MultiDownLoaderListener listener) {
        if (task == null) {
            return;
        }
        task.setTaskState(DownloadTask.TASK_WAITING);
        if (listener != null) {
            listeners.put(task, listener);
        }
        running.put(task, executor.submit(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }));
    }

    /** Stops the task; its listener gets onCancel. */
    public void deleteTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        synchronized (task) {
            int state = task.getTaskState();
            if (state != DownloadTask.TASK_WAITING && state != DownloadTask.TASK_RUNNING) {
                return;
            }
            task.setTaskState(DownloadTask.TASK_CANCELLED);
        }
        Future<?> f = running.remove(task);
        if (f != null) {
            f.cancel(true);
        }
        tmpFile(task).delete();
        post(task, DownloadTask.TASK_CANCELLED, 0);
    }

    private void download(DownloadTask task) {
        synchronized (task) {
            if (task.getTaskState() != DownloadTask.TASK_WAITING) {
                return;
            }
            task.setTaskState(DownloadTask.TASK_RUNNING);
        }
        File tmp = tmpFile(task);
        boolean ok = false;
        HttpURLConnection conn = null;
        try {
            File dir = task.getFile().getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buf = new byte[8192];
                    long total = 0;
                    long lastReport = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (task.getTaskState() != DownloadTask.TASK_RUNNING) {
                            return;
                        }
                        out.write(buf, 0, n);
                        total += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= PROGRESS_STEP_MS) {
                            lastReport = now;
                            post(task, DownloadTask.TASK_RUNNING, total);
                        }
                    }
                    post(task, DownloadTask.TASK_RUNNING, total);
                } finally {
                    out.close();
                    in.close();
                }
                ok = true;
            }
        } catch (IOException | RuntimeException e) {
            ok = false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        synchronized (task) {
            if (task.getTaskState() != DownloadTask.TASK_RUNNING) {
                tmp.delete();
                return;
            }
            if (ok) {
                task.getFile().delete();
                ok = tmp.renameTo(task.getFile());
            }
            if (!ok) {
                tmp.delete();
            }
            task.setTaskState(ok ? DownloadTask.TASK_FINISHED : DownloadTask.TASK_FAILED);
        }
        running.remove(task);
        post(task, ok ? DownloadTask.TASK_FINISHED : DownloadTask.TASK_FAILED, 0);
    }

    private static File tmpFile(DownloadTask task) {
        return new File(task.getFile().getPath() + ".tmp");
    }

    private void post(final DownloadTask task, final int event, final long bytes) {
        main.post(new Runnable() {
            @Override
            public void run() {
                MultiDownLoaderListener l = listeners.get(task);
                if (l == null) {
                    return;
                }
                if (event == DownloadTask.TASK_RUNNING) {
                    if (task.getTaskState() != DownloadTask.TASK_CANCELLED) {
                        l.onRunning(bytes);
                    }
                    return;
                }
                listeners.remove(task);
                if (event == DownloadTask.TASK_FINISHED) {
                    l.onSuccessed();
                } else if (event == DownloadTask.TASK_FAILED) {
                    l.onFail();
                } else {
                    l.onCancel();
                }
            }
        });
    }
}
