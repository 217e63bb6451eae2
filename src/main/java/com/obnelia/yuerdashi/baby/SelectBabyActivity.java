/*
 * Shows the user's babies, fetched from the server, in a grid and lets one be picked and returned
 * to the caller. loadData posts to the baby-list endpoint. displayData parses the reply into
 * mBabys and selects position 0, and showOrHideExceptionView switches between the content
 * container and a no-network hint. Tapping a grid cell moves the adapter's selected position,
 * stores that baby in mCurBaby and copies its name, birthday and gender into the detail views,
 * which stay read-only. The confirm button returns babyId, babyName and birthday of the selected
 * baby with RESULT_OK and closes the screen.
 */
package com.obnelia.yuerdashi.baby;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.adapter.ConditionAdapter;
import com.obnelia.yuerdashi.model2.Baby;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的宝宝
 */
public class SelectBabyActivity extends BaseFragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvRight;
    private ExpandGridView mGvBaby;
    private EditText mEtBabyName;
    private ImageView mIvBoy;
    private ImageView mIvGirl;
    private TextView mTvBirthday;
    private ProgressBar mPb;
    private ConditionAdapter<Baby> mAdapter;
    /**
     * Stays null until a response is handled; showOrHideExceptionView treats null as nothing
     * loaded and shows the no-network hint.
     */
    private List<Baby> mBabys;
    /**
     * The baby whose details are shown; it is replaced on each load and on each grid tap before
     * setInfo runs.
     */
    private Baby mCurBaby;
    /**
     * Gender code that toggleSex turns into icon states: 0 none, 1 boy, 2 girl.
     */
    private int mSex = 0;
    private HintViewManager mHintViewManager;
    private LinearLayout mLlContainer;
    private CircularImage mCurIv;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_select_baby);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mGvBaby = (ExpandGridView) findViewById(R.id.gv_baby);
        mEtBabyName = (EditText) findViewById(R.id.et_baby_name);
        mIvBoy = (ImageView) findViewById(R.id.iv_boy);
        mIvGirl = (ImageView) findViewById(R.id.iv_girl);
        mTvBirthday = (TextView) findViewById(R.id.tv_birthday);
        mPb = (ProgressBar) findViewById(R.id.progressbar);
        mLlContainer = (LinearLayout) findViewById(R.id.ll_container);
        // No listener is given here; setListener attaches one that reloads the list.
        mHintViewManager = new HintViewManager(SelectBabyActivity.this, null);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mTvBirthday.setOnClickListener(this);
        mGvBaby.setOnItemClickListener(this);
        mHintViewManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Retry entry point from the hint view, so a failed load can be repeated without
                // leaving the screen.
                loadData();
            }
        });
    }

    @Override
    protected void init() {
        mTvTitle.setText(R.string.myBaby);
        mTvRight.setText(R.string.button_ok);
        mTvRight.setVisibility(View.VISIBLE);
        // The detail area only displays the chosen baby, so the birthday, name and gender controls
        // are disabled for input.
        mTvBirthday.setClickable(false);
        mEtBabyName.setEnabled(false);
        mIvBoy.setClickable(false);
        mIvGirl.setClickable(false);
        mCurBaby = new Baby();

        // Built while mBabys is still null; displayData later hands the parsed list over with
        // setDatas.
        mAdapter = new ConditionAdapter<Baby>(this, R.layout.listitem_baby, mBabys) {
            @Override
            protected void convert(ViewHolderHelper helper, Baby item, int position) {
                // The highlight follows getSelectedPosition at bind time: the selected cell gets
                // green name text and a visible ring, and every other cell gets gray text and no
                // ring.
                helper.setText(R.id.tv_username, item.getBabyName())
                        .setTextColor(
                                R.id.tv_username,
                                position == mAdapter.getSelectedPosition() ?
                                        getResources().getColor(R.color.green_00b42d)
                                        :
                                        getResources().getColor(R.color.gray_303030))
                        .loadImage(R.id.iv_icon, item.getBabyIcon(), R.mipmap.ic_baby_head_default2)
                        .setVisibility(R.id.iv_circle, position == mAdapter.getSelectedPosition() ? View.VISIBLE :
                                View.GONE);
            }

        };
        mGvBaby.setAdapter(mAdapter);
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Guard so an empty or not-yet-loaded list never reaches get(). With items
                // present, displayData has already set the selection to 0, so the index is in
                // range. With two babies and the second one tapped, the extras come from
                // mBabys.get(1).
                if (mBabys != null && mBabys.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("babyId", mBabys.get(mAdapter.getSelectedPosition()).getBabyId());
                    intent.putExtra("babyName", mBabys.get(mAdapter.getSelectedPosition()).getBabyName());
                    intent.putExtra("birthday", mBabys.get(mAdapter.getSelectedPosition()).getBirthday());
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
                break;
        }
    }

    /**
     * 设置性别
     */
    private void toggleSex(int sex) {
        mSex = sex;
        // Codes other than 0, 1 and 2 leave both icons as they were.
        if (mSex == 1) {
            mIvBoy.setBackgroundResource(R.mipmap.ic_boy_sel);
            mIvGirl.setBackgroundResource(R.mipmap.ic_girl_default);
        } else if (mSex == 2) {
            mIvBoy.setBackgroundResource(R.mipmap.ic_boy_default);
            mIvGirl.setBackgroundResource(R.mipmap.ic_girl_sel);
        } else if (mSex == 0) {
            mIvBoy.setBackgroundResource(R.mipmap.ic_boy_default);
            mIvGirl.setBackgroundResource(R.mipmap.ic_girl_default);
        }
    }

    private void loadData() {
        // The spinner shown here is hidden in showOrHideExceptionView on both success and failure.
        mPb.setVisibility(View.VISIBLE);
        AsyncDownloadUtils.getJsonByPost(UserInterface.BABY_LIST, null, null,
                new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // A null body skips parsing but still updates the hint and container
                        // state.
                        if (content != null) {
                            displayData(content);
                        }
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // mBabys is untouched on failure. On a first load it is still null, so the
                        // no-network hint appears; after an earlier success the old list stays
                        // visible.
                        showOrHideExceptionView();
                        ToastUtils.show(ThreeUOLApplication.context,
                                getString(R.string.network_error),
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    private void displayData(String content) {
        // Creating an empty list first means a reply with a status other than 1 leaves mBabys
        // non-null and empty, which shows the container instead of the no-network hint.
        if (mBabys == null) {
            mBabys = new ArrayList<>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        if (baseStatu.getStatus() == 1) {
            // The list is read from the "list" array inside the response's data object and mapped
            // to Baby objects.
            List<Baby> babyList = AutoParseJsonUtils.parseJson2List(baseStatu.getData().optJSONArray("list")
                            .toString(), Baby.class);
            mBabys = babyList;
            mAdapter.setDatas(mBabys);
            // Selection resets to the first baby on every reload, matching the mCurBaby assignment
            // below.
            mAdapter.setSelectedPosition(0);
            if (mBabys != null&&mBabys.size()>0) {
                mCurBaby = mBabys.get(0);
                setInfo();
            }
        } else if (!EnvUtil.tokenError(this, baseStatu.getStatus(), baseStatu.getMessage())) {

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.setSelectedPosition(position);
        // Keeps mCurBaby and the adapter's highlight pointing at the same index.
        mCurBaby = mBabys.get(position);
        setInfo();
    }


    private void setInfo() {
        mEtBabyName.setText(mCurBaby.getBabyName());
        mTvBirthday.setText(mCurBaby.getBirthday());
        toggleSex(mCurBaby.getGender());
    }

    private void showOrHideExceptionView() {
        mPb.setVisibility(View.GONE);
        // Both non-null branches give the same result: container visible and hint hidden.
        if (mBabys == null) {
            mLlContainer.setVisibility(View.GONE);
            mHintViewManager.showNoNetwork();
        } else if (mBabys.size() == 0) {
            mLlContainer.setVisibility(View.VISIBLE);
            mHintViewManager.hide();
        } else {
            mLlContainer.setVisibility(View.VISIBLE);
            mHintViewManager.hide();
        }
    }

}
