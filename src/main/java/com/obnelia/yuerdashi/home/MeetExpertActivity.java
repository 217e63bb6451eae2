/*
 * Shows an expert's profile header and bookable time slots, then either books a picked slot or
 * moves an existing order to it. init reads the expert model, jump_flag, id and orderId from the
 * launching Intent. Flag 4 first fetches the expert by id, while other flags render the passed
 * model at once; both paths then load the schedule through TimeScheduleManager. A picked slot
 * either opens OrderSubmitActivity or, for flag 3, posts the new time and hands it back to the
 * caller as the result. Each load ends in showOrHideExceptionView, and the title bar fades in as
 * the page scrolls.
 */
package com.obnelia.yuerdashi.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.ExceptionManager;
import com.obnelia.yuerdashi.Manager.TimeScheduleManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.TimeSchedule;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.order.OrderSubmitActivity;
import com.obnelia.yuerdashi.ui.ExtendScrollView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

/**
 * Description:互联网咨询关于专家的主页界面
 */
public class MeetExpertActivity extends BaseFragmentActivity {
    /**
     * Starts true so the first onResume skips the schedule reload, since init already starts one;
     * later resumes, such as coming back from the order screen, fetch fresh slots.
     */
    private boolean isFirst = true;
    //顶部的RelativeLayout部分
    private ExtendScrollView mScrollView;
    private RelativeLayout mRlTop;
    private CircularImage mIvAvatar;
    private TextView mTvUsername, mTvDepartment, mTvJob, mTvJobAge, mTvHospital;
    /**
     * Expert on display, taken from the "model" extra or, for jump flag 4, replaced by the server
     * reply in refreshData, which can leave it null.
     */
    private Expert mExpertModel;

    //标题栏
    private RelativeLayout mRlTitleBar;
    private ImageView mIvBack;
    private TextView mIvTitle;

    //管理类
    private TimeScheduleManager mManager;
    private ExceptionManager mExceptionManager;
    /**
     * Entry mode from the Intent: 4 loads the expert by mExpertId, 3 turns a slot choice into a
     * reschedule of mOrderId, and any other value books a new order.
     */
    private int mJumpFlag = 0;
    private int mExpertId = 0;
    private String mOrderId = "";

    private ProgressBar mProgressBar;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_meet_expert);
    }

    @Override
    protected void findViewById() {
        mScrollView = (ExtendScrollView) findViewById(R.id.scrollview);
        mRlTop = (RelativeLayout) findViewById(R.id.rl_top);
        mIvAvatar = (CircularImage) findViewById(R.id.iv_avatar);
        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mTvDepartment = (TextView) findViewById(R.id.tv_department);
        mTvJob = (TextView) findViewById(R.id.tv_job);
        mTvJobAge = (TextView) findViewById(R.id.tv_job_age);
        mTvHospital = (TextView) findViewById(R.id.tv_hospital);
        mRlTitleBar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvTitle = (TextView) findViewById(R.id.tv_title);
        // Created together with the views because setListener attaches the retry listener to it.
        mExceptionManager = new ExceptionManager(this, null);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void setListener() {
        //返回
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mScrollView.setOnScrollChangeListener(new ExtendScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // Below zero (overscroll) the bar stays transparent, and past the header it is
                // opaque. In between, alpha grows linearly: y = 150 with a 300 px header gives
                // scale 0.5 and alpha 127.
                if (y < 0) {
                    //滑动到顶部
                    mRlTitleBar.getBackground().setAlpha(0);
                    mIvTitle.setTextColor(Color.argb(0, 255, 255, 255));
                } else if (y <= mRlTop.getHeight()) {
                    float scale = (float) y / mRlTop.getHeight();
                    mRlTitleBar.getBackground().setAlpha((int) (255 * scale));
                    mIvTitle.setTextColor(Color.argb((int) (255 * scale), 255, 255, 255));
                } else {
                    mRlTitleBar.getBackground().setAlpha(255);
                    mIvTitle.setTextColor(Color.argb(255, 255, 255, 255));
                }
            }
        });
        mExceptionManager.setListener(new ExceptionManager.OnExceptionListener() {
            @Override
            public void onRefresh() {
                // Retry repeats whichever load init chose: the expert lookup for flag 4, otherwise
                // only the schedule, since the model is already in hand.
                if (4 == mJumpFlag) {
                    refreshData();
                } else {
                    refreshSchedulingData();
                }
            }
        });
    }

    @Override
    protected void init() {
        // For flag 4 this model is not rendered; refreshData replaces it with the server copy
        // before setData runs.
        mExpertModel = (Expert) getIntent().getExtras().getSerializable("model");
        mJumpFlag = getIntent().getIntExtra("jump_flag", 0);
        mExpertId = getIntent().getIntExtra("id", 0);
        mOrderId = getIntent().getStringExtra("orderId");

        mManager = new TimeScheduleManager(this);
        mManager.setListener(new TimeScheduleManager.OnSelectListener() {
            @Override
            public void onSelected(int timeId) {
                // Flag 3 reschedules the existing order in place, and every other flag hands the
                // slot to the order screen as a type-1 consultation.
                if (mJumpFlag == 3) {
                    //改期
                    modifyOrderTime(timeId);
                } else {
                    //下订单
                    Bundle bundle = new Bundle();
                    bundle.putInt("consultType", 1);
                    // The id comes from the model rather than mExpertId, so it always matches the
                    // expert currently shown.
                    bundle.putInt("expertId", mExpertModel.getExpertId());
                    bundle.putInt("timeId", timeId);

                    IntentUtils.startActivity((Activity) mContext, OrderSubmitActivity.class, bundle);
                }
            }
        });
        // Matches scroll position 0 until the first scroll callback arrives.
        mRlTitleBar.getBackground().setAlpha(0);
        mIvTitle.setTextColor(Color.argb(0, 255, 255, 255));
        if (4 == mJumpFlag) {
            refreshData();
        } else {
            setData();
        }
    }

    /**
     * Fills the header from mExpertModel, which must be non-null here, then starts the schedule
     * load, so every path that shows an expert also loads its slots.
     */
    private void setData() {
        UniversalImageLoadTool.disPlay(mExpertModel.getIcon(), mIvAvatar, R.mipmap.img_avatar_default);
        mIvTitle.setText(mExpertModel.getExpertName());
        mTvUsername.setText(mExpertModel.getExpertName());
        mTvJob.setText(mExpertModel.getPosition());
        mTvHospital.setText(mExpertModel.getHospital());
        // Experts show their department and a "从医 N年" label; others hide the department and use
        // "从业 N年".
        if (mExpertModel.isExpert()) {
            mTvDepartment.setText(mExpertModel.getDepartment());
            mTvDepartment.setVisibility(View.VISIBLE);
            mTvJobAge.setText("从医" + mExpertModel.getWorkTime() + "年");

        } else {
            mTvDepartment.setVisibility(View.GONE);
            mTvJobAge.setText("从业" + mExpertModel.getWorkTime() + "年");
        }
        // A work time of zero or less hides the label so no "0年" text appears.
        if (mExpertModel.getWorkTime() <= 0) {
            mTvJobAge.setVisibility(View.GONE);
        }
        //加载排班数据

        refreshSchedulingData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips the reload while a flag-4 lookup has not yet produced a model. It
        // calls loadSchedulingData directly, so only the manager's loading view shows, not the
        // page progress bar.
        if (!isFirst && mExpertModel != null) {
            //重新拉取排班数据
            loadSchedulingData();
        }
        isFirst = false;
    }

    /**
     * Looks up the expert by the Intent's id and only renders when the status is 1 and data is
     * present.
     */
    private void refreshData() {
        mProgressBar.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_INFO, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Json4Object<Expert> json4List = Json4Object.fromJson(content, Expert.class);
                int status = json4List.getStatus();
                mExpertModel = json4List.getData();
                // mExpertModel is overwritten before this check, so a failed reply can leave it
                // null.
                if (1 == status && mExpertModel != null) {
                    setData();
                }
                // Runs for every reply, so any status other than 1 shows the error view even on
                // HTTP success.
                showOrHideExceptionView(status);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showOrHideExceptionView(-1);
            }
        });
    }

    /**
     * Wraps the schedule load with the page-level progress bar, which showOrHideExceptionView
     * hides again when the request ends.
     */
    private void refreshSchedulingData() {
        mProgressBar.setVisibility(View.VISIBLE);
        loadSchedulingData();
    }

    private void loadSchedulingData() {
        // Clearing first keeps slots from an earlier load off screen while the new request is
        // pending.
        mManager.clear();
        mManager.showOrHideTimeScheduleLoadingView(true);

        RequestParams params = new RequestParams();
        params.put("expertId", mExpertModel.getExpertId());
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_SCHEDULE_STATUS,
                params, null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Status and slot list are parsed from the same body separately. A status
                        // that cannot be parsed counts as -1 and shows the error view.
                        BaseStatu baseStatu = AutoParseJsonUtils.parseJson2Object(content, BaseStatu.class);
                        mManager.displayTimeSchedule(TimeSchedule.fromJSON2List(content), mExpertModel.getExpertId());
                        mManager.showOrHideTimeScheduleLoadingView(false);

                        showOrHideExceptionView(baseStatu != null ? baseStatu.getStatus() : -1);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.show(ThreeUOLApplication.context, "加载排班数据失败", Toast.LENGTH_SHORT);
                        // On failure the manager still receives a null list with the expert id,
                        // and its loading view is switched off.
                        mManager.displayTimeSchedule(null, mExpertModel.getExpertId());
                        mManager.showOrHideTimeScheduleLoadingView(false);

                        showOrHideExceptionView(-1);
                    }
                }
        );

    }

    /**
     * Common end point for all loads: hides the progress bar, then status 1 shows the content and
     * hides the error view. Any other value, including -1 for transport failures, shows the
     * no-network view and hides the scroll view.
     */
    private void showOrHideExceptionView(int error) {
        mProgressBar.setVisibility(View.GONE);
        if (1 != error) {
            mExceptionManager.showNoNetwork();
            mScrollView.setVisibility(View.GONE);
        } else {
            mExceptionManager.hide();
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts mOrderId with the picked slot through getJsonByPost, unlike the two reads, which use
     * getJsonByPostNoToken. On status 1 it returns RESULT_OK with the server's diagnoseTime in the
     * "time" extra and closes.
     */
    private void modifyOrderTime(int timeId) {
        mProgressBar.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        params.put("timeId", timeId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.MODIFY_ORDER_TIME, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                mProgressBar.setVisibility(View.GONE);
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                if (1 == baseStatu.getStatus()) {
                    ToastUtils.show(ThreeUOLApplication.context, "修改时间成功！", Toast.LENGTH_SHORT);
                    Intent intent = new Intent();
                    intent.putExtra("time", baseStatu.getData().optString("diagnoseTime"));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // EnvUtil.tokenError gets the status first, and the server message is toasted
                    // only when it returns false.
                    if (!EnvUtil.tokenError(MeetExpertActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The page stays open on failure, so another slot can be picked.
                ToastUtils.show(ThreeUOLApplication.context, "提交失败，请稍后再试！", Toast.LENGTH_SHORT);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

}
