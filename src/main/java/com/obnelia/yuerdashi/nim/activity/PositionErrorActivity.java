/*
 * Shows a prompt after a location failure. positionErrorDialog picks the text from network state
 * and shows it in a dialog. Dismissing the dialog only finishes this activity. Pressing back
 * instead runs butOk, which opens MainActivity in a new task with "ErrorLogin" set to 1.
 * keylistener consumes a back key that is not a repeat while the dialog is showing.
 */
package com.obnelia.yuerdashi.nim.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;

/**
 * 定位异常弹窗页
 */
public class PositionErrorActivity extends BaseActivity {

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_error_logout);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        // 提示对话框
        positionErrorDialog(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unlike the dialog's dismiss path, back sends the user on to MainActivity.
        butOk();
    }

    private void butOk() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ErrorLogin", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    // 对话框监听事件
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * 提示网络未连接或系统定位已关闭
     *
     * @param context
     */
    public void positionErrorDialog(Context context) {
        // A "\n" before and after the text pads it with a blank line inside the dialog.
        String msg = "\n";

        // Only the network is checked here. When it is available, the location-off text is shown
        // without checking the location provider.
        if (!isNetworkConnected(context)) {
            msg += context.getString(R.string.network_error);
        } else {
            msg += "系统定位已关闭，请到系统设置进行开启";
        }
        msg += "\n";

        // 提示对话框
        NiftyDialogUtil.showPromptNiftyDialogDismiss(this, msg, "我知道了", new NiftyDialogUtil.OnPromptDismissListener() {
            @Override
            public void onDismiss(NiftyDialogBuilder dialog) {
                // Dismissal only closes this screen and starts no other activity.
                finish();
            }
        }, keylistener);
    }

    /**
     * 判断GPS是否打开
     *
     * @param context
     * @return
     */
    private boolean isGpsEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 判断网络是否连接
     *
     * @param context
     * @return
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as not
        // connected.
        if (null != network) {
            return network.isAvailable();
        }
        return false;
    }
}
