/*
 * Update screen that downloads a new app package through UpdateService and shows its progress in a
 * dialog. init passes the downloadUrl and fileName extras to the service and binds to it; once
 * connected, a progress listener is registered. That listener may be called from the service's
 * download thread, so each call is wrapped in a Message and handled on the main thread by
 * mHandler. The update button checks storage permission and network type, then opens a dialog the
 * user cannot cancel and starts the download. mHandler switches the dialog between progress, an
 * install button and a failure toast.
 */
package com.obnelia.yuerdashi.setting;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.CircularProgressBar;
import com.obnelia.yuerdashi.utils.PermissionUtils;

/**
 * 应用更新页面
 */
public class UpdateAppActivity extends BaseAppCompatActivity {
    private String mFileName;
    private String mDownloadUrl;
    /**
     * Set when the binding connects. showDownloadDialog calls it directly, so the connection must
     * have arrived before the user starts a download.
     */
    private UpdateService mService;
    private Button mBtnUpdate, mBtnInstall;
    private CircularProgressBar mProgressBar;
    private AlertDialog mDownloadDialog;
    private View mDownloadDialogView;
    private TextView mTvHint, mTvProgress;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_update_app);
    }

    @Override
    protected void findViewById() {
        mBtnUpdate = (Button) findViewById(R.id.btn_update);
        // Inflated once, with no parent, so the same dialog views are reused by every mHandler
        // message and every showing of the dialog.
        mDownloadDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download, null);
        mTvHint = (TextView) mDownloadDialogView.findViewById(R.id.tv_hint);
        mProgressBar = (CircularProgressBar) mDownloadDialogView.findViewById(R.id.progressBar);
        mTvProgress = (TextView) mDownloadDialogView.findViewById(R.id.tv_progress);
        mBtnInstall = (Button) mDownloadDialogView.findViewById(R.id.btn_install);
    }

    @Override
    protected void setListener() {
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checkStoragePermission returns false, the click does nothing more here.
                if (PermissionUtils.checkStoragePermission(UpdateAppActivity.this)) {
                    startDownload();
                }
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();

        mDownloadUrl = getIntent().getStringExtra("downloadUrl");
        mFileName = getIntent().getStringExtra("fileName");

        // Uses the same extra keys that UpdateService.onBind reads. BIND_AUTO_CREATE creates the
        // service if it is not already running.
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("downloadUrl", mDownloadUrl);
        intent.putExtra("fileName", mFileName);
        bindService(intent, conn, BIND_AUTO_CREATE);
    }

    /**
     * Left empty so the back key cannot leave the screen while an update is in progress.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in init, so the connection is released when the screen is
        // destroyed.
        unbindService(conn);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the service runs in this process and its onBind returns an
            // UpdateBinder.
            mService = ((UpdateService.UpdateBinder) service).getService();
            if (mService != null) {
                mService.setListener(new UpdateService.OnProgressListener() {
                    @Override
                    public void onProgress(int progress, Object data) {
                        // Status goes in what and payload in obj. Example: onProgress(DOWNLOADING,
                        // 37) becomes what 2 and obj 37, which mHandler turns into "37%".
                        Message message = new Message();
                        message.what = progress;
                        message.obj = data;
                        mHandler.sendMessage(message);
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void startDownload() {
        // Downloads at once on Wi-Fi. On any other connection, it asks first and downloads only if
        // the user confirms.
        if (UpdateService.isWifi(UpdateAppActivity.this)) {
            showDownloadDialog();
        } else {
            AppDialogBuilder.showConfirmDialog2(this, null, "您当前正在使用移动网络，继续下载" +
                    "将消耗流量", "稍后下载", "继续下载", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showDownloadDialog();
                }
            });
        }
    }

    private void showDownloadDialog() {
        // Built lazily and kept, so later attempts show the same dialog without rebuilding it.
        if (mDownloadDialog == null) {
            mDownloadDialog = new AlertDialog.Builder(this, R.style.AppDialog).setView(mDownloadDialogView).setCancelable(false).create();
        }
        mDownloadDialog.show();
        // Each call asks the service to start a fresh download.
        mService.startDownLoad();
    }

    private void hideDownloadDialog() {
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UpdateService.DOWNLOAD_SUCESS:
                    // On success the service sends the downloaded file's Uri as the payload.
                    final Uri uri = (Uri) msg.obj;
                    mTvHint.setText(getString(R.string.download_success));
                    mProgressBar.setVisibility(View.GONE);
                    mTvProgress.setVisibility(View.GONE);
                    // The button opens the package installer for that file. FLAG_ACTIVITY_NEW_TASK
                    // matches the intent the service itself uses.
                    mBtnInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            startActivity(intent);
                        }
                    });
                    mBtnInstall.setVisibility(View.VISIBLE);
                    break;
                case UpdateService.DOWNLOAD_FAIL:
                    // On failure the dialog closes, so the user can tap update again.
                    hideDownloadDialog();
                    ToastUtils.show(UpdateAppActivity.this, "网络异常，下载失败", Toast.LENGTH_SHORT);
                    break;
                case UpdateService.DOWNLOADING:
                    // Unboxes the Integer percent from obj. The install button is hidden while
                    // progress is shown, so it cannot be tapped early.
                    int progress = (int) msg.obj;
                    mTvHint.setText(getString(R.string.updating_hint));
                    mBtnInstall.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTvProgress.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(progress);
                    mTvProgress.setText(progress + "%");
                    break;
                default:
                    break;
            }
        }
    };
}
