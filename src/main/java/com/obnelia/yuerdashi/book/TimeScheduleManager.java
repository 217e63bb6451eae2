/*
 * Shows an expert's booking calendar and lets a logged-in user book a time slot. Days come in
 * through displayTimeSchedule and are laid out as one row in the upper grid. Tapping a day posts a
 * request for that day's slots and fills the lower grid. Tapping a free slot runs a time check,
 * then opens a form dialog whose submission creates an order and opens its details screen.
 * mTimeScheduleDatas, mTimeDatas, mPrePosition and mCurDayPosition are shared across these steps,
 * so a slot position is only meaningful against the time list loaded for the day at mPrePosition.
 */
package com.obnelia.yuerdashi.book;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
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
import com.obnelia.yuerdashi.model.OrderByNoPay;
import com.obnelia.yuerdashi.model.TimeSchedule;
import com.obnelia.yuerdashi.order.OrderDetailsActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 排班时间表管理类
 * @ClassName TimeScheduleManager
 */
public class TimeScheduleManager {
	
	/** gridView一级二级标签宽度 */
	private final int COLUMN_WIDTH = Env.screenWidth / 7;
	/** 选中的文字颜色值 */
	private final int SELECTED_COLOR = Color.parseColor("#00B42D");
	/** 未选中的文字颜色值 */
	private final int UNSELECT_COLOR = Color.parseColor("#666666");
	/** 停用的文字颜色值*/
	private final int ENABLED_COLOR = Color.parseColor("#DDDDDD");
	
	/** 病情描述最大长度 */
	private static final int MAX_COUNT = 200;
	private static final int MIN_COUNT = 1; 
	
	/** 当前日期位置 */
	private int mCurDayPosition = -1;
	/** 上一次选中的日期位置 */
	private int mPrePosition;
	
	/** 日程时间表gridview */
	private GridView mGvTimeSchedule;
	/** 时间表gridview */
	private GridView mGvTime;
	/** 时间表灰色状态提示 */
	private TextView mTvPrompt;
	/** 日程时间表数据集合 */
	private List<TimeSchedule> mTimeScheduleDatas;
	/** 日程时间表Adapter */
	private CommonAdapter<TimeSchedule> mTimeScheduleAdapter;
	/** 时间表适配器 */
	private CommonAdapter<TimeModel> mTimeAdapter;
	/** 日程时间表所在的RelativeLayout */
	private RelativeLayout mRlTimeScheduleContainer;
	/** 时间表loading图标 */
	private ProgressBar mPbTimeLoading;
	/** 日程时间表下面时间表loading图标 */
	private ProgressBar mPbTimeScheduleLoading;
	/** 上下文 */
	private Context mContext;
	/** 时间表数据集合 */
	private List<TimeModel> mTimeDatas;
	/** 对话框 */
	private ProgressDialog mProgressDialog;
	/** 专家id */
	private int mExpertId;
	/** 服务地点id */
	private int mLocationId;
	/** 最近一次排班时间请求序号 */
	private int mTimeRequestId;
	
	/**
	 * 构造函数
	 */
	public TimeScheduleManager(Context context) {
		// The context is kept before initTimeSchedule runs, because every view lookup goes through
		// it and needs it to be an Activity whose content view already holds these ids.
		this.mContext = context;
		initTimeSchedule();
	}
	
    /**
     * 获取View控件
     * @param id
     * @return View
     */
    private View findViewById(int id) {
		// The context is cast to Activity, so any other Context type throws ClassCastException
		// here.
		return ((Activity)mContext).findViewById(id);
	}
    
    /**
	 * 初始化时间表和日程时间表
	 */
	private void initTimeSchedule() {
		mRlTimeScheduleContainer = (RelativeLayout) findViewById(R.id.rl_time_schedule_container);
		mGvTimeSchedule = (GridView) findViewById(R.id.gv_time_schedule);
		mTvPrompt = (TextView) findViewById(R.id.tv_prompt);
		mGvTime = (GridView) findViewById(R.id.gv_time);
		mPbTimeLoading = (ProgressBar) findViewById(R.id.time_loading);
		mPbTimeScheduleLoading = (ProgressBar) findViewById(R.id.time_schedule_loading);
		// 设置日程时间表适配器
		mTimeScheduleAdapter = new CommonAdapter<TimeSchedule>(mContext,R.layout.listitem_time_schedule) {
			@Override
			protected void convert(ViewHolderHelper helper, TimeSchedule item,
					int position) {
				// Status colours are applied first, then overridden for today's cell.
				// mCurDayPosition is only set when that cell is bound, so it stays -1 until today
				// appears in the list.
				if (item != null) {
					helper.setText(R.id.tv_week, getWeek(item.getDate())).setText(R.id.tv_date, getDate(item.getDate()));
					setTextAndColorByStatus(helper, item);
					// 判断是否为当前日期
					if (isToday(item.getDate())) {
						mCurDayPosition = position;
						helper.setTextColor(R.id.tv_week, SELECTED_COLOR).setTextColor(R.id.tv_date, mContext.getResources().getColor(R.color.white)).setBackgroundResource(R.id.tv_date, R.mipmap.bg_day_current).setTextColor(R.id.tv_status, SELECTED_COLOR);
					}
				}
			}
		};
		mGvTimeSchedule.setAdapter(mTimeScheduleAdapter);
		// 设置时间表适配器
		mTimeAdapter = new CommonAdapter<TimeModel>(mContext,R.layout.listitem_time) {
			@Override
			protected void convert(ViewHolderHelper helper, TimeModel item,
					int position) {
				if (item != null) {
					// timeCrood is shown as is. Status 1 is drawn in the lighter grey and any
					// other value in the darker grey. The click handler below only acts on status
					// 0.
					helper.setText(R.id.tv_time, item.getTimeCrood());
					if(1 == item.getStatus()){
						helper.setTextColor(R.id.tv_time, mContext.getResources().getColor(R.color.gray_dddddd));
					} else {
						helper.setTextColor(R.id.tv_time, mContext.getResources().getColor(R.color.gray_333333));
					}
				}
			}
		};
		mGvTime.setAdapter(mTimeAdapter);
		// 设置OnItemClick事件
		mGvTimeSchedule.setOnItemClickListener(onItemClickListener);
		
		mGvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only slots with status 0 react. A user who is not logged in is sent to the login
				// screen, and the booking dialog opens only after validateTime passes.
				if (mTimeDatas != null && mTimeDatas.get(position).getStatus() == 0) {
					if (!AccountUtils.isLogin(mContext)){
						IntentUtils.startActivity((Activity)mContext, LoginActivity.class, null);
					} else 	{
						view.setSelected(true);  
						if (validateTime(position))
							showBookNiftyDialog(position);
					}
				}
			}
		});
		// 加载第一个日程时间表的Position为0的时间表数据
		loadFirstTimeData();
	}
	
	/**
	 * 显示日程时间表信息(外部调用)
	 * @param data 日程数据源集合
	 */
	public void displayTimeSchedule(List<TimeSchedule> data, int expertId, int locationId) {
		// Expert and location ids are stored with the data because loadWorkTime and submitForm
		// send them on every request.
		mTimeScheduleDatas = data;
		mExpertId = expertId;
		mLocationId = locationId;
		setTimeSchedule();
	}
	
	/**
	 * 设置日程时间表视图高度及Adapter
	 */
	private void setTimeSchedule() {
		if (mTimeScheduleDatas != null && mTimeScheduleDatas.size() > 0) {
			// With more than 7 days the grid grows wider than the screen, one COLUMN_WIDTH per
			// day. For example, 10 days gives width 10*COLUMN_WIDTH and 10 columns, while 5 days
			// gives the screen width and 7 columns.
			int width = 7 < mTimeScheduleDatas.size() ? COLUMN_WIDTH * mTimeScheduleDatas.size() : Env.screenWidth;
			int columnWidth = 7 < mTimeScheduleDatas.size() ? mTimeScheduleDatas.size() : 7;
			// A height of -1 is MATCH_PARENT.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, -1);
			mGvTimeSchedule.setLayoutParams(params);
			mGvTimeSchedule.setColumnWidth(COLUMN_WIDTH);
			mGvTimeSchedule.setNumColumns(columnWidth);
			mTimeScheduleAdapter.setDatas(mTimeScheduleDatas);
			// Old slots are cleared before the first day's slots are requested, so the previous
			// schedule's times cannot be tapped.
			mTimeAdapter.setDatas(null);
			loadFirstTimeData();
			mRlTimeScheduleContainer.setVisibility(View.VISIBLE);
		} else {
			mRlTimeScheduleContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 日程时间表grideView的item点击监听器
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// A tap on the day already selected is ignored. mPrePosition starts at 0, matching the
			// day loaded by loadFirstTimeData.
			if (position >= 0 && position != mPrePosition) {
				// 去掉上次点击的标识
				removeFlag(mPrePosition);
				((TextView)view.findViewById(R.id.tv_week)).setTextColor(SELECTED_COLOR);
				((TextView)view.findViewById(R.id.tv_status)).setTextColor(SELECTED_COLOR);
				// Today's cell keeps its current-day background and white date text instead of the
				// selected background.
				if(mCurDayPosition != position) {
					((TextView)view.findViewById(R.id.tv_date)).setTextColor(SELECTED_COLOR);
					((TextView)view.findViewById(R.id.tv_date)).setBackgroundResource(R.mipmap.bg_day_selected);
				}
				// mPrePosition is later read by validateTime to find the date of the slots shown.
				mPrePosition = position;
				// 加载该日排班时间
				loadWorkTime(position);
			}
		}
	};
	
	/**
	 * 获得当天日期
	 * @return "yyyy-MM-dd" 
	 */
	public String getToday() {
		// The device's local date is formatted the same way as TimeSchedule dates, so isToday can
		// compare plain strings.
		return  new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString();
	}
	
	/**
	 * 判断是否为当前日期
	 * @param time 参照日期
	 * @return boolean 是否为当前日期
	 */
	public boolean isToday(String time){
		return time != null && time.equals(getToday());
	}
	
	/**
	 * 获取星期
	 * @param time 日期
	 * @return String 星期
	 */
	private String getWeek(String time) {
		// An unparseable date is logged and yields an empty label rather than an exception.
		String result = "";
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(time);
			// Pattern "E" gives the short weekday name in the default locale.
			result = new SimpleDateFormat("E").format(date).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取日期
	 * @param time 日期
	 * @return String 天
	 */
	private String getDate(String time) {
		String result = "";
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(time);
			// Pattern "d" drops any leading zero, so a day part of 09 is shown as 9.
			result = new SimpleDateFormat("d").format(date).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据状态设置颜色及文字
	 * @param helper 日程时间表Helper
	 * @param item 日程Item
	 */
	private void setTextAndColorByStatus(ViewHolderHelper helper, TimeSchedule item) {
		// A positive status means bookable and is shown with SELECTED_COLOR. Zero means fully
		// booked and negative means rest day; a rest day greys out all three texts.
		int status = item.getStatus();
		String statusText;
		int textColor = UNSELECT_COLOR, StatusColor = UNSELECT_COLOR;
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
		// Resetting the date background here clears any highlight left on a recycled item view
		// before the today check runs.
		helper.setTextColor(R.id.tv_week, textColor).setBackgroundResource(R.id.tv_date, R.color.transparent).setTextColor(R.id.tv_date, textColor).setText(R.id.tv_status, statusText).setTextColor(R.id.tv_status, StatusColor);
    }
	
	/**
     * 去掉上次选中的标识
     * @param position
     */
	public void removeFlag(int position) {
		// Today's cell is skipped so it keeps the styling set in the adapter. Other cells get the
		// same colours that setTextAndColorByStatus would give them.
		if (position != mCurDayPosition) {
			int status = mTimeScheduleDatas.get(position).getStatus();
			int defaultTextColor = UNSELECT_COLOR, defaultStatusColor = UNSELECT_COLOR;
			if (status > 0) {
				defaultStatusColor = SELECTED_COLOR;
			} else if (status == 0) {
				defaultStatusColor = UNSELECT_COLOR;
			} else {
				defaultTextColor = ENABLED_COLOR;
				defaultStatusColor = ENABLED_COLOR;
			}
			View view = mGvTimeSchedule.getChildAt(position);
			((TextView)view.findViewById(R.id.tv_week)).setTextColor(defaultTextColor);
			((TextView)view.findViewById(R.id.tv_date)).setTextColor(defaultTextColor);
			((TextView)view.findViewById(R.id.tv_date)).setBackgroundResource(R.color.transparent);
			((TextView)view.findViewById(R.id.tv_status)).setTextColor(defaultStatusColor);
		}
	}
	
	/**
	 * 加载指定位置日程时间表的排班时间
	 * @param position 日程时间表位置
	 */
	public void loadWorkTime(int position) {
		// The request id is bumped before the empty check, so any reply still pending is treated
		// as stale from this point on, even if no new request is sent.
		final int requestId = ++mTimeRequestId;
		if (mTimeScheduleDatas == null || mTimeScheduleDatas.size() <= 0)
			return ;
		showOrHideLoadingView(true);
		// Only days with a positive status are fetched. Other days show a prompt text in place of
		// the time grid.
		int status = mTimeScheduleDatas.get(position).getStatus();
		if (status > 0) {
			mTvPrompt.setVisibility(View.GONE);
			// The old slots are dropped before the request, so nothing from the previous day can
			// be tapped while loading.
			mTimeDatas = null;
			mTimeAdapter.setDatas(null);
			mGvTime.setVisibility(View.VISIBLE);
			// 准备参数
			RequestParams params = new RequestParams();
			params.put("expertId", String.valueOf(mExpertId));
			params.put("serviceLocationId", String.valueOf(mLocationId));
			params.put("selectedDate",mTimeScheduleDatas.get(position).getDate());
			// This request is posted without the token, unlike the order submission below.
			AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_SCHEDULING_LIST, params, null, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							// Only the reply to the latest request is shown; older replies are
							// ignored.
							if (requestId != mTimeRequestId)
								return;
							// The grid was hidden by showOrHideLoadingView(true), so it is made
							// visible again after the data is set.
							displayTimeData(content);
							showOrHideLoadingView(false);
							mGvTime.setVisibility(View.VISIBLE);
						}
						@Override
						public void onFailure(Throwable error, String content) {
							// The time grid stays hidden after a failure because only the spinner
							// is turned off.
							ToastUtils.show(ThreeUOLApplication.context,"加载排班时间数据失败",Toast.LENGTH_SHORT);
							showOrHideLoadingView(false);
						}
			});
		} else {
			// Status 0 shows the fully booked text, and a negative status shows the not-scheduled
			// text.
			mTvPrompt.setText(status == 0 ? "该专家当天已约满" : "该专家当天未排班");
			mTvPrompt.setVisibility(View.VISIBLE);
			showOrHideLoadingView(false);
		}
	}
	
	/**
	 * 解析并显示时间表数据
	 * @param json 服务器返回的json
	 */
	private void displayTimeData(String json) {
		BaseStatu baseStatu = BaseStatu.parseJson(json);
		// Only a reply with status 1 changes the list. If "list" cannot be read, mTimeDatas keeps
		// the null set in loadWorkTime, so the grid is emptied and slot taps are ignored.
		if (1 == baseStatu.getStatus()){
			try {
				mTimeDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), TimeModel.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mTimeAdapter.setDatas(mTimeDatas);
		}
	}
	
	/**
	 * 显示或者隐藏日程时间表下面时间表Loading视图
	 * @param isShow 是否显示
	 */
	private void showOrHideLoadingView(boolean isShow) {
		// Hiding the spinner does not bring the grid or prompt back; callers restore whichever one
		// applies.
		if (isShow){
			mGvTime.setVisibility(View.GONE);
			mTvPrompt.setVisibility(View.GONE);
			mPbTimeLoading.setVisibility(View.VISIBLE);
		}else{
			mPbTimeLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示预约对话框
	 * @param position 位置
	 */
	public void showBookNiftyDialog(final int position) {
		// A new dialog is built on each call, so the form always starts empty.
		final NiftyDialogBuilder dialog = new NiftyDialogBuilder(mContext,R.style.dialog_untran, false);
		dialog.setContentView(R.layout.dialog_book_expert);
		
		final EditText etDescription = (EditText) dialog.findViewById(R.id.et_description);
		final TextView tvTextNum = (TextView) dialog.findViewById(R.id.tv_text_num);
		etDescription.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows remaining characters out of MAX_COUNT. For example, 150 typed
				// characters gives "50字", and text longer than 200 gives a negative number.
				long num = MAX_COUNT-calculateLength(etDescription.getText().toString());
				tvTextNum.setText(num + "字");
			}
		});
		
		dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(null != dialog && dialog.isShowing())
					dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_bottom).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submission happens only when all fields pass. A failed check leaves the dialog
				// open for correction.
				if(validateForm(dialog))
					submitForm(position, dialog);
			}
		});
		dialog.show();
	}
	
	/**
	 * 返回字符串长度
	 * 
	 * @param text
	 * @return
	 */
	private long calculateLength(CharSequence text) {
		// One is added per character, so the result equals text.length(); "abc" gives 3.
		double len = 0;
		for (int i = 0; i < text.length(); i++) {
			len++;
		}
		return Math.round(len);
	}
	
	/**
     * 验证表单
     * @return boolean
     */
    private boolean validateForm(NiftyDialogBuilder dialog) {
    	// Checks run in order: name, phone, then description. The first failure shows its prompt
    	// and stops, and only a full pass sets valid to true.
    	boolean valid = false;
    	// 验证就诊人
    	EditText etUsername = (EditText) dialog.findViewById(R.id.et_username);
    	if ("".equals(etUsername.getText().toString())){
    		NiftyDialogUtil.showPromptNiftyDialog(mContext,"就诊人为必填项，请正确填写","我知道了", null);
    	} else {
    		Matcher userNameMatcher;
    		String userNameRegExp = "^[a-zA-Z\\u4E00-\\u9FA5]{2,10}$";
    		Pattern userNamePattern = Pattern.compile(userNameRegExp);
    		userNameMatcher = userNamePattern.matcher(etUsername.getText().toString());
    		if (!userNameMatcher.find()){
    			NiftyDialogUtil.showPromptNiftyDialog(mContext,"请填写正确的就诊人","我知道了", null);
    		} else {
    			// 验证手机号码
    	    	EditText etPhone = (EditText) dialog.findViewById(R.id.et_phone);
    	    	if ("".equals(etPhone.getText().toString())){
    	    		NiftyDialogUtil.showPromptNiftyDialog(mContext,"手机号码为必填项，请正确填写","我知道了", null);
    	    	} else {
    	    	    Matcher m;
    	    		// The number may start with 0, 86 or 17951, then must have one of the listed
    	    		// three-digit prefixes and exactly 8 more digits.
    	    		String str = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
    	    		Pattern p = Pattern.compile(str);
    	    		m = p.matcher(etPhone.getText().toString());
    	    		if (!m.find()){
    	    			NiftyDialogUtil.showPromptNiftyDialog(mContext,"请填写正确的手机号码","我知道了", null);
    	    		} else {
    	    			// 验证病情描述
    	    			EditText etDescription = (EditText) dialog.findViewById(R.id.et_description);
    	        		// Only emptiness is checked here. The 200-character figure appears only in
    	        		// the prompt text and the counter.
    	        		if("".equals(etDescription.getText().toString())){
    	    	    		NiftyDialogUtil.showPromptNiftyDialog(mContext,"请输入200字以内的病情描述","我知道了", null);
    	    	    	} else {
    	    	    		valid = true;
    	    	    	}
    	    			
    	    		}
    	    	}
    		}
    	}
    	return valid;
	}
    
    /**
     * 显示正在提交对话框
     */
	private void showProgressDialog() {
		// One ProgressDialog is created on first use and reused for later submissions. Being
		// cancelable, the user can close it with back while the request runs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("正在提交中...");
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
	}
	
	/**
     * 隐藏正在提交对话框
     */
	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
	
	/**
	 * The slot id comes from mTimeDatas at the position tapped, so the list must not have been
	 * reloaded between the tap and submission.
	 */
	private void submitForm(final int position, final NiftyDialogBuilder dialog){
		// 准备参数
		RequestParams params = new RequestParams();
		params.put("expertId", String.valueOf(mExpertId));
		params.put("serviceLocationId", String.valueOf(mLocationId));
		params.put("timeID", String.valueOf(mTimeDatas.get(position).getTimeCroodId()));
		params.put("name", ((EditText) dialog.findViewById(R.id.et_username)).getText().toString());
		params.put("phone", ((EditText) dialog.findViewById(R.id.et_phone)).getText().toString());
		params.put("illnessInfo", ((EditText) dialog.findViewById(R.id.et_description)).getText().toString());
		showProgressDialog();
		AsyncDownloadUtils.getJsonByPost(UserInterface.SUBMIT_APPOINTMENT_ORDER, params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// 解析json
				Json4Object<OrderByNoPay> json4Object = Json4Object.fromJson(content, OrderByNoPay.class);
				// Failure covers three cases: an unparseable reply, a status other than 1, or a
				// missing data object. The server's message is shown when it is not empty.
				if (json4Object == null || 1 != json4Object.getStatus() || null == json4Object.getData()){
					String message = json4Object!= null && !"".equals(json4Object.getMsg()) ? json4Object.getMsg() : "提交预约订单失败,稍候重试！";
					NiftyDialogUtil.showPromptNiftyDialog(mContext,message,"我知道了", null);
				} else {
					ToastUtils.show(mContext, "提交预约订单成功！", Toast.LENGTH_LONG);
					if(null != dialog && dialog.isShowing())
						dialog.dismiss();
					// The order screen gets orderStatus 1 and the new order id.
					Bundle b = new Bundle();
					b.putInt("orderStatus", 1);
					b.putInt("orderId", json4Object.getData().getOrderId());
					IntentUtils.startActivity((Activity) mContext, OrderDetailsActivity.class,b);
				}
				// The progress dialog is hidden on both branches of a received reply, including a
				// rejected order.
				hideProgressDialog();
			}
			@Override
			public void onFailure(Throwable error, String content) {
				ToastUtils.show(ThreeUOLApplication.context, "提交预约订单失败,稍候重试！", Toast.LENGTH_LONG);
                hideProgressDialog();
			}
		});
	}
	
	/**
	 * 验证预约时间是否可用
	 * @param position 选择特定时间点的位置
	 * @return
	 */
	private boolean validateTime(int position) {
		// position is checked against mTimeScheduleDatas, although the slot itself is read from
		// mTimeDatas below.
		if (position >= 0 && mTimeScheduleDatas != null && mTimeScheduleDatas.size()>0){
			try {
				Date today = new Date();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String todayStr = format.format(today).toString();
				// 比较预约日期与当前日期是否相同
				if (todayStr.equals(mTimeScheduleDatas.get(mPrePosition).getDate())){
					format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					
					// The slot text is joined to today's date and parsed as "yyyy-MM-dd HH:mm";
					// for example, slot 16:00 becomes today's date plus " 16:00".
					String selectedTime = todayStr + " " +mTimeDatas.get(position).getTimeCrood();
					// diff is the time in milliseconds from now until the slot starts; a negative
					// value means the slot has already passed.
					long diff = format.parse(selectedTime).getTime() - today.getTime();
					if(0 > diff) {
						NiftyDialogUtil.showPromptNiftyDialog(mContext,"该时段已过期，请预约其他时段！","我知道了", null);
						return false;
					}
					// 开诊前10分钟内不能预约
					else if(600000L >= diff && 0 <= diff) {
						NiftyDialogUtil.showPromptNiftyDialog(mContext,"十分钟内，不能预约。如预约16点，必须在15点50分前，提示【为了保障医生与用户的双方利益，开诊前10分钟不能预约，请预约其他时段】","我知道了", null);
						return false;
					}
				} 
			} catch (Exception e) {
				// A parse error or bad index lands here and blocks the booking with a generic
				// toast.
				e.printStackTrace();
				ToastUtils.show(ThreeUOLApplication.context, "数据异常！", Toast.LENGTH_LONG);
				return false;
			}
		} else {
			ToastUtils.show(mContext, "数据异常！", Toast.LENGTH_LONG);
			return false;
		}
		return true;
	}
	
	/**
	 * 加载第一个日程时间表的Position为0的时间表数据
	 */
	private void loadFirstTimeData() {
		// 如果日程数据不为空，则加载第一个日程的时间表数据
		if (mTimeScheduleDatas != null && mTimeScheduleDatas.size() > 0){
			// Position 0 is marked as the selected day so that later taps and validateTime read
			// the day whose slots are being loaded.
			mPrePosition = 0;
			loadWorkTime(0);
		}
	}
    
    /**
	 * 显示或者隐藏日程时间表Loading视图
	 * @param isShow 是否显示
	 */
	public void showOrHideTimeScheduleLoadingView(boolean isShow) {
		// This spinner belongs to the day grid and is separate from the slot spinner handled by
		// showOrHideLoadingView.
		if (isShow) {
			mPbTimeScheduleLoading.setVisibility(View.VISIBLE);
		} else {
			mPbTimeScheduleLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * One slot entry, filled by AutoParseJsonUtils from the reply's "list" array. timeCroodId is
	 * sent as timeID, timeCrood is the "HH:mm" text shown and parsed in validateTime, and status 0
	 * marks a bookable slot.
	 */
	class TimeModel{
		private int timeCroodId;
		private String timeCrood;
		private int status;
		public int getTimeCroodId() {
			return timeCroodId;
		}
		public void setTimeCroodId(int timeCroodId) {
			this.timeCroodId = timeCroodId;
		}
		public String getTimeCrood() {
			return timeCrood;
		}
		public void setTimeCrood(String timeCrood) {
			this.timeCrood = timeCrood;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
	}
}
