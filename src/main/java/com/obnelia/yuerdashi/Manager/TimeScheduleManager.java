/*
 * Runs the appointment-scheduling part of a host Activity's screen: a grid of days, each marked as
 * bookable, full or a rest day, and below it the addresses and time slots for the chosen day.
 * displayTimeSchedule stores the days and expert id, and setTimeSchedule sizes and fills the grid.
 * loadFirstTimeData then picks a day and calls loadWorkTime, which posts a request;
 * displayTimeData parses the reply and addAddressViews inflates one block per address. Tapping a
 * free slot checks login and validateTime before reporting the slot id to OnSelectListener. A
 * separate booking dialog validates name, phone and description and submits an order. The selected
 * day index, today's index, the highlight flag and the request counter are state shared across
 * these calls.
 */
package com.obnelia.yuerdashi.Manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.AddressAndTimeModel;
import com.obnelia.yuerdashi.model.OrderByNoPay;
import com.obnelia.yuerdashi.model.TimeModel;
import com.obnelia.yuerdashi.model.TimeSchedule;
import com.obnelia.yuerdashi.order.OrderDetailsActivity;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的约诊管理
 * 
 */

public class TimeScheduleManager {
    /**
     * Must be an Activity: it is cast to Activity for view lookup, inflation and starting other
     * screens, so any other Context fails with a ClassCastException.
     */
    private Context mContext;
    private GridView mGvTimeSchedule;
    private RelativeLayout mRlTimeScheduleContainer;
    private LinearLayout mLlAddressAndTime;
    private LinearLayout mPbTimeLoading;
    private ProgressBar mPbTimeScheduleLoading;
    // day grid
    private final int COLUMN_WIDTH = Env.screenWidth / 7;
    /**
     * True from setTimeSchedule until the adapter has drawn one highlighted default day; convert
     * clears it either at today's cell, when today is bookable, or at the first bookable cell it
     * binds.
     */
    private boolean isRefresh;

    private List<AddressAndTimeModel> mAddressAndTimeDatas;
    private List<TimeSchedule> mTimeScheduleDatas; // 排班时间数据
    private CommonAdapter<TimeSchedule> mTimeScheduleAdapter;
    /**
     * Green marks a bookable or selected day, mid grey an unselected or full day, and light grey a
     * rest day (negative status).
     */
    private final int SELECTED_COLOR = Color.parseColor("#00B42D");
    private final int UNSELECT_COLOR = Color.parseColor("#666666");
    private final int ENABLED_COLOR = Color.parseColor("#DDDDDD");
    /**
     * Adapter position of today's cell, or -1 until that cell has been bound; that cell keeps its
     * current-day background, so click handling and removeFlag leave its date styling alone.
     */
    private int mCurDayPosition = -1;
    /**
     * Index of the day whose slots are shown; also read by validateTime to learn which date a
     * tapped slot belongs to.
     */
    private int mPrePosition; // 记录上一个被点击的item的position
    private LinearLayout mLlPrompt;
    private TextView mTvPrompt;
    private int mExpertId;
    private static final int MIN_COUNT = 1;
    /**
     * Limit used only by the counter in the booking dialog, which shows MAX_COUNT minus the typed
     * length.
     */
    private static final int MAX_COUNT = 200;
    private ProgressDialog mProgressDialog;
    /**
     * Reset to 0 by each displayTimeSchedule call and sent as serviceLocationId when an order is
     * submitted.
     */
    private int mLocationId;
    /**
     * Incremented by every loadWorkTime call; each response handler captures its own value and
     * drops the reply if a newer request has started. Example: tapping day 2 sends request 5, then
     * tapping day 3 sends request 6; if the reply to 5 arrives last, it is ignored.
     */
    private int mTimeRequestId; // 最近一次排班时间请求序号
    private OnSelectListener mListener;

    /**
     * 预约时段选择监听
     */
    public interface OnSelectListener {
        /**
         * Receives the timeId of a slot only after the user is logged in and validateTime has
         * accepted the slot.
         */
        public void onSelected(int timeId);

    }

    /**
     * The Activity's layout must already be set, because views are looked up at once. The call to
     * loadFirstTimeData made during construction does nothing, since no days are stored yet.
     */
    public TimeScheduleManager(Context ctx) {
        mContext = ctx;
        initTimeSchedule();
    }

    /**
     * Delegates to the host Activity; it returns null when the id is not in that Activity's
     * layout.
     */
    private View findViewById(int id) {
        return ((Activity) mContext).findViewById(id);
    }

    /**
     * Binds the view fields, creates the day adapter and attaches the click listener. The adapter
     * only receives data later, through setTimeSchedule.
     */
    private void initTimeSchedule() {
        // time-schedule
        mRlTimeScheduleContainer = (RelativeLayout) findViewById(R.id.rl_time_schedule_container);
        mGvTimeSchedule = (GridView) findViewById(R.id.gv_time_schedule);
        mLlPrompt = (LinearLayout) findViewById(R.id.ll_prompt);
        mTvPrompt = (TextView) findViewById(R.id.tv_prompt);
        // 地址和时间段
        mLlAddressAndTime = (LinearLayout) findViewById(R.id.ll_address_and_time);
        mPbTimeLoading = (LinearLayout) findViewById(R.id.time_loading);
        mPbTimeScheduleLoading = (ProgressBar) findViewById(R.id.time_schedule_loading);
        // 排班
        mTimeScheduleAdapter = new CommonAdapter<TimeSchedule>(mContext, R.layout.listitem_time_schedule) {
            // Each day cell is first styled from its status. Today's cell is then always given the
            // current-day look, with a green status label whatever its status. Otherwise, while
            // isRefresh is set, the first bookable cell is given the selected look.
            @Override
            protected void convert(ViewHolderHelper helper, TimeSchedule item, int position) {
                if (item != null) {
                    helper.setText(R.id.tv_week, getWeek(item.getDate())).setText(R.id.tv_date,
                            getDate(item.getDate()));
                    setTextAndColorByStatus(helper, item);

                    if (isToday(item.getDate())) {
                        mCurDayPosition = position;
                        helper.setTextColor(R.id.tv_week, SELECTED_COLOR)
                                .setTextColor(R.id.tv_date, mContext.getResources().getColor(R.color.white))
                                .setBackgroundResource(R.id.tv_date, R.mipmap.bg_day_current)
                                .setTextColor(R.id.tv_status, SELECTED_COLOR);
                        // When today is bookable it is the default selection, so clearing the flag
                        // stops a later cell from also being highlighted.
                        if (item.getStatus() > 0)
                            isRefresh = false; // 设置和今天的颜色一致

                    } else {
                        // 设置默认选中第一个可约的日期
                        if (isRefresh) {
                            if (item.getStatus() > 0) {
                                helper.setTextColor(R.id.tv_week, SELECTED_COLOR)
                                        .setTextColor(R.id.tv_date, SELECTED_COLOR)
                                        .setBackgroundResource(R.id.tv_date, R.mipmap.bg_day_selected);
                                // Cleared right away so that only this first bookable cell gets
                                // the default highlight.
                                isRefresh = false;
                            }

                        }
                    }
                }
            }

        };
        mGvTimeSchedule.setAdapter(mTimeScheduleAdapter);
        mGvTimeSchedule.setOnItemClickListener(onItemClickListener);
        // Called again from setTimeSchedule once data exists; here the list is still null.
        loadFirstTimeData();

    }

    /**
     * 显示排班
     * 
     * @param datas
     */
    public void displayTimeSchedule(List<TimeSchedule> datas, int expertId) {
        // Public entry point: replaces the shown days for an expert and rebuilds the grid, the
        // default selection and its slots.
        mTimeScheduleDatas = datas;
        mExpertId = expertId;
        mLocationId = 0;
        setTimeSchedule();
    }

    private void setTimeSchedule() {
        // A null or empty list hides the whole schedule container and sends no slot request.
        if (mTimeScheduleDatas != null && mTimeScheduleDatas.size() > 0) {
            // Re-arms default highlighting for the newly bound days.
            isRefresh = true;
            mLlAddressAndTime.removeAllViews();
            // A screen 1080 px wide gives 154 px columns. Five days give a grid 770 px wide with 5
            // columns. Ten days give the full 1080 px with 7 columns, so the grid wraps onto a
            // second row.
            int gridViewWidth = 7 < mTimeScheduleDatas.size() ? Env.screenWidth
                    : (COLUMN_WIDTH * mTimeScheduleDatas.size());
            int numColumns = 7 < mTimeScheduleDatas.size() ? 7 : mTimeScheduleDatas.size();
            LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(gridViewWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mGvTimeSchedule.setLayoutParams(gridViewParams);
            mGvTimeSchedule.setColumnWidth(COLUMN_WIDTH);
            mGvTimeSchedule.setNumColumns(numColumns);
            mTimeScheduleAdapter.setDatas(mTimeScheduleDatas);
            // Selects the first bookable day, or day 0 when none is bookable, and starts loading
            // its slots.
            loadFirstTimeData(); // 设置第一个点击事件
            mRlTimeScheduleContainer.setVisibility(View.VISIBLE);
        } else {
            mRlTimeScheduleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the current date in the device's default time zone and locale, in the same pattern
     * that day dates use.
     */
    public String getToday() {
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(d).toString();
    }

    /**
     * A plain string comparison, so a day matches only when its date is written exactly as
     * yyyy-MM-dd with zero padding; null is never today.
     */
    public boolean isToday(String time) {
        if (time != null)
            return time.equals(getToday());
        return false;
    }

    /**
     * Parses a yyyy-MM-dd string and returns the short weekday name in the default locale; on a
     * parse failure it logs the error and returns an empty string.
     */
    private String getWeek(String time) {
        String Week = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date newDate = format.parse(time);
            format = new SimpleDateFormat("E");
            Week = format.format(newDate).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Week;

    }

    /**
     * Returns the day of month without padding, so day 07 becomes "7"; an unparseable input gives
     * an empty string.
     */
    private String getDate(String time) {
        String date = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date newDate = format.parse(time);
            format = new SimpleDateFormat("d");
            date = format.format(newDate).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;

    }

    /**
     * Status above 0 gives the label "可约" with a green status colour, 0 gives "约满" in grey, and a
     * negative value gives "休息" in light grey. The date background is reset to transparent, so a
     * reused cell view does not keep an earlier highlight.
     */
    private void setTextAndColorByStatus(ViewHolderHelper helper, TimeSchedule item) {
        int status = item.getStatus();
        int textColor = UNSELECT_COLOR;
        int StatusColor = UNSELECT_COLOR;
        String statusText;
        if (status > 0) {
            statusText = "可约";
            StatusColor = SELECTED_COLOR;
        } else if (status == 0) {
            statusText = "约满";
        } else {
            statusText = "休息";
            textColor = ENABLED_COLOR;
            StatusColor = ENABLED_COLOR;
        }
        helper.setTextColor(R.id.tv_week, textColor).setBackgroundResource(R.id.tv_date, R.color.transparent)
                .setTextColor(R.id.tv_date, textColor).setText(R.id.tv_status, statusText)
                .setTextColor(R.id.tv_status, StatusColor);

    }

    /**
     * Tapping the already selected day, or a negative position, does nothing, so the slots are not
     * reloaded.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 取消上一个被点击的item
            if (position < 0 || position == mPrePosition)
                return;
            // Restores the previously selected cell before the new one is styled.
            removeFlag(mPrePosition);
            // 设置背景
            ((TextView) view.findViewById(R.id.tv_week)).setTextColor(SELECTED_COLOR);
            ((TextView) view.findViewById(R.id.tv_status)).setTextColor(SELECTED_COLOR);
            // 当前时间，单独处理
            if (mCurDayPosition != position) {
                ((TextView) view.findViewById(R.id.tv_date)).setTextColor(SELECTED_COLOR);
                // Today's cell keeps its current-day background; only other days get the selected
                // background.
                view.findViewById(R.id.tv_date).setBackgroundResource(R.mipmap.bg_day_selected);
            }
            // Updated before the load starts, so later slot checks in validateTime use this day's
            // date.
            mPrePosition = position;
            loadWorkTime(position);
        }
    };

    /**
     * Restores one day cell to the status colours used by setTextAndColorByStatus, working
     * directly on the grid's child view at that index instead of rebinding. Today's cell is
     * skipped, so it keeps its current-day look.
     */
    public void removeFlag(int position) {
        if (position == mCurDayPosition) // 当前时间
            return;
        int status = mTimeScheduleDatas.get(position).getStatus();
        int textColor = UNSELECT_COLOR;
        int StatusColor = UNSELECT_COLOR;
        if (status > 0) {
            textColor = UNSELECT_COLOR;
            StatusColor = SELECTED_COLOR;
        } else if (status == 0) {
            textColor = UNSELECT_COLOR;
            StatusColor = UNSELECT_COLOR;
        } else {
            textColor = ENABLED_COLOR;
            StatusColor = ENABLED_COLOR;
        }
        // Throws if the list holds no entry at this position.
        View view = mGvTimeSchedule.getChildAt(position);
        ((TextView) view.findViewById(R.id.tv_week)).setTextColor(textColor);
        ((TextView) view.findViewById(R.id.tv_date)).setTextColor(textColor);
        view.findViewById(R.id.tv_date).setBackgroundResource(R.color.transparent);
        ((TextView) view.findViewById(R.id.tv_status)).setTextColor(StatusColor);
    }

    /**
     * The counter is bumped even when no days are stored, so any reply still pending for an
     * earlier day is discarded. Only a bookable day triggers a network request; a full or rest day
     * shows a prompt instead.
     */
    public void loadWorkTime(int position) {
        final int requestId = ++mTimeRequestId;
        if (mTimeScheduleDatas == null || mTimeScheduleDatas.size() <= 0) {
        } else {
            mLlAddressAndTime.removeAllViews();
            // Hides both the slot container and the prompt and shows the spinner while the day is
            // resolved.
            showOrHideLoadingView(true);
            int status = mTimeScheduleDatas.get(position).getStatus();
            if (status > 0) {
                mLlPrompt.setVisibility(View.GONE);
                mLlAddressAndTime.setVisibility(View.VISIBLE);
                RequestParams params = new RequestParams();
                params.put("expertId", String.valueOf(mExpertId));
                params.put("selectedDate", mTimeScheduleDatas.get(position).getDate());
                // Coordinates are sent only when the location service reports a successful fix;
                // without one, each address block later shows "无法获取位置" in place of a distance.
                if (LocationService.result != null && LocationService.result.getStatus()) {
                    params.put("lat", String.valueOf(LocationService.result.getLatitude()));
                    params.put("lng", String.valueOf(LocationService.result.getLngitude()));
                }
                // 请求网络数据
                AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_SCHEDULE_TIME_LIST, params, null,
                        new StringHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                // Only the reply to the latest request is shown; older replies
                                // are ignored.
                                if (requestId != mTimeRequestId) {
                                    return;
                                }
                                // 显示加载的来的数据
                                displayTimeData(content);
                                // The spinner is hidden even when displayTimeData shows nothing,
                                // for example when the reply's status is not 1, which leaves an
                                // empty slot area.
                                showOrHideLoadingView(false);
                                mLlAddressAndTime.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                // A stale failure is ignored as well, so an error on an old
                                // request cannot overwrite the slots of the current day.
                                if (requestId != mTimeRequestId) {
                                    return;
                                }
                                mTvPrompt.setText("加载排班时间数据失败");
                                mLlPrompt.setVisibility(View.VISIBLE);
                                showOrHideLoadingView(false);

                            }

                        });
            } else {
                // Status 0 means the day is fully booked; a negative status means the expert is
                // resting that day.
                mTvPrompt.setText(status == 0 ? "温馨提示：该专家当天已约满！" : "温馨提示：该专家当天休息！");
                mLlPrompt.setVisibility(View.VISIBLE);
                showOrHideLoadingView(false);
            }
        }
    }

    /**
     * 显示有时间排班请求的来的数据
     * 
     * @param json
     */
    private void displayTimeData(String json) {
        // Only a reply whose status is 1 is used; its data object must hold an array named "list",
        // and each element becomes an AddressAndTimeModel. A JSONException is logged and leaves
        // the container unchanged.
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            JSONObject d;
            try {
                d = baseStatu.getData();
                mAddressAndTimeDatas = AutoParseJsonUtils.parseJson2List(d.getJSONArray("list").toString(),
                        AddressAndTimeModel.class);

                addAddressViews(mLlAddressAndTime, mAddressAndTimeDatas);// 动态增加View
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 创建地址和时间段
     * 
     * @param root
     * @param addressAndTimeModel
     * @return
     */
    private View createAddressAndTimeView(ViewGroup root, final AddressAndTimeModel addressAndTimeModel) {
        // Inflated against the root so the parent's layout parameters apply, but not attached;
        // addAddressViews adds it.
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.include_address_and_time_schedule,
                root, false);
        ((TextView) view.findViewById(R.id.tv_distance)).setText(LocationService.result != null
                && LocationService.result.getStatus() ? addressAndTimeModel.getDistance() : "无法获取位置");
        ((TextView) view.findViewById(R.id.tv_address)).setText(addressAndTimeModel.getAddress());
        // Each address gets its own grid of time slots, backed by that address's time list.
        ExpandGridView tvBookTime = (ExpandGridView) view.findViewById(R.id.gv_time);
        final List<TimeModel> timeDatas = addressAndTimeModel.getTimeList();
        CommonAdapter<TimeModel> timeAdapter = new CommonAdapter<TimeModel>(mContext, R.layout.listitem_time,
                timeDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, TimeModel item, int position) {
                if (item != null) {
                    helper.setText(R.id.tv_time, item.getTime());
                    // 设置状态
                    if (1 == item.getStatus()) {
                        // A slot with status 1 is drawn in grey and struck through. Setting the
                        // flags replaces every paint flag with anti-aliasing plus strike-through.
                        TextView textView = (TextView) helper.getView(R.id.tv_time);
                        textView.setTextColor(mContext.getResources().getColor(R.color.gray_bebebe));
                        Paint paint = textView.getPaint();
                        paint.setColor(Color.parseColor("#ff0000"));
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            }

        };
        tvBookTime.setAdapter(timeAdapter);
        tvBookTime.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only slots with status 0 react to taps; a null slot list or any other status
                // returns at once.
                if (timeDatas == null || timeDatas.get(position).getStatus() != 0) // 已被预约，是灰色背景
                    return;
                // A user who is not logged in is sent to the login screen, and no slot is
                // selected.
                if (!AccountUtils.isLogin(mContext)) {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                } else {
                    // The slot is marked as selected before validation, and the listener is called
                    // only if validateTime accepts the slot and a listener has been set.
                    view.setSelected(true);
                    // 设置监听接口
                    if (validateTime(position, timeDatas) && mListener != null) { // 验证时间
                        mListener.onSelected(timeDatas.get(position).getTimeId());
                    }
                }
            }
        });
        return view;
    }

    // 动态增加地址和时间段View
    private void addAddressViews(ViewGroup container, List<AddressAndTimeModel> list) {
        // Existing children are removed first, so repeated replies never stack blocks. A null list
        // leaves the container empty, and addresses are added in list order.
        if (container != null) {
            container.removeAllViews();
            if (list != null)
                for (int i = 0; i < list.size(); i++) {
                    container.addView(createAddressAndTimeView(container, list.get(i)));
                }
        }
    }

    /**
     * Showing hides both the slots and the prompt. Hiding only removes the spinner, and each
     * caller then decides whether the slots or the prompt appear.
     */
    private void showOrHideLoadingView(boolean isShow) {
        if (isShow) {
            mLlAddressAndTime.setVisibility(View.GONE);
            mLlPrompt.setVisibility(View.GONE);
            mPbTimeLoading.setVisibility(View.VISIBLE);
        } else {
            mPbTimeLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 进行预约对话框
     * 
     * @param position
     */
    public void showBookNiftyDialog(final int position) {

        // Builds the booking dialog each time it is called, with a live character counter, a close
        // button and a submit button that sends the form only after validateForm succeeds.
        final NiftyDialogBuilder dialog = new NiftyDialogBuilder(mContext, R.style.dialog_untran, false);
        dialog.setContentView(R.layout.dialog_book_expert);
        final EditText etDescription = (EditText) dialog.findViewById(R.id.et_description);
        final TextView tvTextNum = (TextView) dialog.findViewById(R.id.tv_text_num);
        etDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With 37 characters typed, the counter shows "163字"; typing past 200 gives a
                // negative count, because nothing here stops the input.
                long num = MAX_COUNT - calculateLength(etDescription.getText().toString());
                tvTextNum.setText(num + "字");
            }

        });
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.btn_bottom).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validateForm(dialog)) {
                    submitForm(position, dialog);
                }
            }
        });
        dialog.show();
    }

    /** 计算输入文本的文本长度 */
    private long calculateLength(CharSequence c) {
        // Counts each char as one, so the result always equals c.length(); a character stored as a
        // surrogate pair counts as two.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            len++;
        }
        return Math.round(len);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing a prompt dialog for
     * it. The name must be non-empty and match the name pattern, the phone must be non-empty and
     * match the phone pattern, and the description must be non-empty. The 200-character limit is
     * not checked here.
     */
    private boolean validateForm(NiftyDialogBuilder dialog) {
        boolean formState = false;
        EditText etUsername = (EditText) dialog.findViewById(R.id.et_username);
        if ("".equals(etUsername.getText().toString())) {
            NiftyDialogUtil.showPromptNiftyDialog(mContext, "就诊人为必填项，请正确填写", "我知道了", null);
        } else {
            // Anchored at both ends, so find() acts as a full match. Two to ten Latin letters or
            // CJK ideographs pass, while a name containing a space or a digit fails.
            String userNameRegExp = "^[a-zA-Z\\u4E00-\\u9FA5]{2,10}$";
            Pattern userNamePattern = Pattern.compile(userNameRegExp);
            Matcher userNameMatcher = userNamePattern.matcher(etUsername.getText().toString());
            if (!userNameMatcher.find()) {
                NiftyDialogUtil.showPromptNiftyDialog(mContext, "请填写正确的就诊人", "我知道了", null);

            } else {
                EditText etPhone = (EditText) dialog.findViewById(R.id.et_phone);
                if ("".equals(etPhone.getText().toString())) {
                    NiftyDialogUtil.showPromptNiftyDialog(mContext, "手机号码为必填项，请正确填写", "我知道了", null);

                } else {
                    // Allows an optional 0, 86 or 17951 prefix, then one of the listed three-digit
                    // mobile prefixes followed by eight digits. A plain 11-digit number starting
                    // with 138 passes, and so does the same number with a leading 86.
                    String phoneRegExp = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";

                    Pattern phonePattern = Pattern.compile(phoneRegExp);
                    Matcher phoneMatcher = phonePattern.matcher(etPhone.getText().toString());

                    if (!phoneMatcher.find()) {
                        NiftyDialogUtil.showPromptNiftyDialog(mContext, "请填写正确的手机号码", "我知道了", null);
                    } else {
                        EditText etDescription = (EditText) dialog.findViewById(R.id.et_description);
                        if ("".equals(etDescription.getText().toString())) {
                            NiftyDialogUtil.showPromptNiftyDialog(mContext, "请输入200字以内的病情描述", "我知道了", null);
                        } else {
                            formState = true;
                        }
                    }
                }
            }
        }
        return formState;
    }

    /**
     * Created on first use and reused after that; the user can cancel it with the back button.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("正在提交中...");
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Sends the expert id, the stored location id and the three dialog fields, and shows a
     * progress dialog while the request runs.
     */
    private void submitForm(int position, final NiftyDialogBuilder dialog) {
        RequestParams params = new RequestParams();
        params.put("expertId", String.valueOf(mExpertId));
        params.put("serviceLocationId", String.valueOf(mLocationId)); // 地址ID

        EditText etUsername = (EditText) dialog.findViewById(R.id.et_username);
        params.put("name", etUsername.getText().toString());

        EditText etPhone = (EditText) dialog.findViewById(R.id.et_phone);
        params.put("phone", etPhone.getText().toString());

        EditText etDescription = (EditText) dialog.findViewById(R.id.et_description);
        params.put("illnessInfo", etDescription.getText().toString());
        showProgressDialog();

        AsyncDownloadUtils.getJsonByPost(UserInterface.SUBMIT_APPOINTMENT_ORDER, params, null,
                new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Json4Object<OrderByNoPay> json4Object = Json4Object.fromJson(content, OrderByNoPay.class);
                        // The reply counts as a failure when it cannot be parsed, its status is
                        // not 1 or it carries no data. If EnvUtil.tokenError reports that it
                        // handled the status, the method returns at once and shows no further
                        // prompt.
                        if (json4Object == null || 1 != json4Object.getStatus() || json4Object.getData() == null) {
                            if (json4Object != null
                                    && EnvUtil.tokenError((Activity) mContext, json4Object.getStatus(), json4Object.getMsg())) {
                                return;
                            } else {
                                String message = "提交预约订单失败,稍候重试！";
                                // The server's message replaces the default text only when it is
                                // non-empty.
                                if (json4Object != null && !"".equals(json4Object.getMsg())) {
                                    message = json4Object.getMsg();
                                }
                                NiftyDialogUtil.showPromptNiftyDialog(mContext, message, "我知道了", null);
                            }
                        } else {
                            ToastUtils.show(mContext, "提交预约订单成功！", Toast.LENGTH_LONG);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // On success the booking dialog closes and the order detail screen
                            // opens, given order status 1 and the new order id as a string.
                            Bundle bundle = new Bundle();
                            bundle.putInt("orderStatus", 1);
                            bundle.putString("orderId", String.valueOf(json4Object.getData().getOrderId()));
                            IntentUtils.startActivity((Activity) mContext, OrderDetailsActivity.class, bundle);

                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A network failure shows a toast through the application context and
                        // hides the progress dialog.
                        ToastUtils.show(ThreeUOLApplication.context, "提交预约订单失败,稍候重试！", Toast.LENGTH_LONG);
                        hideProgressDialog();
                    }

                });
    }

    /**
     * 判断预约时间是否已经过去
     * 
     * @param itemPosition
     * @return
     */
    private boolean validateTime(int itemPosition, List<TimeModel> datas) {
        // Only slots on today's date are checked against the clock; a slot on any other selected
        // day is accepted. The slot's start is the part of its time before "-", for example
        // "16:00" from "16:00-16:30". A start time already past is rejected as expired, and one
        // within 600,000 ms (ten minutes) from now is rejected as too close. For example, at 15:45
        // a 16:00 slot is 900,000 ms away and is accepted, but at 15:52 it is only 480,000 ms away
        // and is rejected. Any exception shows a toast and returns false.
        boolean validate = false;
        try {
            if (itemPosition >= 0 && datas != null && datas.size() > 0) {
                Date d = new Date();
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                String todayStr = sf.format(d).toString();
                // The day is taken from mPrePosition, the day currently selected in the grid.
                if (todayStr.equals(mTimeScheduleDatas.get(mPrePosition).getDate())) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String bookStr = todayStr + " " + datas.get(itemPosition).getTime().split("-")[0];
                    long mis = simpleDateFormat.parse(bookStr).getTime() - d.getTime();
                    if (0L > mis) {
                        NiftyDialogUtil.showPromptNiftyDialog(mContext, "该时段已过期，请预约其他时段！", "我知道了", null);
                    } else if (600L * 1000L >= mis && 0L <= mis) {
                        NiftyDialogUtil
                                .showPromptNiftyDialog(
                                        mContext,
                                        "十分钟内，不能预约。如预约16点，必须在15点50分前，提示【为了保障医生与用户的双方利益，开诊前10分钟不能预约，请预约其他时段】",
                                        "我知道了", null);
                    } else {
                        validate = true;
                    }
                } else {
                    validate = true;
                }
            } else {
                ToastUtils.show(mContext, "数据异常！", Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(ThreeUOLApplication.context, "数据异常！", Toast.LENGTH_LONG);
        }
        return validate;
    }

    /**
     * Selects and loads the first bookable day. When no day is bookable, day 0 is selected and
     * loadWorkTime shows the full or rest prompt for it. An empty list does nothing, because the
     * loop never runs.
     */
    private void loadFirstTimeData() {
        if (mTimeScheduleDatas != null) {
            for (int i = 0; i < mTimeScheduleDatas.size(); i++) {
                TimeSchedule timeSchedule = mTimeScheduleDatas.get(i);
                if (timeSchedule.getStatus() > 0) {
                    mPrePosition = i; // 记录当前状态正常的时间段
                    loadWorkTime(i);
                    break;
                } else {
                    if (i == mTimeScheduleDatas.size() - 1) { // 遍历到最后一个，还是没有状态正常的
                        mPrePosition = 0;
                        loadWorkTime(0); // 默认加载第一个时间数据
                    }
                }
            }
        }
    }

    /**
     * Lets the host show a spinner in place of the day grid while it fetches days, then swap the
     * grid back in.
     */
    public void showOrHideTimeScheduleLoadingView(boolean isShow) {
        if (isShow) {
            mPbTimeScheduleLoading.setVisibility(View.VISIBLE);
            mGvTimeSchedule.setVisibility(View.INVISIBLE);
        } else {
            mPbTimeScheduleLoading.setVisibility(View.GONE);
            mGvTimeSchedule.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears only the address and slot views; the day grid and its data stay as they are.
     */
    public void clear() {
        if (mLlAddressAndTime != null)
            mLlAddressAndTime.removeAllViews();
    }

    /**
     * Replaces any earlier listener; passing null stops slot selections from being reported.
     */
    public void setListener(OnSelectListener listener) {
        this.mListener = listener;
    }
}
