/*
 * Bound service that downloads an app package into CacheManager.downloadDir and reports on it.
 * onBind stores the URL and file name from the binding intent. A client then sets its listener and
 * calls startDownLoad, which prepares the file and notification and runs DownLoadThread. The
 * thread reports through two channels: the listener, called directly on the worker thread, and
 * mHandler on the main thread, which drives the progress notification. A finished file counts as a
 * success only when its package name matches this app and its signature set equals the installed
 * one. Otherwise the file is deleted and failure is reported.
 */
package com.obnelia.yuerdashi.setting;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.framework.cache.CacheManager;
import com.obnelia.yuerdashi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * description：应用更新下载服务
 */
public class UpdateService extends Service {

    /**
     * These status codes are shared by the listener's progress argument and by Message.what in
     * both this handler and the activity's handler.
     */
    public static final int DOWNLOAD_SUCESS = 1;
    public static final int DOWNLOAD_FAIL = -1;
    public static final int DOWNLOADING = 2;
    /**
     * A single id, so each notify call replaces the same notification instead of adding a new one.
     */
    public static final int NOTIFICATION_ID = 100;

    private UpdateBinder mBinder = new UpdateBinder();
    private OnProgressListener mListener;
    private File mFile;
    private String mDownloadUrl;
    private NotificationCompat.Builder mBuilder;
    /**
     * Replaced in onBind by the "fileName" extra, which becomes null if that extra is absent.
     */
    private String mFileName = "ParentingMaster4User.apk";
    /**
     * Threshold used to throttle notification updates; only a percent above it repaints the
     * notification.
     */
    private int mNotificationProgress = 0;
    private NotificationManager mNotificationManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        mDownloadUrl = intent.getStringExtra("downloadUrl");
        mFileName = intent.getStringExtra("fileName");
        return mBinder;
    }

    public class UpdateBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    public void setListener(OnProgressListener listener) {
        mListener = listener;
    }

    public void startDownLoad() {
        // If the file cannot be prepared, failure is reported to the listener on the caller's
        // thread. No notification is created in that case.
        if (createNewFile()) {
            createNotification();
            new DownLoadThread().start();
        } else {
            if (mListener != null) {
                mListener.onProgress(DOWNLOAD_FAIL, 0);
            }
        }
    }

    public interface OnProgressListener {
        void onProgress(int progress, Object data);
    }

    /**
     * Returns true only when external storage is mounted and the target file already exists or was
     * just created. It also sets mFile, which the success Uri and the install intent use later.
     */
    public boolean createNewFile() {
        boolean isDownload = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (!CacheManager.downloadDir.exists()) {
                CacheManager.downloadDir.mkdirs();
            }

            mFile = new File(CacheManager.downloadDir, mFileName);

            if (!mFile.exists()) {
                try {
                    mFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return isDownload;
                }
            }
            isDownload = true;
        }
        return isDownload;
    }

    private class DownLoadThread extends Thread {

        /**
         * Ten seconds, applied to both the connect and each read.
         */
        private final int TIMEOUT = 1000 * 10;

        @Override
        public void run() {
            Message message = new Message();
            try {
                // An empty or null URL goes straight to failure.
                if (!TextUtils.isEmpty(mDownloadUrl)) {
                    // Same directory and name as mFile, so this refers to the file createNewFile
                    // prepared.
                    File file = new File(CacheManager.downloadDir, mFileName);
                    long downloadSize = downloadFile(mDownloadUrl, file);
                    // The signature check runs only when bytes were received. A mismatch deletes
                    // the file and throws, so failure is reported through the catch block.
                    if (0 < downloadSize && !hasSameSignature(file)) {
                        file.delete();
                        throw new Exception("fail!");
                    }
                    // A download of zero bytes sends neither success nor failure.
                    if (0 < downloadSize) {
                        message.what = DOWNLOAD_SUCESS;
                        mHandler.sendMessage(message);
                        if (mListener != null) {
                            // The listener receives the file's Uri as data, which the activity
                            // uses for its install button.
                            mListener.onProgress(DOWNLOAD_SUCESS, Uri.fromFile(mFile));
                        }
                    }
                } else {
                    message.what = DOWNLOAD_FAIL;
                    mHandler.sendMessage(message);
                    if (mListener != null) {
                        mListener.onProgress(DOWNLOAD_FAIL, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                mHandler.sendMessage(message);
                if (mListener != null) {
                    mListener.onProgress(DOWNLOAD_FAIL, 0);
                }
            }
        }

        /**
         * 下载文件
         *
         * @return 文件的大小
         */
        private long downloadFile(String urlStr, File path) throws Exception {
            int downloadCount = 0;
            URL url = new URL(urlStr);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(TIMEOUT);
            httpURLConnection.setReadTimeout(TIMEOUT);
            // Read before the body. A server that omits the length gives -1, which makes every
            // percent negative. Negative values never pass the notification threshold.
            int updateTotalSize = httpURLConnection.getContentLength();
            // Only 404 is rejected here. For other error codes of 400 and above, getInputStream
            // throws, and that also ends in failure.
            if (HttpURLConnection.HTTP_NOT_FOUND == httpURLConnection.getResponseCode()) {
                throw new Exception("fail!");
            }
            InputStream is = httpURLConnection.getInputStream();
            // false truncates any earlier copy of the file instead of appending to it.
            OutputStream os = new FileOutputStream(path, false);
            byte buffer[] = new byte[1024];
            int readSize;
            int percent;
            while ((readSize = is.read(buffer)) != -1) {
                os.write(buffer, 0, readSize);
                downloadCount += readSize;
                // Example: 51200 of 102400 bytes gives 0.5 × 100 = 50.
                percent = (int) ((downloadCount / (double) updateTotalSize) * 100);
                if (mListener != null) {
                    mListener.onProgress(DOWNLOADING, percent);
                }

                //在通知栏显示进度
                Message message = new Message();
                message.what = DOWNLOADING;
                message.obj = percent;
                // One message per 1 KB chunk; mHandler throttles how many of them reach the
                // notification.
                mHandler.sendMessage(message);
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            is.close();
            os.close();
            return downloadCount;
        }
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures, or names a different
     * package, or when the installed package's signatures cannot be read. The signatures are
     * compared as sets, so their order does not matter.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void createNotification() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Starts as an ongoing notification with a 0 to 100 bar at 0, which the handler then
        // advances.
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getString(R.string.downloading))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.downloading))
                .setProgress(100, 0, false)
                .setOngoing(true);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    int percent = (int) msg.obj;
                    // After each update the threshold becomes percent + 4. Example: 1 repaints and
                    // sets 5, then 6 repaints and sets 10, giving roughly one update per five
                    // points.
                    if (percent > mNotificationProgress) {
                        mNotificationProgress = percent + 4;
                        mBuilder.setContentTitle(getString(R.string.app_name) + percent + "%")
                                .setProgress(100, percent, false);
                        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                    }
                    break;
                case DOWNLOAD_SUCESS:
                    // Clears the bar, lets the user dismiss the notification, and makes a tap open
                    // the installer. The line after it also launches the installer straight away.
                    mBuilder.setContentTitle(getString(R.string.app_name))
                            .setContentText("下载已完成，点击进行安装")
                            .setProgress(0, 0, false)
                            .setOngoing(false)
                            .setContentIntent(PendingIntent.getActivity(UpdateService.this, 0, getIntent(), 0));
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                    UpdateService.this.startActivity(getIntent());
                    break;
                case DOWNLOAD_FAIL:
                    // Failure only updates the notification text and ends the ongoing state; no
                    // installer is opened.
                    mBuilder.setContentTitle(getString(R.string.app_name))
                            .setContentText("下载失败")
                            .setProgress(0, 0, false)
                            .setOngoing(false);
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a view intent for mFile with the package-archive MIME type. FLAG_ACTIVITY_NEW_TASK is
     * needed to start an activity from a service context.
     */
    private Intent getIntent() {
        Uri data = Uri.fromFile(mFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Returns true only when there is an active network and its type is Wi-Fi; with no active
     * network it returns false.
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

}
