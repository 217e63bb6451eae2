/*
 * An AlertDialog that takes the user through downloading and installing an app update through
 * UpdateService. Construction inflates app_update_dialog and binds the service with the static
 * downloadUrl and fileName, so those must be set before the dialog is built. Once the service
 * connects, its progress events go to mHandler, which switches the dialog to the downloaded or
 * network-error state or moves the progress bar. The state methods toggle the same shared views
 * and mostly replace the button listeners, so what the user sees is whatever the last state method
 * set. show() is the usual entry point and starts at setDownload.
 */
package com.obnelia.yuerdashi.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.setting.UpdateService;
import com.obnelia.yuerdashi.utils.PermissionUtils;

public class AppUpdateDialog extends AlertDialog {

    /**
     * Null until onServiceConnected runs.
     */
    private UpdateService mService;
    private ImageView mIvClose;
    private TextView mMessage;
    private FrameLayout mFlProgress;
    private CircularProgressBar mProgressBar;
    private TextView mTvProgress;
    private LinearLayout mLlButtons;
    private Button mBtnLeft;
    private Button mBtnRight;
    private Button mBtnUpdate;
    private TextView mTvHint;
    private Context mContext;
    /**
     * Static, so every instance shares these values; only the constructor reads them.
     */
    public static String fileName;
    public static String downloadUrl;

    public AppUpdateDialog(Context context) {
        this(context, R.style.AppUpdateDialog);
    }

    public AppUpdateDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        View contentPanelView = LayoutInflater.from(context).inflate(R.layout.app_update_dialog, null);
        mIvClose = (ImageView) contentPanelView.findViewById(R.id.iv_close);
        mMessage = (TextView) contentPanelView.findViewById(R.id.tv_message);
        mFlProgress = (FrameLayout) contentPanelView.findViewById(R.id.fl_progress);
        mProgressBar = (CircularProgressBar) contentPanelView.findViewById(R.id.progressBar);
        mTvProgress = (TextView) contentPanelView.findViewById(R.id.tv_progress);
        mLlButtons = (LinearLayout) contentPanelView.findViewById(R.id.ll_buttons);
        mBtnLeft = (Button) contentPanelView.findViewById(R.id.btn_left);
        mBtnRight = (Button) contentPanelView.findViewById(R.id.btn_right);
        mBtnUpdate = (Button) contentPanelView.findViewById(R.id.btn_update);
        mTvHint = (TextView) contentPanelView.findViewById(R.id.tv_hint);

        // The close icon dismisses the dialog in every state.
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setView(contentPanelView);
        // Binds during construction; mService stays null until onServiceConnected runs, and
        // setProgress does nothing before then.
        Intent intent = new Intent(mContext, UpdateService.class);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("fileName", fileName);
        // BIND_AUTO_CREATE starts UpdateService if it is not running; the connection result
        // arrives later through conn.
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    /**
     * Binds UpdateService again through the same conn, using the given values as extras; the
     * static fields are left unchanged.
     */
    public void setIntent(String downloadUrl, String fileName) {
        Intent intent = new Intent(mContext, UpdateService.class);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("fileName", fileName);
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starting state: message plus two buttons, with progress, the update button and the hint
     * hidden. The left button records the current time under update_config/currentTimeMillis and
     * closes. The right button checks storage permission, then goes to progress on Wi-Fi or to the
     * Wi-Fi warning otherwise.
     */
    public void setDownload() {
        mFlProgress.setVisibility(View.GONE);
        mBtnUpdate.setVisibility(View.GONE);
        mTvHint.setVisibility(View.GONE);
        mMessage.setText(mContext.getString(R.string.update_hint2));
        mBtnLeft.setText("稍后再说");
        mBtnRight.setText(mContext.getString(R.string.now_update));
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setPreferences(mContext, "update_config", "currentTimeMillis", System.currentTimeMillis());
                dismiss();
            }
        });
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When the check reports no permission, the tap stops here and the user must
                    // tap again. If the check throws, for example because mContext is not an
                    // Activity, the stack trace is printed and the flow goes on to the network
                    // check.
                    if (!PermissionUtils.checkStoragePermission((Activity)mContext)){
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (UpdateService.isWifi(mContext)) {
                    setProgress();
                } else {
                    setWifi();
                }
            }
        });
        mMessage.setVisibility(View.VISIBLE);
        mLlButtons.setVisibility(View.VISIBLE);
    }

    /**
     * Warning shown when not on Wi-Fi; the right button starts the download anyway, and the left
     * one just closes.
     */
    public void setWifi() {
        mFlProgress.setVisibility(View.GONE);
        mTvHint.setVisibility(View.GONE);
        mBtnUpdate.setVisibility(View.GONE);
        mMessage.setText(mContext.getString(R.string.wifi_hint));
        mBtnLeft.setText(mContext.getString(R.string.later_download));
        mBtnRight.setText(mContext.getString(R.string.continue_download));
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProgress();
            }
        });
        mMessage.setVisibility(View.VISIBLE);
        mLlButtons.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the progress view and starts the download; does nothing until mService is connected.
     */
    public void setProgress() {
        // A tap that leads here before the service connects is silently ignored.
        if (mService == null) {
            return;
        }
        mMessage.setVisibility(View.GONE);
        mLlButtons.setVisibility(View.GONE);
        mBtnUpdate.setVisibility(View.GONE);
        mTvHint.setText(mContext.getString(R.string.downloading));
        mFlProgress.setVisibility(View.VISIBLE);
        mTvHint.setVisibility(View.VISIBLE);
        // After this, progress arrives through the service listener as what 2 messages to
        // mHandler.
        mService.startDownLoad();
    }

    /**
     * Error state reached through a what -1 message; the retry button checks Wi-Fi again before
     * restarting the download.
     */
    public void setNetwork() {
        mFlProgress.setVisibility(View.GONE);
        mTvHint.setVisibility(View.GONE);
        mBtnUpdate.setVisibility(View.GONE);
        mMessage.setText("网络异常，下载失败");
        mBtnLeft.setText(mContext.getString(R.string.later_download));
        mBtnRight.setText(mContext.getString(R.string.redownload));
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UpdateService.isWifi(mContext)) {
                    setProgress();
                } else {
                    setWifi();
                }
            }
        });
        mMessage.setVisibility(View.VISIBLE);
        mLlButtons.setVisibility(View.VISIBLE);
    }

    /**
     * uri comes from a what 1 message. The install tap leaves the dialog open and starts an
     * ACTION_VIEW intent with the APK MIME type.
     */
    public void setDownloaded(final Uri uri) {
        mFlProgress.setVisibility(View.GONE);
        mLlButtons.setVisibility(View.GONE);
        mTvHint.setVisibility(View.GONE);
        mMessage.setText(mContext.getString(R.string.download_success));
        mBtnUpdate.setText(mContext.getString(R.string.now_install));
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.VIEW");
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when mContext is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            }
        });
        mMessage.setVisibility(View.VISIBLE);
        mBtnUpdate.setVisibility(View.VISIBLE);
    }

    /**
     * Created without an explicit Looper, so it runs on the thread that built the dialog; service
     * callbacks from any thread reach the views there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 carries a Uri for the finished file, 2 carries an Integer percent, -1 means
            // failure; any other code is ignored.
            switch (msg.what) {
                case 1://下载成功
                    Uri uri = (Uri) msg.obj;
                    setDownloaded(uri);
                    break;
                case 2:
                    // For example, obj 42 sets the bar to 42 and the label to "42%".
                    int progress = (Integer) msg.obj;
                    mProgressBar.setProgress(progress);
                    mTvProgress.setText(progress + "%");
                    break;
                case -1://网络异常，下载失败
                    setNetwork();
                    ToastUtils.show(mContext, "网络异常，下载失败", Toast.LENGTH_SHORT);
                    break;
                default:
            }
        }
    };

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works if the binder is UpdateService's own UpdateBinder from the same
            // process.
            mService = ((UpdateService.UpdateBinder) service).getService();
            if (mService != null) {
                mService.setListener(new UpdateService.OnProgressListener() {
                    @Override
                    public void onProgress(int stauts, Object object) {
                        Message msg = new Message();
                        msg.what = stauts;
                        msg.obj = object;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public static AppUpdateDialog show(Context context) {
        AppUpdateDialog dialog = new AppUpdateDialog(context);
        // Only outside taps are blocked; the back key can still cancel, since cancelable is left
        // at its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDownload();
        dialog.show();
        return dialog;
    }
}
