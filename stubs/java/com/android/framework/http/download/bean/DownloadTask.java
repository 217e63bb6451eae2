/* Stand-in for a download task of the app's own framework library: a URL, the file it is saved to,
 * and the task's state. Written from this app's calls. */
package com.android.framework.http.download.bean;

public class DownloadTask {

    public static final int TASK_WAITING = 0;
    public static final int TASK_RUNNING = 1;
    public static final int TASK_FINISHED = 2;
    public static final int TASK_FAILED = 3;
    public static final int TASK_CANCELLED = 4;

    private final String url;
    private final java.io.File file;
    private volatile int taskState = TASK_WAITING;

    public DownloadTask(String url, java.io.File file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public java.io.File getFile() {
        return file;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }
}
