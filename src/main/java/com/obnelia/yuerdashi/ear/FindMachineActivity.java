/*
 * Runs the device network configuration. init makes the progress area a square as wide as the
 * screen, registers a receiver for the success and failure broadcasts, and calls startAirLink.
 * startAirLink hands the stored Wi-Fi name and password to GizManager and posts START_TIMER. A
 * once-a-second timer then fills a round progress bar and shows status texts at fixed ticks,
 * sending the text updates through the main-thread handler. The handler also turns the broadcasts
 * into UI: on success it shows a toast and closes, and on failure it reopens AddMachineActivity
 * with type 2. The back key and the back button both ask for confirmation, and onDestroy
 * unregisters the receiver and cancels the timer.
 */
package com.obnelia.yuerdashi.ear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.obnelia.yuerdashi.Manager.GizManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.RoundProgressBar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索设备，并连接设备
 *
 */
public class FindMachineActivity extends BaseAppCompatActivity implements
        View.OnClickListener {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private TextView mTvRight;
    private TextView tvTimer;
    private RoundProgressBar rpbConfig;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_find_machine);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText("搜索并连接设备");
        mTvRight.setVisibility(View.GONE);
        WindowManager wm = this.getWindowManager();

        int width = wm.getDefaultDisplay().getWidth();

        RelativeLayout cel_layout = (RelativeLayout) findViewById(R.id.params);
        ViewGroup.LayoutParams params = cel_layout.getLayoutParams();

        // Height is set equal to width, so the progress area is a square the full width of the
        // screen.
        params.height = width;
        params.width = width;


        cel_layout.setLayoutParams(params);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        rpbConfig = (RoundProgressBar) findViewById(R.id.rpbConfig);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yuerdashi.ear.setdevicenetwork.success");
        intentFilter.addAction("com.yuerdashi.ear.setdevicenetwork.failde");
        // Registered here and unregistered in onDestroy; these two calls must stay paired or the
        // receiver leaks or the unregister throws.
        registerReceiver(receiver, intentFilter);
        startAirLink();

    }

    /**
     * 开始配置
     */
    private void startAirLink() {
        GizManager.getInstance().setMachineConnect(GizManager.WIFI_NAME, GizManager.WIFI_PWD);
        // The timer is started through the handler, so isStartTimer runs on the handler's thread.
        handler.sendEmptyMessage(handler_key.START_TIMER.ordinal());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isStop = false;
        // Returning true for the back key stops the default back action and leaves the decision to
        // the dialog. Every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitAlert(timer);
            isStop = true;
        }
        return isStop;
    }

    /**
     * Only the confirm button has a listener: it cancels the timer, if one exists, and finishes.
     * The cancel button has no listener.
     */
    protected void quitAlert(final Timer timer) {
        AppDialogBuilder.showConfirmDialog2(this, "", "正在配置设备，确认暂停并退出？", "取消", getString(R.string.sure), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (timer != null) timer.cancel();
                dialog.dismiss();
                finish();
            }
        });

    }

    /**
     * Seconds remaining in the 60-second countdown. isStartTimer resets it to 60 and each tick
     * subtracts one.
     */
    int secondleft = 60;

    public void isStartTimer() {
        secondleft = 60;
        timer = new Timer();
        // The first tick comes after 1 s and then every 1 s on the Timer's own thread. That is why
        // status text goes through the handler, while the progress bar is set directly.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                secondleft--;
                // 1.6666666666666667 is 100/60, so 60 ticks reach 100. For example, after 30 ticks
                // secondleft is 30 and progress is (60-30)*1.667 ≈ 50.
                rpbConfig.setProgress((60 - secondleft) * 1.6666666666666667);
                // The texts depend only on elapsed time: "searching" after tick 2 (58 left),
                // "found" after tick 30, and "connecting" after tick 32 (28 left).
                if (secondleft == 58) {
                    timerText = "正在搜索设备...";
                    handler.sendEmptyMessage(handler_key.TIMER_TEXT.ordinal());
                } else if (secondleft == 30) {
                    timerText = "已搜索到设备";
                    handler.sendEmptyMessage(handler_key.TIMER_TEXT.ordinal());
                } else if (secondleft == 28) {
                    timerText = "正在尝试与设备连接";
                    handler.sendEmptyMessage(handler_key.TIMER_TEXT.ordinal());
                }
            }
        }, 1000, 1000);
    }

    /**
     * 定时器
     */
    Timer timer;
    /**
     * Written on the timer thread just before TIMER_TEXT is posted; the handler reads it when it
     * processes that message.
     */
    String timerText;
    /**
     * Constants are sent as their ordinal in msg.what and mapped back with values()[msg.what], so
     * any what outside 0 to 3 would throw ArrayIndexOutOfBoundsException.
     */
    private enum handler_key {
        TIMER_TEXT,
        START_TIMER,
        SUCCESSFUL,
        FAILED,

    }
    List<GizWifiGAgentType> modeList;
    List<GizWifiGAgentType> modeDataList;
    /**
     * A Handler built without a Looper binds to the creating thread's Looper, here the main thread
     * while the activity is constructed, so handleMessage can touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case TIMER_TEXT:
                    tvTimer.setText(timerText);
                    break;
                case START_TIMER:
                    isStartTimer();
                    break;
                case SUCCESSFUL:
                    ToastUtils.show(FindMachineActivity.this, "配置成功", Toast.LENGTH_SHORT);
                    finish();
                    break;
                case FAILED:
                    // FAILED expects msg.obj to be non-null; the receiver always sets it to the
                    // error text.
                    ToastUtils.show(FindMachineActivity.this, msg.obj.toString(), Toast.LENGTH_LONG);
                    Intent intent = new Intent(FindMachineActivity.this, AddMachineActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
    /**
     * The action strings must match the ones added to the IntentFilter in init and the ones the
     * sender broadcasts.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.yuerdashi.ear.setdevicenetwork.success")) {
                handler.sendEmptyMessage(handler_key.SUCCESSFUL.ordinal());
                finish();
            } else if (action.equals("com.yuerdashi.ear.setdevicenetwork.failde")) {
                Message message = new Message();
                message.what = handler_key.FAILED.ordinal();
                message.obj = "连接失败，请确认账号密码与手机连接的WiFi一致";
                handler.sendMessage(message);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                quitAlert(timer);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the timer stopped before super.onDestroy, so no
        // broadcast or tick reaches the closed screen.
        unregisterReceiver(receiver);
        try {
            if (timer != null) timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
