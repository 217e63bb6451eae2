/*
 * On init a receiver for scan results is registered, the list is filled from the scan results
 * already cached, and then a fresh scan starts. Each results broadcast rebuilds the list the same
 * way. A tapped row gives its SSID to a password dialog. Confirming stores both values in static
 * fields, opens the next screen and closes this one. The receiver is unregistered in onDestroy.
 */
package com.obnelia.yuerdashi.ear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.Manager.GizManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * First step of adding a thermometer: the user picks the Wi-Fi network (from the phone's scan
 * results) the device is to join and types its password. Both go to GizManager.WIFI_NAME /
 * WIFI_PWD, then the guide (AddMachineActivity, type 1) opens and this screen closes.
 */
public class WifiSelectActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ListView mListView;
    private TextView mTvEmpty;
    private WifiManager mWifiManager;
    /**
     * Replaced on each refresh. Row positions index into it directly because the same list is
     * handed to the adapter.
     */
    private List<String> mSsids = new ArrayList<String>();
    private CommonAdapter<String> mAdapter;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_wifi_select);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) findViewById(R.id.lv_wifi);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        // Created empty; refreshList supplies the rows.
        mAdapter = new CommonAdapter<String>(this, R.layout.listitem_wifi) {
            @Override
            protected void convert(ViewHolderHelper helper, String item, int position) {
                helper.setText(R.id.tv_ssid, item);
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the click position equals the index into
                // mSsids.
                askPassword(mSsids.get(position));
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText("选择设备要连接的WiFi");
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Registering before startScan means the results broadcast of that scan arrives here.
        registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Shows the previous scan's results at once, or the empty hint if there are none.
        refreshList();
        mWifiManager.startScan();
    }

    /** The networks of the last scan, each name once, the strongest first. */
    private void refreshList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        // Sorting a copy leaves the manager's list untouched, and a null result becomes an empty
        // list.
        List<ScanResult> sorted = new ArrayList<ScanResult>();
        if (results != null) {
            sorted.addAll(results);
        }
        Collections.sort(sorted, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                // Levels are negative dBm, so this sorts descending. For a=-70 and b=-40 it
                // returns 30, which puts b first.
                return b.level - a.level;
            }
        });
        mSsids = new ArrayList<String>();
        for (ScanResult result : sorted) {
            String ssid = result.SSID;
            // Networks with a blank SSID are skipped. When several access points share a name,
            // only the first is kept, which is the strongest because of the sort.
            if (ssid != null && !ssid.equals("") && !mSsids.contains(ssid)) {
                mSsids.add(ssid);
            }
        }
        mAdapter.setDatas(mSsids);
        mTvEmpty.setVisibility(mSsids.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void askPassword(final String ssid) {
        View view = LayoutInflater.from(this).inflate(R.layout.app_dialog_input, null);
        ((TextView) view.findViewById(R.id.message)).setText("请输入WiFi“" + ssid + "”的密码");
        final EditText editText = (EditText) view.findViewById(R.id.et_input);
        new AlertDialog.Builder(this, R.style.AppDialog)
                .setView(view)
                .setNegativeButton(getString(R.string.cancle), null)
                .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These static fields are how the chosen network reaches the later setup
                        // steps. An empty password is accepted as typed.
                        GizManager.WIFI_NAME = ssid;
                        GizManager.WIFI_PWD = editText.getText().toString();
                        Intent intent = new Intent(WifiSelectActivity.this, AddMachineActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        // Finishing means back from the guide does not return to this list.
                        finish();
                    }
                })
                .setCancelable(true)
                .show();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in init.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
