/*
 * Lets the user pick one service address of an expert and returns it to the caller. init reads
 * expertId and the preselected addressId from the launching intent, then refreshData posts
 * expertId to the address-list endpoint. The response fills mDatas, marks the matching row and
 * feeds the SelectAdapter. Tapping a row sets an OK result with addressId and address extras and
 * closes; tapping the row that is already selected clears the choice, returning -1 and an empty
 * string.
 */
package com.obnelia.yuerdashi.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.SelectAdapter;
import com.obnelia.yuerdashi.model2.Address;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BookAddressListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private HintViewManager mExceptionManager;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private List<Address> mDatas;
    private SelectAdapter<Address> mAdapter;
    /**
     * Taken from the intent, 0 if absent; sent as the only request parameter.
     */
    private int mExpertId;
    /**
     * Address id to preselect; -1 when none was passed.
     */
    private int mSelectedId;

    @Override
    protected void loadViewLayout() {

        setContentView(R.layout.activity_book_address_list);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mExceptionManager = new HintViewManager(BookAddressListActivity.this, null);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (position == mAdapter.getSelectedPosition()) {
                    intent.putExtra("addressId", -1);
                    intent.putExtra("address", "");
                    mAdapter.setSelectedPosition(-1);
                } else {
                    intent.putExtra("addressId", mDatas.get(position).getAddressID());
                    intent.putExtra("address", mDatas.get(position).getAddress());
                    mAdapter.setSelectedPosition(position);
                }
                // The result is set before onBackPressed so the caller receives it when the screen
                // closes.
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(R.string.choose_address);
        mExpertId = getIntent().getIntExtra("expertId", 0);
        mSelectedId = getIntent().getIntExtra("addressId", -1);
        mAdapter = new SelectAdapter<Address>(this, R.layout.listitem_address) {
            @Override
            protected void convert(ViewHolderHelper helper, Address item, int position) {
                // Rows are labelled from 1, so position 0 shows 服务地址1; INVISIBLE keeps the tick's
                // space so the row layout does not shift.
                helper.setText(R.id.tv_index, "服务地址" + (position + 1))
                        .setText(R.id.tv_address, item.getAddress())
                        .setVisibility(R.id.iv_selected, position == getSelectedPosition() ? View.VISIBLE : View.INVISIBLE);
            }
        };
        mListView.setAdapter(mAdapter);
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // The list stays hidden while loading; showOrHideExceptionView, called on both success and
        // failure, decides what appears afterwards.
        mListView.setVisibility(View.GONE);
        mExceptionManager.showFirstLoadingList();
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ADDRESS_LIST, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                displayData(content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showOrHideExceptionView();
            }
        });
    }


    private void displayData(String json) {
        // mDatas is created on any successful HTTP reply, so an empty or failed parse later shows
        // the no-data hint, while a network failure before the first reply leaves it null and
        // shows the no-network hint.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        // Only status 1 touches the list; a missing "list" array is printed and a null parse
        // result is skipped, both keeping the previous entries, which are still re-marked and
        // pushed to the adapter.
        if (1 == baseStatu.getStatus()) {
            try {
                List<Address> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Address.class);
                if (data != null) {
                    mDatas.clear();
                    mDatas.addAll(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setSelectStatus();
            mAdapter.setDatas(mDatas);
        }

    }

    /**
     * 设置选中状态
     */
    private void setSelectStatus() {
        if (mDatas != null) {
            int position = -1;
            // The loop has no break, so the last row with the matching id wins: mSelectedId 7 with
            // ids [3, 7] gives position 1, and no match gives -1, meaning nothing is ticked.
            for (int index = 0; index < mDatas.size(); index++) {
                if (mSelectedId == mDatas.get(index).getAddressID()) {
                    position = index;
                }
            }
            mAdapter.setSelectedPosition(position);
        }
    }

    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (mDatas == null) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (mDatas.size() <= 0) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }

}
