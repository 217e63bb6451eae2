/*
 * Lets the user pick an appointment slot with an expert. Every resume fetches the dates as a grid,
 * each marked open or full, and selects the first open date (or the first date if none is open).
 * The time slots for the selected date are then fetched into a list. Tapping a slot requires login
 * and passes a same-day time check; it then opens order submission, or, when started with isAgain,
 * moves the existing order to that slot and returns the new diagnose time to the caller. The hint
 * view, progress bar and overdue label are switched together so only one state shows, and a
 * sequence counter drops slot replies for a date no longer selected.
 */
package com.obnelia.yuerdashi.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.SelectAdapter;
import com.obnelia.yuerdashi.model.TimeSchedule;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ExpertSchedulingActivity extends BaseAppCompatActivity {

    private ImageButton mImgBtnBack; // 返回按钮
    private TextView mTvTitle; // 标题

    private GridView mGvDate; // 日期排班
    private SelectAdapter<TimeSchedule> mDateScheduleAdapter;
    private List<TimeSchedule> mDateScheduleDatas;
    private ListView mLvTimes; // 时间段排班
    private CommonAdapter<TimeSchedule> mTimeScheduleAdapter;
    private List<TimeSchedule> mTimeScheduleDatas;
    private TextView mTvOverdue; // 已过期
    /**
     * Shows the first-load and no-network states; its retry click reloads either the selected
     * date's slots or the whole schedule, depending on how far loading got.
     */
    private HintViewManager mManager;
    private ProgressBar mProgressBar;

    /**
     * The three colors are read from resources in init before either adapter can render a cell.
     */
    private int mUnselectColor;
    private int mSelectedColor;
    private int mOverdueColor;

    /**
     * Both ids default to -1 when the starting intent lacks them, and are then sent to the server
     * unchanged.
     */
    private int mExpertId;// 问专家id
    private int mAddressId;// 地址id
    private String mOrderId;
    /**
     * When true, tapping a slot changes the time of order mOrderId instead of opening order
     * submission.
     */
    private boolean isAgain;
    /**
     * Only the first onResume shows the full loading view; later resumes show just the progress
     * bar over the old content.
     */
    boolean isFirst = true;
    /**
     * Raised by every loadWorkTime call; a reply is applied only if its captured value still
     * equals this one, e.g. tapping date 2 (seq 1) then date 3 (seq 2) makes the seq 1 reply be
     * ignored.
     */
    private int mWorkTimeRequestSeq;// 时间段请求序号

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_expert_scheduling);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mGvDate = (GridView) findViewById(R.id.gv_date);
        mLvTimes = (ListView) findViewById(R.id.lv_times);
        mTvOverdue = (TextView) findViewById(R.id.tv_overdue);
        mManager = new HintViewManager(this, null);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mGvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected date does nothing, so no duplicate slot request is
                // sent.
                if (position != mDateScheduleAdapter.getSelectedPosition()) {// 防止重复点击
                    mDateScheduleAdapter.setSelectedPosition(position);
                    loadWorkTime(position);
                }
            }
        });
        mLvTimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A guest is sent to login and the tap is dropped; on return, onResume reloads the
                // schedule.
                if (!AccountUtils.isLogin(mContext)) {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                    return;
                }
                // validateTime shows its own dialog or toast when it rejects the slot, so nothing
                // more is needed here.
                if (!validateTime(mTimeScheduleDatas.get(position))) {// 提交时效验
                    return;
                } else {
                    if (isAgain) {
                        modifyOrderTime(mTimeScheduleDatas.get(position).getTimeId());
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("expertId", mExpertId);
                        // Service type is always 1 from this screen.
                        bundle.putInt("serviceType", 1);
                        bundle.putInt("timeId", mTimeScheduleDatas.get(position).getTimeId());
                        IntentUtils.startActivity(ExpertSchedulingActivity.this, OrderSubmitActivity.class, bundle);
                    }
                }
            }
        });

        mManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // A visible date grid means the schedule itself loaded, so only the selected
                // date's slots are retried; otherwise the whole schedule is requested again.
                if (mGvDate.getVisibility() == View.VISIBLE) {
                    loadWorkTime(mDateScheduleAdapter.getSelectedPosition());
                } else {
                    refreshSchedulingData();
                }
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(R.string.choose_time);

        mExpertId = getIntent().getIntExtra("expertId", -1);
        mAddressId = getIntent().getIntExtra("addressId", -1);
        mOrderId = getIntent().getStringExtra("orderId");
        isAgain = getIntent().getBooleanExtra("isAgain", false);

        mUnselectColor = getResources().getColor(R.color.gray_333333);
        mSelectedColor = getResources().getColor(R.color.colorPrimary);
        mOverdueColor = getResources().getColor(R.color.gray_999999);
        // The later color steps override the earlier ones: status colors first, then the primary
        // color for today, then white on the selected cell's oval background.
        mDateScheduleAdapter = new SelectAdapter<TimeSchedule>(this, R.layout.listitem_expert_scheduling) {
            @Override
            protected void convert(ViewHolderHelper viewHolderHelper, final TimeSchedule item, final int position) {

                viewHolderHelper.setText(R.id.tv_week, getWeek(item.getDate()))
                        .setText(R.id.tv_date, getDate(item.getDate()));
                // Status above zero is rendered as bookable in dark text; zero or below is
                // rendered gray as full.
                if (item.getStatus() > 0) {
                    viewHolderHelper.setTextColor(R.id.tv_week, mUnselectColor)
                            .setTextColor(R.id.tv_date, mUnselectColor)
                            .setTextColor(R.id.tv_status, mUnselectColor)
                            .setText(R.id.tv_status, "可约");
                } else {
                    viewHolderHelper.setTextColor(R.id.tv_week, mOverdueColor)
                            .setTextColor(R.id.tv_date, mOverdueColor)
                            .setTextColor(R.id.tv_status, mOverdueColor)
                            .setText(R.id.tv_status, "约满");
                }
                // Applied after the status colors so today stands out even when full; the
                // selection step below still wins.
                if (isToday(item.getDate())) {
                    viewHolderHelper.setTextColor(R.id.tv_date, mSelectedColor)
                            .setTextColor(R.id.tv_status, mSelectedColor);
                }

                if (position == getSelectedPosition()) {
                    viewHolderHelper.setBackgroundResource(R.id.ll_date_and_status, R.drawable.bg_primary_oval_style)
                            .setTextColor(R.id.tv_date, Color.WHITE)
                            .setTextColor(R.id.tv_status, Color.WHITE);
                } else {
                    viewHolderHelper.setBackgroundResource(R.id.ll_date_and_status, android.R.color.transparent);
                }
            }

        };
        mGvDate.setAdapter(mDateScheduleAdapter);
        mTimeScheduleAdapter = new CommonAdapter<TimeSchedule>(this, R.layout.listitem_expert_scheduling_time) {
            @Override
            protected void convert(ViewHolderHelper helper, TimeSchedule item, int position) {
                helper.setText(R.id.tv_time, mTimeScheduleDatas.get(position).getTime());
            }
        };
        mLvTimes.setAdapter(mTimeScheduleAdapter);
    }

    /**
     * Reloads on every resume, so returning from login or order submission shows fresh
     * availability.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            mManager.showFirstLoadingDetail();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        refreshSchedulingData();
    }

    /**
     * 刷新加载数据
     */
    private void refreshSchedulingData() {
        // Everything is hidden first so stale dates and slots are not shown while the new request
        // is pending.
        mGvDate.setVisibility(View.GONE);
        mLvTimes.setVisibility(View.GONE);
        mTvOverdue.setVisibility(View.GONE);
        loadSchedulingData();
    }

    /**
     * 排班信息
     */
    private void loadSchedulingData() {
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        params.put("addressId", mAddressId);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_SCHEDULING, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                BaseStatu baseStatu = AutoParseJsonUtils.parseJson2Object(content, BaseStatu.class);
                // Any status other than 1 switches to the no-network view; the grid and slots are
                // filled only for status 1.
                showOrHideExceptionView(baseStatu.getStatus());
                if (1 == baseStatu.getStatus()) {
                    mDateScheduleDatas = TimeSchedule.fromJSON2List(content);
                    mDateScheduleAdapter.setDatas(mDateScheduleDatas);
                    mGvDate.setVisibility(View.VISIBLE);
                    loadFirstTimeData();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.show(ThreeUOLApplication.context, "加载排班数据失败", Toast.LENGTH_SHORT);
                showOrHideExceptionView(-1);
            }
        });
    }

    /**
     * 加载默认的第一条时间数据
     */
    private void loadFirstTimeData() {
        // Selects the first date with status above zero; if the loop reaches the last index
        // without one, it selects index 0, which loadWorkTime then shows as full. Statuses [0, 0,
        // 2] select index 2, [0, 0, 0] select index 0, and an empty list selects nothing.
        if (null != mDateScheduleDatas) {
            for (int i = 0; i < mDateScheduleDatas.size(); i++) {
                TimeSchedule timeSchedule = mDateScheduleDatas.get(i);
                if (0 < timeSchedule.getStatus()) {
                    mDateScheduleAdapter.setSelectedPosition(i);
                    loadWorkTime(i);
                    return;
                } else if (i == mDateScheduleDatas.size() - 1) {
                    mDateScheduleAdapter.setSelectedPosition(0);
                    loadWorkTime(0);
                }
            }
        }
    }

    /**
     * 可选工作时间
     */
    private void loadWorkTime(int index) {
        // The counter rises even for full dates, so a pending reply for an earlier date is also
        // dropped.
        final int requestSeq = ++mWorkTimeRequestSeq;
        // A full date sends no request and just shows the overdue label in place of the slot list.
        if (0 < mDateScheduleDatas.get(index).getStatus()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mLvTimes.setVisibility(View.GONE);
            mTvOverdue.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            params.put("expertId", mExpertId);
            params.put("addressId", mAddressId);
            params.put("date", mDateScheduleDatas.get(index).getDate());
            AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_SCHEDULING_TIME, params, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    if (requestSeq != mWorkTimeRequestSeq) {
                        return;
                    }
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if (1 == baseStatu.getStatus()) {
                        try {
                            // Slots come from the "list" array inside the reply's data object; if
                            // that array is missing, the list stays hidden.
                            mTimeScheduleDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), TimeSchedule.class);
                            mTimeScheduleAdapter.setDatas(mTimeScheduleDatas);
                            mLvTimes.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after parsing, so a status of 1 hides the hint view even when the list
                    // could not be read.
                    showOrHideExceptionView(baseStatu.getStatus());
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (requestSeq != mWorkTimeRequestSeq) {
                        return;
                    }
                    showOrHideExceptionView(-1);
                }
            });
        } else {
            mProgressBar.setVisibility(View.GONE);
            mLvTimes.setVisibility(View.GONE);
            mManager.hide();
            mTvOverdue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always hides the progress bar; any code other than 1, including server error statuses and
     * the -1 used for failures, shows the no-network view. The date grid is never touched here.
     */
    private void showOrHideExceptionView(int code) {
        mProgressBar.setVisibility(View.GONE);
        if (1 != code) {
            mManager.showNoNetwork();
            mLvTimes.setVisibility(View.GONE);
            mTvOverdue.setVisibility(View.GONE);
        } else {
            mManager.hide();
            mTvOverdue.setVisibility(View.GONE);
        }
    }

    /**
     * 获取当前日期
     */
    public String getToday() {
        // Uses the device's default time zone and yields zero-padded year-month-day text, the form
        // that schedule dates must have to match.
        String tt = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString();
        return tt;
    }

    /**
     * 是否是今天
     */
    public boolean isToday(String time) {
        // Plain string equality, so a date in any other text form never counts as today.
        if (time == null || !time.equals(getToday())) {
            return false;
        } else
            return true;
    }

    /**
     * 输入年月日获取星期
     */
    private String getWeek(String time2) {
        // The five-letter pattern yields the full weekday name in the default locale; an
        // unparseable date yields an empty string.
        String week = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = sdf.parse(time2);
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEEE");
            String time = sdf2.format(d).toString();
            week = time;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return week;
    }

    /**
     * 输入年月日获取日
     */
    private String getDate(String time2) {
        String date = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = sdf.parse(time2);
            // Day of month without a leading zero; an unparseable date yields an empty string.
            SimpleDateFormat sdf2 = new SimpleDateFormat("d");
            String time = sdf2.format(d).toString();
            date = time;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 提交时效验
     */
    private boolean validateTime(TimeSchedule schedule) {

        // Only slots on the currently selected date, and only when that date is today, are
        // checked; other dates always pass. The start of the slot text before "-" is joined to
        // today's date, e.g. a slot "16:00-17:00" gives today at 16:00. A negative gap means
        // expired; a gap of 0 to 600000 ms is inside the ten-minute cutoff, so at 15:52 the gap of
        // 480000 ms is rejected.
        try {
            Date today = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String todayStr = sdf.format(today).toString();
            if (todayStr.equals(mDateScheduleDatas.get(mDateScheduleAdapter.getSelectedPosition()).getDate())) {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String compareTimeStr = todayStr + " " + schedule.getTime().split("-")[0];
                Date compareTime = sdf2.parse(compareTimeStr);
                long timeResidue = compareTime.getTime() - today.getTime();
                if (0 > timeResidue) {
                    AppDialogBuilder.showConfirmDialog2(mContext, null, "该时段已过期，请预约其他时段！", null,
                            getString(R.string.i_know), null, null);
                    return false;
                } else if (10 * 60 * 1000 >= timeResidue && 0 <= timeResidue) {
                    AppDialogBuilder.showConfirmDialog2(mContext, null, "十分钟内，不能预约。如预约16点，必须在15点50分前，提示【为了保障医生与用户的双方利益，开诊前" +
                            "10分钟不能预约，请预约其他时段】", null,
                            getString(R.string.i_know), null, null);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(ThreeUOLApplication.context, "数据异常！", Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

    /**
     * 提交中Dialog
     *
     * @param listener 取消时的回调
     */
    private void showDialog(DialogInterface.OnCancelListener listener) {
        // The dialog is created once and reused; the cancel listener is replaced on every call so
        // that cancelling aborts the current request.
        if (mDialog == null) {
            mDialog = new AppProgressDialog(this);
            mDialog.setMessage("正在提交中...");
            mDialog.setCancelable(true);
        }
        mDialog.setOnCancelListener(listener);
        mDialog.show();
    }

    /**
     * 隐藏Dialog
     */
    private void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private AppProgressDialog mDialog;

    /**
     * 修改定诊时间
     *
     * @param timeId 时间段id
     */
    private void modifyOrderTime(int timeId) {
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        params.put("timeId", timeId);

        // The request starts before the dialog is shown because the cancel listener needs this
        // handle.
        final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.MODIFY_ORDER_TIME, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                hideDialog();
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                if (1 == baseStatu.getStatus()) {
                    ToastUtils.show(ThreeUOLApplication.context, "修改时间成功！", Toast.LENGTH_SHORT);
                    Intent result = new Intent();
                    // The caller receives the server's diagnoseTime under "time" with RESULT_OK,
                    // and this screen closes.
                    result.putExtra("time", baseStatu.getData().optString("diagnoseTime"));
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    // The server message is toasted only when tokenError returns false.
                    if (!EnvUtil.tokenError(ExpertSchedulingActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideDialog();
                ToastUtils.show(ThreeUOLApplication.context, "提交失败，请稍后再试！", Toast.LENGTH_SHORT);
            }
        });

        // Cancelling the dialog cancels the in-flight request, so neither callback updates the
        // screen afterwards.
        showDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestHandle.cancel(true);
            }
        });
    }

}
