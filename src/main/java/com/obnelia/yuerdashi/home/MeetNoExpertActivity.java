/*
 * Shows an expert profile with a large banner image and bookable time slots, then books a picked
 * slot or moves an existing order to it. The launching Intent supplies the model, jump_flag, id
 * and orderId. Flag 4 first fetches the expert by id, while other flags render the passed model
 * directly; either way the schedule then loads through TimeScheduleManager. A chosen slot opens
 * OrderSubmitActivity or, for flag 3, posts the new time and returns it as the activity result.
 * The header is sized from the screen width, and its height also sets how far the title bar fade
 * runs.
 */
package com.obnelia.yuerdashi.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obnelia.yuerdashi.common.config.Env;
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
public class MeetNoExpertActivity extends BaseFragmentActivity {
    /**
     * Lets the first onResume skip reloading, because init already starts a schedule load; later
     * resumes refresh the slots.
     */
    private boolean isFirst = true;
    //顶部的RelativeLayout部分
    private ExtendScrollView mScrollView;
    private RelativeLayout mRlTop;
    private ImageView mIvBigIcon, mIvExpertIcon;
    private TextView tvUsername, tvGrade;
    /**
     * Filled from the "model" extra, or for flag 4 from refreshData's reply, which may set it to
     * null.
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
     * 4 means look up mExpertId, 3 means reschedule mOrderId, and anything else means place a new
     * order.
     */
    private int mJumpFlag = 0;
    private int mExpertId = 0;
    private String mOrderId = "";

    private ProgressBar mProgressBar;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_meet_no_expert);
    }

    @Override
    protected void findViewById() {
        mScrollView = (ExtendScrollView) findViewById(R.id.scrollview);
        mRlTop = (RelativeLayout) findViewById(R.id.rl_top);
        // Banner image and the expert's own icon, each with its own placeholder in setData.
        mIvBigIcon = (ImageView) findViewById(R.id.iv_big_icon);
        mIvExpertIcon = (ImageView) findViewById(R.id.iv_expert_icon);
        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvGrade = (TextView) findViewById(R.id.tv_grade);
        mRlTitleBar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvTitle = (TextView) findViewById(R.id.tv_title);
        // Built here because setListener attaches its retry handler to it.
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
                // Fade runs over the header height set in init. For example, y = 302 with a 604 px
                // header gives scale 0.5 and alpha 127; negative y stays clear and anything past
                // the header stays opaque.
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
                // Retries the same load init started: the expert lookup for flag 4, otherwise just
                // the schedule.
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
        // Not rendered for flag 4, where refreshData replaces it before setData runs.
        mExpertModel = (Expert) getIntent().getExtras().getSerializable("model");
        mJumpFlag = getIntent().getIntExtra("jump_flag", 0);
        mExpertId = getIntent().getIntExtra("id", 0);
        mOrderId = getIntent().getStringExtra("orderId");

        mManager = new TimeScheduleManager(this);
        mManager.setListener(new TimeScheduleManager.OnSelectListener() {
            @Override
            public void onSelected(int timeId) {
                // Flag 3 changes the existing order's time, and other flags start a new type-1
                // consultation order.
                if (mJumpFlag == 3) {
                    //改期
                    modifyOrderTime(timeId);
                } else {
                    //下订单
                    Bundle bundle = new Bundle();
                    bundle.putInt("consultType", 1);
                    // Taken from the model so it is the expert on screen.
                    bundle.putInt("expertId", mExpertModel.getExpertId());
                    bundle.putInt("timeId", timeId);

                    IntentUtils.startActivity((Activity) mContext, OrderSubmitActivity.class, bundle);
                }
            }
        });
        // Transparent start matches scroll position 0 until the first scroll event.
        mRlTitleBar.getBackground().setAlpha(0);
        mIvTitle.setTextColor(Color.argb(0, 255, 255, 255));

        //按屏幕宽度以750:420的比例设置顶部RelativeLayout的高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Env.screenWidth, Env.screenWidth * 420 / 750);
        // Multiplying before dividing keeps precision: a 1080 px screen gives 453600 / 750 = 604
        // px after truncation, whereas 420 / 750 alone would be 0.
        mRlTop.setLayoutParams(params);
        if (4 == mJumpFlag) {
            refreshData();
        } else {
            setData();
        }
    }

    /**
     * Needs a non-null mExpertModel; it fills the banner, icon and texts, then always triggers the
     * schedule load.
     */
    private void setData() {
        UniversalImageLoadTool.disPlay(mExpertModel.getBigIcon(), mIvBigIcon, R.mipmap.bg_expert_profile);
        UniversalImageLoadTool.disPlay(mExpertModel.getIcon(), mIvExpertIcon, R.mipmap.im_default_icon);
        mIvTitle.setText(mExpertModel.getExpertName());
        tvUsername.setText(mExpertModel.getExpertName());
        tvGrade.setText(mExpertModel.getPosition());
        //加载排班数据

        refreshSchedulingData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips reloading while a flag-4 lookup is still missing its model. This
        // path shows only the manager's loading view, not the page progress bar.
        if (!isFirst && mExpertModel != null) {
            //重新拉取排班数据
            loadSchedulingData();
        }
        isFirst = false;
    }

    /**
     * Fetches the expert by the Intent's id and renders only on status 1 with data present.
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
                // The model is replaced before this test, so it may now be null.
                if (1 == status && mExpertModel != null) {
                    setData();
                }
                // Called for every reply, so a non-1 status shows the error view.
                showOrHideExceptionView(status);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showOrHideExceptionView(-1);
            }
        });
    }

    /**
     * Adds the page progress bar around the schedule load; showOrHideExceptionView hides it when
     * the request ends.
     */
    private void refreshSchedulingData() {
        mProgressBar.setVisibility(View.VISIBLE);
        loadSchedulingData();
    }

    private void loadSchedulingData() {
        // Drops the previous slots before the new request so stale ones are not shown.
        mManager.clear();
        mManager.showOrHideTimeScheduleLoadingView(true);

        RequestParams params = new RequestParams();
        params.put("expertId", mExpertModel.getExpertId());
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_SCHEDULE_STATUS,
                params, null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // The status is read separately from the slot list, and an unparseable
                        // status becomes -1.
                        BaseStatu baseStatu = AutoParseJsonUtils.parseJson2Object(content, BaseStatu.class);
                        mManager.displayTimeSchedule(TimeSchedule.fromJSON2List(content), mExpertModel.getExpertId());
                        mManager.showOrHideTimeScheduleLoadingView(false);

                        showOrHideExceptionView(baseStatu != null ? baseStatu.getStatus() : -1);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.show(ThreeUOLApplication.context, "加载排班数据失败", Toast.LENGTH_SHORT);
                        // A null list is still passed on failure, and the loading view is turned
                        // off.
                        mManager.displayTimeSchedule(null, mExpertModel.getExpertId());
                        mManager.showOrHideTimeScheduleLoadingView(false);

                        showOrHideExceptionView(-1);
                    }
                }
        );

    }

    /**
     * Status 1 shows the page and hides the error view. Any other value, including the -1 used for
     * failures, shows the no-network view instead; the progress bar is hidden in both cases.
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
     * Sends mOrderId and timeId via getJsonByPost rather than the NoToken variant used for reads.
     * On status 1 it puts the server's diagnoseTime in the "time" extra, sets RESULT_OK and
     * finishes.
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
                    // The server message is toasted only if EnvUtil.tokenError returns false for
                    // this status.
                    if (!EnvUtil.tokenError(MeetNoExpertActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The screen stays open, so the user can choose again.
                ToastUtils.show(ThreeUOLApplication.context, "提交失败，请稍后再试！", Toast.LENGTH_SHORT);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

}
