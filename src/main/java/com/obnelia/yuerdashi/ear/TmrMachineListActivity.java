/*
 * Shows the devices held by GizManager and lets the user choose the one in use, rename a device,
 * add a new one or open a help page. The chosen device's MAC address lives in selectDid and is
 * saved to the "gizinfo" preferences under "selectdid". init reads that value back before the
 * first refreshDevice, so the list opens with the current device marked. refreshDevice takes the
 * device list, gives it to the adapter and switches between the list, an empty view and a
 * no-network view. A receiver registered in init and removed in onDestroy keeps the latest reading
 * for each device in trmRecords and reloads the list when a new device is announced.
 */
package com.obnelia.yuerdashi.ear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.obnelia.yuerdashi.Manager.GizManager;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;

import java.util.HashMap;
import java.util.List;

public class TmrMachineListActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private List<GizWifiDevice> mDatas;
    private CommonAdapter<GizWifiDevice> mAdapter;
    private boolean isDeleting = false;
    private int type;
    private TextView mTvTitle;
    private ImageButton mImgBtnBack;
    private PullToRefreshListView mListView;
    private TextView mTvRight;
    private int nowMemberId;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;
    /**
     * Latest reading per device: index 0 is the arrival time and index 1 the degree string. Keys
     * come from the broadcast's "did" extra but are looked up by MAC address in convert, so a
     * reading only shows when the two match.
     */
    private HashMap<String, String[]> trmRecords;
    /**
     * MAC address of the device in use, or the saved default "" before any choice.
     */
    String selectDid;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_tm_list);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Created before the adapter because convert reads it on every row bind.
        trmRecords = new HashMap<>();
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);
        findViewById(R.id.tv_help).setOnClickListener(this);
        mAdapter = new CommonAdapter<GizWifiDevice>(this, R.layout.listitem_tmr_machine) {
            @Override
            protected void convert(ViewHolderHelper helper, final GizWifiDevice item, int position) {
                // The tag reads the in-use MAC and the net status together. In use and controlled:
                // tag shown, selected, app colour, "使用中". In use but not controlled: same text,
                // grey, not selected. Not in use and controlled: tag hidden. Not in use and not
                // controlled: grey "离线". The icon depends only on net status. Time and degree rows
                // appear only when trmRecords has this MAC.
                helper.setText(R.id.tv_title, GizManager.getDeviceName(item))
                        .setSelected(R.id.tv_tags, item.getMacAddress().equals(selectDid) && item.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled)
                        .setTextColor(R.id.tv_tags, item.getMacAddress().equals(selectDid) && item.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled ? getResources().getColor(R.color.my_app_color) : getResources().getColor(R.color.gray_999999))
                        .setVisibility(R.id.tv_tags, item.getMacAddress().equals(selectDid) ? View.VISIBLE : item.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled ? View.GONE : View.VISIBLE)
                        .setText(R.id.tv_tags, item.getMacAddress().equals(selectDid) ? "使用中" : item.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled ? "" : "离线")
                        .setImageResource(R.id.iv_icon, item.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled ? R.drawable.ic_tmr_icon : R.drawable.ic_tmr_off)
                        .setVisibility(R.id.tv_time, trmRecords.containsKey(item.getMacAddress()) ? View.VISIBLE : View.GONE)
                        .setVisibility(R.id.tv_degree, trmRecords.containsKey(item.getMacAddress()) ? View.VISIBLE : View.GONE)
                        .setText(R.id.tv_time, trmRecords.containsKey(item.getMacAddress()) ? trmRecords.get(item.getMacAddress())[0] + " 测量" : "")
                        .setText(R.id.tv_degree, (trmRecords.containsKey(item.getMacAddress()) ? trmRecords.get(item.getMacAddress())[1] : "") + "℃")
                        .setText(R.id.tv_content, item.getMacAddress());
            }
        };
        mListView.setAdapter(mAdapter);
    }

    private void createDelDialog(String name, final GizWifiDevice device) {
        View view = LayoutInflater.from(this).inflate(R.layout.app_dialog_input, null);
        final TextView tvMessage = (TextView) view.findViewById(R.id.message);
        tvMessage.setText("请编辑你的设备名称");
        final EditText editText = (EditText) view.findViewById(R.id.et_input);
        editText.setText(name);
        // Puts the cursor after the current name so typing appends to it.
        try{editText.setSelection(editText.getText().length());}catch (Exception e){e.printStackTrace();}
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialog);
        builder.setView(view).setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = editText.getText().toString();
                // An empty name only shows a toast; the device keeps its old name.
                if (name == null || name.equals("")) {
                    ToastUtils.show(TmrMachineListActivity.this, "名称无效", Toast.LENGTH_SHORT);
                    return;
                }
                // The rename goes through GizManager; the list is not reloaded here.
                GizManager.setDeviceName(device, name);
            }
        })
                .setCancelable(true)
                .show();

    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, final long id) {
                try {
                    // position 0 is the list's header view
                    GizWifiDevice mdComment = mDatas.get(position - 1);
                    createDelDialog(GizManager.getDeviceName(mdComment), mdComment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // Same header offset as the long-click handler, so mDatas must be the list
                    // last given to the adapter.
                    final GizWifiDevice item = mDatas.get(position - 1);
                    // Tapping a different device asks for confirmation first; tapping the one
                    // already in use just closes the screen.
                    if (!item.getMacAddress().equals(selectDid))
                        AppDialogBuilder.showConfirmDialog2(TmrMachineListActivity.this, "", "请确认使用耳温计:" + item.getMacAddress(), getString(R.string.cancle), getString(R.string.sure), null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        selectDevice(item);
                                        dialog.dismiss();
                                    }
                        });
                    else{
                        finish();
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
        // Pull-to-refresh and load-more both reload the whole list, because GizManager returns
        // every device at once.
        mListView.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {
            @Override
            public void onRefresh() {
                refreshDevice();
            }

            @Override
            public void onLoadMore() {
                refreshDevice();
            }
        });

        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(TmrMachineListActivity.this, WifiSelectActivity.class, null);
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshDevice();
            }
        });
    }

    /**
     * Saves the choice before closing so the next screen and the next launch see it. An unbound
     * device is bound by MAC address first.
     */
    private void selectDevice(GizWifiDevice item) {
        selectDid = item.getMacAddress();
        PreferencesUtils.setPreferences(TmrMachineListActivity.this, "gizinfo", "selectdid", selectDid);
        if (!item.isBind())
            GizManager.getInstance().bindDevice(item.getMacAddress());
        mAdapter.notifyDataSetChanged();
        finish();
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText("请选择使用设备");
        mTvRight.setText("添加设备");
        mExceptionManager.showFirstLoadingList();
        // Read before refreshDevice so the first bind of the rows can mark the in-use device.
        selectDid = PreferencesUtils.getPreference(this, "gizinfo", "selectdid", "");
        refreshDevice();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yuerdashi.ear.setdevicenetwork.newtmrrecord");
        intentFilter.addAction("com.yuerdashi.ear.setdevicenetwork.newdevice");
        // Must stay paired with unregisterReceiver in onDestroy; a receiver left registered would
        // outlive the activity.
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Runs on the main thread, so it can touch trmRecords and the adapter directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.yuerdashi.ear.setdevicenetwork.newtmrrecord")) {
                try {
                    String degree = intent.getStringExtra("record");
                    // Empty or missing readings are ignored and leave any earlier record for that
                    // device.
                    if (degree != null && !degree.equals("")) {
                        String did = intent.getStringExtra("did");
                        // The time is when the broadcast arrived, not a time sent with the
                        // reading.
                        String time = TimeUtil.getTimeStringHM(System.currentTimeMillis());
                        String[] mapvalue = {time, degree};
                        // Replaces any earlier reading for the same device, so only the newest is
                        // shown.
                        trmRecords.put(did, mapvalue);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.yuerdashi.ear.setdevicenetwork.newdevice")) {
                // A newly added device is picked up by reloading the full list from GizManager.
                refreshDevice();
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void refreshDevice() {
        // mDatas is replaced on every refresh, and the click handlers index into it by list
        // position.
        mDatas = GizManager.getInstance().getDevices();
        mAdapter.setDatas(mDatas);
        // Runs after setDatas so the empty and no-network checks look at the new list.
        showOrHideExceptionView();
        // Ends the pull animation whether or not any devices were found.
        mListView.stopRefresh();
    }

    private void showOrHideExceptionView() {
        // The progress bar is hidden in every case; the hint views take over for the empty states.
        mProgressBar.setVisibility(View.GONE);
        // A null list shows the no-network hint, an empty one the no-data hint, and only a
        // non-empty one shows the list.
        if (mDatas == null) {
            mExceptionManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        } else if (mDatas.size() <= 0) {
            mExceptionManager.showNoData();
            mListView.setVisibility(View.GONE);
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Covers the back button and the help link; the "添加设备" text has its own listener in
        // setListener.
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.tv_help:
                Bundle mBundle = new Bundle();
                mBundle.putString("title", "找不到设备");
                // Opens GizManager.HELP_URL in the shared web view screen, titled with the "找不到设备"
                // text.
                mBundle.putString("url", GizManager.HELP_URL);
                IntentUtils.startActivity(this, BaseWebViewActivity.class, mBundle);
                break;
            default:
                break;
        }
    }

}
