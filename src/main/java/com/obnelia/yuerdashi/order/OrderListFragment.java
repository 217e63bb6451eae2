/*
 * Shows one paged list of the user's orders, filtered by an order type taken from the fragment
 * arguments, and gives each order a row whose buttons depend on its consult type and state.
 * loadData asks the server for a page and displayData parses the reply into mDatas and hands it to
 * the adapter. The adapter's convert then dispatches types 1, 3, 4, 6, 7, 8, 9 and 12 to their own
 * consultType_ methods. Those methods set the text and visibility of four shared buttons, plus a
 * second middle button, and attach handlers from small helpers. The helpers open payment, details,
 * report, refund, questionnaire, evaluation or chat screens, or post delete requests. pageNo,
 * totalPage and isRefresh are shared between loading and the pull-to-refresh callbacks, and each
 * resume reloads the first page.
 */
package com.obnelia.yuerdashi.order;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.session.UserCaeInfoListener;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.ConsultType;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.igs.IGSReportActivity;
import com.obnelia.yuerdashi.igs.IgsQuestionAllActivity;
import com.obnelia.yuerdashi.igs.ReportDownloadActivity;
import com.obnelia.yuerdashi.model2.OrderNew;
import com.obnelia.yuerdashi.nim.activity.ChatActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.OrderUtile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OrderListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener {

    private PullToRefreshListView mListView;
    private List<OrderNew> mDatas;
    private CommonAdapter<OrderNew> adapter;
    /**
     * Zero-based index of the last page the server reported; a load-more request asks for pageNo +
     * 1 and a refresh always asks for page 0.
     */
    private int pageNo = 0;
    /**
     * Page count from the server. It starts at 1, so before any reply the load-more check in
     * loadData (0 >= 1 - 1) returns without a request.
     */
    private int totalPage = 1;
    /**
     * True while a list request started by loadData is in flight; onRefresh and onLoadMore skip
     * their gesture while it is set, and both response handlers clear it.
     */
    private boolean isRefresh = false;
    /**
     * Starts true and is cleared in onCreate; setUserVisibleHint loads data only once it is false.
     */
    private boolean isFirst = true;

    private ProgressBar mProgressbar;
    /**
     * Sent as the orderType parameter with every list request; stays null when the fragment has no
     * arguments.
     */
    private String mOrderType;
    /**
     * Read from the count argument and used only to build the analytics page name in onResume and
     * onPause.
     */
    private String mCount;
    /**
     * Shows the no-network or no-orders hint in place of the list; see showOrHideExceptionView for
     * which status picks which.
     */
    private HintViewManager mExceptionManager;

    /**
     * Public bundle keys. This class itself reads KEY_ORDER_TYPE from its arguments and writes
     * KEY_ORDER_ID and KEY_CONSULT_TYPE into bundles for other screens.
     */
    public static final String KEY_ORDER_STATUS = "orderStatus";
    public static final String KEY_ORDER_ID = "orderId";
    public static final String KEY_ORDER_TYPE = "orderType";
    public static final String KEY_CONSULT_TYPE = "ConsultType";
    public static final String KEY_DIRECTION = "direction";

    public static final int REQUEST_CODE_REFUND = 1;

    /**
     * Preferences name under which toImOneP2P stores, per order id, whether the chat-history check
     * has already been made.
     */
    public static final String IM_P2P = "ImP2P";

    /**
     * Bundle key under which openP2PActivity passes the patient case info to ChatActivity.
     */
    public static final String EXTRA_BACK_USER_CASE_INFO = "userCaseInfo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the flag here lets setUserVisibleHint load from now on, which onResume depends
        // on to reload the list each time.
        isFirst = false;
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // mView is the root that findViewById and HintViewManager work inside, so it must be
        // inflated before either runs.
        mView = inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    protected void findViewById() {
        mListView = (PullToRefreshListView) findViewById(R.id.lv_order);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        // The hint manager draws inside mView. Its retry click reloads from page 0, not the next
        // page, whatever request had failed.
        mExceptionManager = new HintViewManager(getActivity(), mView);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {

            @Override
            public void onClick() {
                loadData(false);
            }
        });
    }

    @Override
    protected void setListener() {
        // The fragment itself receives the pull-down and pull-up callbacks, which go through
        // onRefresh and onLoadMore.
        mListView.setPullAndRefreshListViewListener(this);
    }

    @Override
    protected void init() {
    	// Arguments are optional; without them mOrderType and mCount stay null.
    	Bundle bundle = getArguments();
		if(bundle != null) {
			mOrderType = bundle.getString(KEY_ORDER_TYPE);
			mCount = bundle.getString("count");
		}
        // On first creation mDatas is still null here; displayData creates the list later and
        // passes it in with setDatas.
        adapter = new CommonAdapter<OrderNew>(getActivity(), R.layout.listitem_order_new, mDatas) {

            @Override
            protected void convert(ViewHolderHelper helper, final OrderNew item, int position) {
                ((TextView) helper.getView(R.id.tv_name)).setText(item.getExpertName());
                ((TextView) helper.getView(R.id.tv_service)).setText(item.getService());
                ((TextView) helper.getView(R.id.tv_cost)).setText(item.getCost() + "");
                ((TextView) helper.getView(R.id.tv_time)).setText(item.getTime());
                ((TextView) helper.getView(R.id.tv_address)).setText(item.getAddress());
                ((TextView) helper.getView(R.id.tv_remark)).setText(item.getRemarkInfo());
                // The info rows are reset on every bind because a reused row may still carry
                // visibility set for another order; the per-type methods then hide what their type
                // does not use.
                helper.getView(R.id.ll_expert_name).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_time_ll).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_address_ll).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_remark_ll).setVisibility(View.GONE);
                
                // The four buttons every consultType_ method works on. Each listed state sets the
                // visibility of all four, so a reused row does not keep another order's buttons.
                Button leftBtn = (Button) helper.getView(R.id.btn_order_list_left);
                Button middleBtn = (Button) helper.getView(R.id.btn_order_list_middle);
                Button rightBtn = (Button) helper.getView(R.id.btn_order_list_right);
                Button enabledBtn = (Button) helper.getView(R.id.btn_order_list_enabled);
                
                // The second middle button is hidden and given the red style on every bind. Some
                // IGS states in types 6, 7 and 8 show it with app_button_style, and a reused row
                // would otherwise keep that look.
                helper.setVisibility(R.id.btn_order_list_middle_2, View.GONE);
                Button middleBtn2 = (Button) helper.getView(R.id.btn_order_list_middle_2);
                middleBtn2.setBackgroundResource(R.drawable.app_red_button_style_new);
				ColorStateList redTextColor = OrderListFragment.this.getActivity().getResources().getColorStateList(R.color.app_red_text_color_new);
				if(redTextColor != null) {
					middleBtn2.setTextColor(redTextColor);
				}
                
                // Dispatch is by consult type. Types 1, 3, 4 and 12 then switch on getOrderState,
                // while 6, 7, 8 and 9 switch on getIGSOrderState; any other type gets only the
                // defaults set above.
                switch (item.getConsultType()) {
					case 1:
						consultType_1(helper,item,leftBtn,middleBtn,rightBtn,enabledBtn);
						break;
					case 3:
						consultType_3(helper,item,leftBtn,middleBtn,rightBtn,enabledBtn);
						break;
					case 4:
						consultType_4(helper,item,leftBtn,middleBtn,rightBtn,enabledBtn);
						break;
					case 6:
						// For types 6, 7 and 8 the remark row shows only when there is remark
						// text, and their type methods leave that row alone.
						if(TextUtils.isEmpty(item.getRemarkInfo())) {
		                	helper.getView(R.id.tv_remark_ll).setVisibility(View.GONE);
		                }else {
		                	helper.getView(R.id.tv_remark_ll).setVisibility(View.VISIBLE);
		                }
						consultType_6(helper,item,leftBtn,middleBtn,rightBtn,enabledBtn);
						break;
					case 7:
						if(TextUtils.isEmpty(item.getRemarkInfo())) {
		                	helper.getView(R.id.tv_remark_ll).setVisibility(View.GONE);
		                }else {
		                	helper.getView(R.id.tv_remark_ll).setVisibility(View.VISIBLE);
		                }
						consultType_7(helper,item,leftBtn,middleBtn,rightBtn,enabledBtn);
						break;
					case 8:
						if(TextUtils.isEmpty(item.getRemarkInfo())) {
		                	helper.getView(R.id.tv_remark_ll).setVisibility(View.GONE);
		                }else {
		                	helper.getView(R.id.tv_remark_ll).setVisibility(View.VISIBLE);
		                }
						consultType_8(helper,item,leftBtn,middleBtn,rightBtn,enabledBtn);
						break;
					case 9:
						consultType_9(helper,item,leftBtn,middleBtn,rightBtn,enabledBtn);
						((TextView) helper.getView(R.id.tv_cost)).setText("免费");
						break;
					case 12:
						consultType_12(helper,item,leftBtn,middleBtn,rightBtn,enabledBtn);
						break;
					default:
						break;
				}

                // A tap on the row outside its buttons opens payment when getOrderState is 1 and
                // the details screen otherwise. Type 9 rows do nothing outside state 1, and this
                // check uses getOrderState even for types whose buttons follow getIGSOrderState.
                helper.getView(R.id.item_root_view).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	if(item.getOrderState() == 1) {
                    		openPayActivity(item);
						} else {
	                        if (item.getConsultType() != 9) {
	                            openOrderDetailsActivity(item);
	                        }
						}
                    }
                });
            }

        };
        mListView.setAdapter(adapter);
    }

    /**
	 * 设置字体颜色
	 */
	private void setFinalText(TextView viewById, int resId, String text) {
		// Formats the resource string with text, then colors from index 4 to the end, so the first
		// four characters keep the default color; a 10-character result gets characters 4 to 9
		// colored. A formatted result shorter than four characters makes setSpan throw, because
		// the span start passes its end.
		SpannableString str = new SpannableString(String.format(getString(resId),text));
		str.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.gray_303030)), 4, str.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		viewById.setText(str);
	}
    
  	/**
  	 * Lays out type 3 rows by order state. The address row is hidden for every state, and the time
  	 * row is shown for every listed state except 1.
  	 */
  	private void consultType_3(ViewHolderHelper helper,OrderNew item ,Button leftBtn, Button middleBtn, 
  			Button rightBtn, Button enabledBtn){
  		helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  		switch (item.getOrderState()) {
  		//待付款
  		case 1:
				helper.getView(R.id.tv_time_ll).setVisibility(View.GONE);
				helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			leftBtn.setText(R.string.order_status_del_order);
  			rightBtn.setText(R.string.order_status_to_pay);

  			// Left deletes after confirmation. Right carries the pay label and goes through
  			// toOrderDetails, which opens the pay screen only for consult types that
  			// openPayActivity accepts.
  			delOrder(leftBtn, item);
  			toOrderDetails(rightBtn,item);
  			break;
  			
  		// Only a right button with a fixed completion label; its click opens the details screen,
  		// and no request is sent from the list.
  		case 3:
				helper.getView(R.id.tv_time_ll).setVisibility(View.VISIBLE);
				helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			rightBtn.setText("确定完成");

  			toSeeOrderDetails(rightBtn,item);
  			break;
  			
  		//待评论
  		case 4:
				helper.getView(R.id.tv_time_ll).setVisibility(View.VISIBLE);
				helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText(R.string.order_status_del_order);
  			middleBtn.setText(R.string.order_status_history);

  			delOrder(leftBtn, item);
  			// The middle button opens the chat through toOrderHistory, which may first ask the
  			// server whether history exists before the chat screen starts.
  			toOrderHistory(middleBtn, item);
  			
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			rightBtn.setText(R.string.order_status_to_comment);

  			toUserEvaluation(rightBtn, item);
  			break;

  		//已完成，已评论
  		case 5:
				helper.getView(R.id.tv_time_ll).setVisibility(View.VISIBLE);
				helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText(R.string.order_status_del_order);
  			middleBtn.setText(R.string.order_status_history);

  			delOrder(leftBtn, item);
  			toOrderHistory(middleBtn, item);
  			
  			// A reviewed order shows enabledBtn with the commented label in place of the right
  			// button; enabledBtn gets no listener here.
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			enabledBtn.setText(R.string.order_status_commented);
  			
  			break;
  			
  		//咨询中
  		case 9:
				helper.getView(R.id.tv_time_ll).setVisibility(View.VISIBLE);
				helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			// State 9 offers only the chat, through the same toOrderHistory path as the history
  			// button in states 4 and 5.
  			rightBtn.setText(R.string.order_status_history_new);

  			toOrderHistory(rightBtn, item);
  			break;
  		//已取消,已关闭,已退款
  		case 61:
  		case 62:
  		case 63:
				helper.getView(R.id.tv_remark_ll).setVisibility(View.VISIBLE);
				helper.getView(R.id.tv_time_ll).setVisibility(View.VISIBLE);
  			
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);

  			delOrder(leftBtn, item);
  			break;

  		default:
  			break;
  		}
  	}

  	/**
  	 * Type 4 is close to type 3, but its state 2 and 9 buttons open the details screen instead of
  	 * chat, and states 4 and 5 have no history button. The address row is hidden, while the time
  	 * row stays visible from convert unless a case changes it.
  	 */
  	private void consultType_4(ViewHolderHelper helper,OrderNew item,Button leftBtn, Button middleBtn, 
  			Button rightBtn, Button enabledBtn){
  		helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  		switch (item.getOrderState()) {
  		//未付款
  		case 1:
  			
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);
  			rightBtn.setText(R.string.order_status_to_pay);

  			delOrder(leftBtn, item);
  			toOrderDetails(rightBtn,item);
  			break;
  		//咨询中
  		case 2:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			rightBtn.setText(R.string.order_status_history_new);

  			toSeeOrderDetails(rightBtn,item);
  			break;
  		case 3:
				helper.getView(R.id.tv_time_ll).setVisibility(View.VISIBLE);
				helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			rightBtn.setText("确定完成");

  			toSeeOrderDetails(rightBtn,item);
  			break;
  			
  		//待评论
  		case 4:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);

  			delOrder(leftBtn, item);
  			
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			rightBtn.setText(R.string.order_status_to_comment);

  			toUserEvaluation(rightBtn, item);
  			break;

  		//已完成，已评论
  		case 5:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);

  			delOrder(leftBtn, item);
  			
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			enabledBtn.setText(R.string.order_status_commented);
  			
  			break;
  			
  		//咨询中
  		case 9:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			rightBtn.setText(R.string.order_status_history_new);

  			toSeeOrderDetails(rightBtn,item);
  			break;
  		//已取消,已关闭,已退款
  		case 61:
  		case 62:
  		case 63:
				// Unlike type 3, the time row is not touched here, so it keeps the visible state
				// convert gave it.
				helper.getView(R.id.tv_remark_ll).setVisibility(View.VISIBLE);
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);

  			delOrder(leftBtn, item);
  			break;

  		default:
  			break;
  		}
  	}
  	
  	/**
  	 * Type 1 never hides the time or address rows, so its rows always show both, as reset in
  	 * convert.
  	 */
  	private void consultType_1(ViewHolderHelper helper,OrderNew item ,Button leftBtn, Button middleBtn, 
  			Button rightBtn, Button enabledBtn){
  		switch (item.getOrderState()) {
  		//未付款
  		case 1:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);
  			// An expired unpaid order gets the see-detail label, but the same handler as the pay
  			// label is attached, so both labels lead to openPayActivity.
  			if(item.isPastTime()){
  				rightBtn.setText(R.string.order_status_see_detail);
  			}else {
  				rightBtn.setText(R.string.order_status_to_pay);
  			}

  			delOrder(leftBtn, item);
  			toOrderDetails(rightBtn,item);
  			break;
  		//咨询中
  		case 2:
  			
  			// The only type 1 state with all three action buttons: delete, a refund request that a
  			// pending expert change blocks with a prompt, and details.
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.VISIBLE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);
  			middleBtn.setText(R.string.order_status_apply_refund);
  			rightBtn.setText(R.string.order_status_see_detail_new);

  			delOrder(leftBtn, item);
  			refundOrder(middleBtn,item);
  			toSeeOrderDetails(rightBtn,item);
  			
  			break;
  		case 3:
				helper.getView(R.id.tv_time_ll).setVisibility(View.VISIBLE);
				helper.getView(R.id.tv_address_ll).setVisibility(View.VISIBLE);
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			rightBtn.setText("确定完成");

  			toSeeOrderDetails(rightBtn,item);
  			break;
  			
  		//待评论
  		case 4:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);

  			delOrder(leftBtn, item);
  			
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			rightBtn.setText(R.string.order_status_to_comment);

  			toUserEvaluation(rightBtn, item);
  			break;

  		//已完成，已评论
  		case 5:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);

  			delOrder(leftBtn, item);
  			
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			enabledBtn.setText(R.string.order_status_commented);
  			
  			break;
  			
  		//咨询中
  		case 9:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			// State 9 shows a consulting label and opens the details screen, not the chat as type
  			// 3 does.
  			rightBtn.setText(R.string.order_list_consulting);

  			toSeeOrderDetails(rightBtn,item);
  			break;
  		//已取消,已关闭,已退款
  		case 61:
  		case 62:
  		case 63:
				helper.getView(R.id.tv_remark_ll).setVisibility(View.VISIBLE);
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);

  			delOrder(leftBtn, item);
  			break;

  		default:
  			break;
  		}
  	}
  	
  	/**
  	 * Type 6 uses IGS states 1 to 9. The time row is always hidden, and the address row is hidden
  	 * only when the address is empty; otherwise it stays visible from convert.
  	 */
  	private void consultType_6(ViewHolderHelper helper,OrderNew item ,Button leftBtn, Button middleBtn, 
  			Button rightBtn, Button enabledBtn){
  		helper.getView(R.id.tv_time_ll).setVisibility(View.GONE);
		if(TextUtils.isEmpty(item.getAddress())) {
			helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
		}
  		switch (item.getIGSOrderState()) {
  		case 1:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);
  			rightBtn.setText(R.string.order_status_to_pay);

  			delOrder(leftBtn, item);
  			toOrderDetails(rightBtn,item);
  			break;
  		// This state also shows the second middle button, giving three expert or data actions.
  		// Because that button is restyled at the end of this case, convert has to reset its style
  		// on the next bind.
  		case 2:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.VISIBLE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			Button middleBtn_2 = (Button) helper.getView(R.id.btn_order_list_middle_2);
  			middleBtn_2.setVisibility(View.VISIBLE);
  			
  			middleBtn.setText("更换专家");
  			middleBtn_2.setText("预约专家");
  			rightBtn.setText("填写资料");
  			
  			editExperts(middleBtn,item);
  			subscribeExperts(middleBtn_2,item);
  			openIgsQuestionStart(rightBtn,item);
  			
  			middleBtn_2.setBackgroundResource(R.drawable.app_button_style);
  			ColorStateList textColor = getActivity().getResources().getColorStateList(R.color.app_text_color);
  			if(textColor != null) {
  				middleBtn_2.setTextColor(textColor);
  			}
  			break;
  		// Three buttons are visible: leftBtn and rightBtn get the change-expert and book-expert
  		// handlers, and enabledBtn shows a waiting label with no listener.
  		case 3:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("更换专家");
  			rightBtn.setText("预约专家");
  			enabledBtn.setText("等待报告");
  			
  			editExperts(leftBtn,item);
  			subscribeExperts(rightBtn,item);
  			break;
  		// The busiest layout: change expert, view report, book expert on the second middle button,
  		// and a completion button that goes through finishConsult.
  		case 4:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.VISIBLE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			Button middleBtn_3 = (Button) helper.getView(R.id.btn_order_list_middle_2);
  			middleBtn_3.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("更换专家");
  			middleBtn.setText("查看报告");
  			middleBtn_3.setText("预约专家");
  			rightBtn.setText("确认完成");
  			
  			editExperts(leftBtn,item);
  			showReport(middleBtn, item);
  			subscribeExperts(middleBtn_3, item);
  			finishConsult(rightBtn,item);
  			
  			middleBtn_3.setBackgroundResource(R.drawable.app_button_style);
  			ColorStateList textColor3 = getActivity().getResources().getColorStateList(R.color.app_text_color);
  			if(textColor3 != null) {
  				middleBtn_3.setTextColor(textColor3);
  			}
  			break;
  		// Only the report is reachable; enabledBtn shows a label for waiting on the expert.
  		case 5:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("查看报告");
  			enabledBtn.setText("待专家确认");
  			showReport(leftBtn, item);
  			break;
  		// Same as state 4 without the booking button, so the second middle button stays hidden as
  		// convert set it.
  		case 6:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.VISIBLE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText("更换专家");
  			middleBtn.setText("查看报告");
  			rightBtn.setText("确认完成");

  			editExperts(leftBtn,item);
  			showReport(middleBtn, item);
  			finishConsult(rightBtn,item);
  			break;
  		// After completion the right button leads to the user evaluation screen, and the report
  		// stays reachable on the left.
  		case 7:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText("查看报告");
  			rightBtn.setText("去评价");
  			
  			showReport(leftBtn,item);
  			toUserEvaluation(rightBtn, item);
  			break;
  		case 8:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("查看报告");
  			enabledBtn.setText("已评价");
  			showReport(leftBtn,item);
  			break;
  		case 9:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText("删除订单");
  			delOrder(leftBtn,item);
  			break;

  		}
  	}
  	
  	/**
  	 * Type 7 hides both the time and address rows. Compared with type 6, state 4 offers consulting
  	 * through igsToConsult instead of booking, and state 3 offers only the change-expert button
  	 * beside the waiting label.
  	 */
  	private void consultType_7(ViewHolderHelper helper,OrderNew item ,Button leftBtn, Button middleBtn, 
  			Button rightBtn, Button enabledBtn){
  		helper.getView(R.id.tv_time_ll).setVisibility(View.GONE);
  		helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  		switch (item.getIGSOrderState()) {
  		case 1:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);
  			rightBtn.setText(R.string.order_status_to_pay);

  			delOrder(leftBtn, item);
  			toOrderDetails(rightBtn,item);
  			break;
  		// rightBtn is labelled twice and the later setText wins, so it reads as fill-in-info and
  		// opens the questionnaire.
  		case 2:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.VISIBLE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			middleBtn.setText("更换专家");
  			rightBtn.setText("预约专家");
  			rightBtn.setText("填写资料");
  			
  			editExperts(middleBtn,item);
  			openIgsQuestionStart(rightBtn,item);
  			break;
  		case 3:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("更换专家");
  			enabledBtn.setText("等待报告");
  			
  			editExperts(leftBtn,item);
  			break;
  		// The second middle button is shown and restyled and leads to consulting through
  		// igsToConsult, which opens the details screen unless an expert change is pending.
  		case 4:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.VISIBLE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			Button middleBtn_2 = (Button) helper.getView(R.id.btn_order_list_middle_2);
  			middleBtn_2.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("更换专家");
  			middleBtn.setText("查看报告");
  			middleBtn_2.setText("去咨询");
  			rightBtn.setText("确认完成");
  			
  			middleBtn_2.setBackgroundResource(R.drawable.app_button_style);
  			ColorStateList textColor = getActivity().getResources().getColorStateList(R.color.app_text_color);
  			if(textColor != null) {
  				middleBtn_2.setTextColor(textColor);
  			}
  			
  			editExperts(leftBtn,item);
  			showReport(middleBtn, item);
  			igsToConsult(middleBtn_2, item);
  			finishConsult(rightBtn,item);
  			break;
  		case 5:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("查看报告");
  			enabledBtn.setText("待专家确认");
  			showReport(leftBtn, item);
  			break;
  		case 6:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.VISIBLE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText("更换专家");
  			middleBtn.setText("查看报告");
  			rightBtn.setText("确认完成");

  			editExperts(leftBtn,item);
  			showReport(middleBtn, item);
  			finishConsult(rightBtn,item);
  			break;
  		case 7:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText("查看报告");
  			rightBtn.setText("去评价");
  			
  			showReport(leftBtn,item);
  			toUserEvaluation(rightBtn, item);
  			break;
  		case 8:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("查看报告");
  			enabledBtn.setText("已评价");
  			showReport(leftBtn,item);
  			break;
  		case 9:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText("删除订单");
  			delOrder(leftBtn,item);
  			break;

  		}
  	}
  	
  	/**
  	 * Gives the same layout and handlers as consultType_7 for each IGS state. Any difference
  	 * between the two types comes only from helpers that check the consult type, such as
  	 * showReport and openOrderDetailsActivity.
  	 */
  	private void consultType_8(ViewHolderHelper helper,OrderNew item ,Button leftBtn, Button middleBtn, 
  			Button rightBtn, Button enabledBtn){
  		helper.getView(R.id.tv_time_ll).setVisibility(View.GONE);
  		helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  		switch (item.getIGSOrderState()) {
  		case 1:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);
  			rightBtn.setText(R.string.order_status_to_pay);

  			delOrder(leftBtn, item);
  			toOrderDetails(rightBtn,item);
  			break;
  		case 2:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.VISIBLE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			middleBtn.setText("更换专家");
  			rightBtn.setText("填写资料");
  			
  			editExperts(middleBtn,item);
  			openIgsQuestionStart(rightBtn,item);
  			break;
  		case 3:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("更换专家");
  			enabledBtn.setText("等待报告");
  			
  			editExperts(leftBtn,item);
  			break;
  		case 4:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.VISIBLE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			Button middleBtn_2 = (Button) helper.getView(R.id.btn_order_list_middle_2);
  			middleBtn_2.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("更换专家");
  			middleBtn.setText("查看报告");
  			middleBtn_2.setText("去咨询");
  			rightBtn.setText("确认完成");
  			
  			middleBtn_2.setBackgroundResource(R.drawable.app_button_style);
  			ColorStateList textColor = getActivity().getResources().getColorStateList(R.color.app_text_color);
  			if(textColor != null) {
  				middleBtn_2.setTextColor(textColor);
  			}
  			
  			editExperts(leftBtn,item);
  			showReport(middleBtn, item);
  			igsToConsult(middleBtn_2, item);
  			finishConsult(rightBtn,item);
  			break;
  		case 5:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("查看报告");
  			enabledBtn.setText("待专家确认");
  			showReport(leftBtn, item);
  			break;
  		case 6:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.VISIBLE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText("更换专家");
  			middleBtn.setText("查看报告");
  			rightBtn.setText("确认完成");

  			editExperts(leftBtn,item);
  			showReport(middleBtn, item);
  			finishConsult(rightBtn,item);
  			break;
  		case 7:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText("查看报告");
  			rightBtn.setText("去评价");
  			
  			showReport(leftBtn,item);
  			toUserEvaluation(rightBtn, item);
  			break;
  		case 8:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			
  			leftBtn.setText("查看报告");
  			enabledBtn.setText("已评价");
  			showReport(leftBtn,item);
  			break;
  		case 9:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText("删除订单");
  			delOrder(leftBtn,item);
  			break;

  		}
  	}
  	
  	/**
  	 * Type 12 hides all four info rows, and only states 61 to 63 bring the remark row back.
  	 */
  	private void consultType_12(ViewHolderHelper helper,OrderNew item,Button leftBtn, Button middleBtn,
  			Button rightBtn, Button enabledBtn){
  		helper.getView(R.id.ll_expert_name).setVisibility(View.GONE);
  		helper.getView(R.id.tv_time_ll).setVisibility(View.GONE);
  		helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  		helper.getView(R.id.tv_remark_ll).setVisibility(View.GONE);
  		
  		// default is written first but still applies only to states not listed below; those rows
  		// hide all four buttons.
  		switch (item.getOrderState()) {
  		default:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			break;
  		//待付款
  		case 1:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);
  			rightBtn.setText(R.string.order_status_to_pay);

  			delOrder(leftBtn, item);
  			toOrderDetails(rightBtn,item);
  			break;
  		// State 4 offers only delete.
  		case 4:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);

  			delOrder(leftBtn, item);
  			break;
  		//已取消,已关闭,已退款
  		case 61:
  		case 62:
  		case 63:
				helper.getView(R.id.tv_remark_ll).setVisibility(View.VISIBLE);
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText(R.string.order_status_del_order);

  			delOrder(leftBtn, item);
  			break;
  		}
  	}
  	
  	/**
  	 * Type 9 is free. Only IGS states 2, 3, 8 and 9 show buttons; any other state hides them
  	 * all.
  	 */
  	private void consultType_9(ViewHolderHelper helper,OrderNew item,Button leftBtn, Button middleBtn, 
  			Button rightBtn, Button enabledBtn){
  		
  		// All four info rows start hidden; only IGS state 9 turns the remark row back on.
  		helper.getView(R.id.ll_expert_name).setVisibility(View.GONE);
  		helper.getView(R.id.tv_time_ll).setVisibility(View.GONE);
  		helper.getView(R.id.tv_address_ll).setVisibility(View.GONE);
  		helper.getView(R.id.tv_remark_ll).setVisibility(View.GONE);
  		
  		switch (item.getIGSOrderState()) {
  		case 2:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText("删除订单");
  			rightBtn.setText("填写资料");
  			
  			delOrder(leftBtn, item);
  			openIgsQuestionStart(rightBtn,item);
  			break;
  		case 3:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.VISIBLE);
  			enabledBtn.setText("等待报告");
  			break;
  		case 8:
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			leftBtn.setText("查看报告");
  			showReport(leftBtn,item);
  			break;
  		case 9:
				helper.getView(R.id.tv_remark_ll).setVisibility(View.VISIBLE);
  			leftBtn.setVisibility(View.VISIBLE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			
  			leftBtn.setText("删除订单");
  			delOrder(leftBtn, item);
  			break;
  		default:
  			leftBtn.setVisibility(View.GONE);
  			middleBtn.setVisibility(View.GONE);
  			rightBtn.setVisibility(View.GONE);
  			enabledBtn.setVisibility(View.GONE);
  			break;
  		}
  	}
  	
  	

    // 0: no network, 1: no orders, otherwise show the list
    private void showOrHideExceptionView(int statu) {
        // The progress bar is hidden for every status, so each caller of this method also ends the
        // loading indicator.
        mProgressbar.setVisibility(View.GONE);
        if (statu == 0) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        }else if (statu == 1) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoOrder();
		}else{
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A refresh asks for page 0, and a load-more asks for pageNo + 1 but returns early once the
     * last page is loaded. For example, pageNo 1 with totalPage 3 requests page 2, while pageNo 2
     * with totalPage 3 sends nothing.
     */
    public void loadData(final boolean isLoadMore) {
        int currentPage = 0;
        if (isLoadMore) {
            if (pageNo >= totalPage - 1) {
                return;
            }
            currentPage = pageNo + 1;
        } else {
            // Re-enables pull-up before the request, so a previous end-of-list state is cleared.
            mListView.setPullLoadEnable(true);

        }

        // Set before the request so that pull gestures are ignored until a handler clears it.
        // loadData itself does not check the flag, so direct calls, as from the retry hint or
        // setUserVisibleHint, can overlap.
        isRefresh = true;
        RequestParams params = new RequestParams();
        params.put("orderType", mOrderType);
        // The page index is passed separately from params; the order type filter is the only other
        // parameter sent.
        RequestBiz.getPagingData(UserInterface.ALL_ORDER, currentPage, params, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Both pull indicators are stopped whichever gesture started the request.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                isRefresh = false;
                // A null body is treated as an empty result and shows the no-orders hint.
                if (content != null) {
                    displayData(isLoadMore, content);
                } else {
                    showOrHideExceptionView(1);
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                isRefresh = false;
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                // Any failure, including one on load-more, hides the list behind the no-network
                // hint.
                showOrHideExceptionView(0);

            }
        });

    }

    /**
     * BaseStatu wraps the reply; status 1 means success, and its data object carries list, page
     * and totalPage.
     */
    private void displayData(boolean isLoadMore, final String content) {
        if (mDatas == null) {
            mDatas = new ArrayList<OrderNew>();
        }
        BaseStatu parseJson = BaseStatu.parseJson(content);
        if (parseJson.getStatus() == 1) {
            try {
                // If list is missing, optJSONArray returns null and toString throws; the catch
                // below prints the exception and no view is changed.
                String list = parseJson.getData().optJSONArray("list").toString();
                List<OrderNew> tempDatas = AutoParseJsonUtils.parseJson2List(list, OrderNew.class);

                // The server's page and totalPage replace the local values. Page 2 of totalPage 3
                // meets 2 >= 2, so pull-up is switched off until the next refresh switches it back
                // on in loadData.
                pageNo = parseJson.getData().optInt("page");
                totalPage = parseJson.getData().optInt("totalPage");
                if (pageNo >= (totalPage - 1)) {
                    mListView.setPullLoadEnable(false);
                }
                // A refresh clears the old rows before adding and a load-more appends. An empty or
                // null page shows the no-orders hint in either case.
                if (tempDatas != null && tempDatas.size() >= 1) {
                    if (!isLoadMore) {
                        mDatas.clear();
                    }
                    mDatas.addAll(tempDatas);
                    // The same mDatas list is handed to the adapter after each change, so the rows
                    // always reflect the whole accumulated list.
                    adapter.setDatas(mDatas);
                    showOrHideExceptionView(2);
                } else {
					showOrHideExceptionView(1);
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A non-success status only hides the progress bar; the list and hints stay as they
            // were.
            mProgressbar.setVisibility(View.GONE);
            // When tokenError returns true the message toast is skipped; any other failure status
            // shows the server's message.
            boolean tokenError = EnvUtil.tokenError(getActivity(), parseJson.getStatus(), parseJson.getMessage());
            if (!tokenError) {
                ToastUtils.show(getActivity(), parseJson.getMessage(), Toast.LENGTH_SHORT);
            }

        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is already running, so repeated pulls do not start parallel
        // requests.
        if (!isRefresh) {
            loadData(false);
        }
    }

    @Override
    public void onLoadMore() {
        // The same guard applies to pull-up; the page bound is checked again inside loadData.
        if (!isRefresh) {
            loadData(true);
        }
    }

    private void changeData() {
        adapter.notifyDataSetChanged();
    }

    // 去用户评价
    private void toUserEvaluation(Button button, final OrderNew item) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The order id goes in as a string here, while most other screens in this class
                // receive it as an int under the same orderId key.
                bundle.putString(KEY_ORDER_ID, item.getOrderId() + "");
                IntentUtils.startActivityForResult(mActivity, UserEvaluationActivity.class, bundle, 0);
            }
        });
    }
    
    //退款
    private void refundOrder(Button button, final OrderNew item){
    	button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While an expert change is pending, the refund is blocked with the prompt dialog.
				// Otherwise RefundActivity opens in order-refund mode; editExperts opens the same
				// activity in IGS mode.
				if(item.isReplaceExpert()) {
					showNiftyDialog();
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("orderId", item.getOrderId());
					bundle.putInt("isOpenType", RefundActivity.REFUND_TYPE_ORDER);
	                IntentUtils.startActivityForResult(mActivity, RefundActivity.class, bundle, 0);
				}
			}
		});
    }

    // 查看详情信息
    private void toSeeOrderDetails(Button button, final OrderNew item) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openOrderDetailsActivity(item);
            }
        });
    }

	private void openOrderDetailsActivity(final OrderNew item) {
		// Picks the details screen by consult type: 12 opens the VIP screen, types below 6 the
		// standard one, and 6 or above the IGS one. For example, type 4 opens OrderDetailsActivity
		// and type 7 opens OrderDetailsIgsActivity.
		if (item.getConsultType() == 12) {
			Bundle bundle = new Bundle();
			bundle.putInt("orderId", item.getOrderId());
			IntentUtils.startActivity(mActivity, OrderDetailsVipActivity.class, bundle);
		} else {
			if (item.getConsultType() < 6) {
				OrderDetailsActivity.start(mActivity, item.getOrderId(), item.getConsultType());
			} else {
				OrderDetailsIgsActivity.start(mActivity, item.getOrderId(), item.getConsultType());
			}
		}
	}

    // 去支付
    private void toOrderDetails(Button button, final OrderNew item) {

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPayActivity(item);
            }
        });
    }

	private void openPayActivity(final OrderNew item) {
		Bundle bundle = new Bundle();
		// The consult type and the order id as a string go to the pay screen under the public key
		// constants.
		bundle.putInt(KEY_CONSULT_TYPE, item.getConsultType());
		bundle.putString(KEY_ORDER_ID, item.getOrderId() + "");
		// Only consult types that OrderUtile does not class as IGS, and not type 12, open the pay
		// screen; for the rest a pay tap or row tap does nothing.
		if (!OrderUtile.isIGSOrder(item.getConsultType())) {
			if(12 != item.getConsultType()) {
				IntentUtils.startActivity(mActivity, OrderPayActivity.class, bundle);
			}
		}
	}

    // 查看历史信息
    private void toOrderHistory(Button button, final OrderNew item) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
             // Each tap goes through toImOneP2P, so whether the chat gets case info depends on the
             // cached flag for this order.
             toImOneP2P(item);   
            }
        });
    }

    private void delOrder(Button delBtn, final OrderNew item) {
        delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is read when the delete button is clicked and captured for the request
                // built after confirmation.
                final int orderId = item.getOrderId();
                // The left dialog button carries the confirm label and runs the delete; the right
                // one only dismisses.
                NiftyDialogUtil.showConfirmNiftyDialog(mActivity, getString(R.string.order_status_del_order_message),
                        getString(R.string.sure), getString(R.string.cancle), new NiftyDialogUtil.OnConfirmDismissListener() {

                    @Override
                    public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                        dialog.dismiss();
                        // The progress bar stays visible during the request and is hidden by
                        // showOrHideExceptionView in both handlers.
                        mProgressbar.setVisibility(View.VISIBLE);
                        com.android.framework.http.client.RequestParams params = new com.android.framework.http.client.RequestParams();
                        params.put("orderId", "" + orderId);
                        AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_ORDER, params, null,
                        new com.android.framework.http.client.StringHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                super.onSuccess(statusCode, content);
                                // Shows the list and hides the progress bar before the status is
                                // checked, so a failed delete still leaves the list visible.
                                showOrHideExceptionView(2);
                                BaseStatu parseJson = BaseStatu.parseJson(content);
                                if (parseJson.getStatus() == 1) {
                                    // A successful delete reloads from page 0 so the removed order
                                    // drops out, then toasts the server's message through the
                                    // application context.
                                    loadData(false);
                                    ToastUtils.show(ThreeUOLApplication.context, parseJson.getMessage(), Toast.LENGTH_SHORT);
                                } else {

                                    boolean tokenError = EnvUtil.tokenError(getActivity(), parseJson.getStatus(), parseJson.getMessage());
                                    if (!tokenError) {
                                        ToastUtils.show(ThreeUOLApplication.context, parseJson.getMessage(), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                            @Override
                            public void onFailure(
                                    Throwable error, String content) {
                                super.onFailure(error, content);
                                // A network failure hides the list behind the no-network hint,
                                // whose retry reloads page 0.
                                showOrHideExceptionView(0);
                            }
                        });

                    }

                    @Override
                    public void onRightBtnClick(NiftyDialogBuilder dialog) {
                        dialog.dismiss();

                    }
                });

            }
        });
    }
    
    //查看报告
	private void showReport(Button btn,final OrderNew item) {
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("orderId", item.getOrderId());
				bundle.putInt("detectionIGSType",item.getDetectionIGSType());
				// The free IGS consult type opens the on-screen report and every other type opens
				// the download screen; both get orderId and detectionIGSType as ints.
				if(item.getConsultType() == ConsultType.IGS_FREE_CONSULT.getType()){
					IntentUtils.startActivity(mActivity, IGSReportActivity.class, bundle);
				}else {
					IntentUtils.startActivity(mActivity, ReportDownloadActivity.class, bundle);
				}
			}
		});
	}
    
    //IGS更换专家
  	private void editExperts(Button btn,final OrderNew item) {
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A pending expert change blocks a second request with the prompt; otherwise
				// RefundActivity opens with REFUND_TYPE_IGS, the mode that separates it from
				// refundOrder.
				if(item.isReplaceExpert()) {
					showNiftyDialog();
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("orderId", item.getOrderId());
					bundle.putInt("isOpenType", RefundActivity.REFUND_TYPE_IGS);
	                IntentUtils.startActivityForResult(mActivity, RefundActivity.class, bundle, 0);
				}
			}
		});
	}
  	
  	//预约专家
  	private void subscribeExperts(Button btn,final OrderNew item) {
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Booking an expert only opens the details screen for this order; finishConsult
				// and igsToConsult follow the same pending-change check and target.
				if(item.isReplaceExpert()) {
					showNiftyDialog();
				} else {
					openOrderDetailsActivity(item);
				}
			}
		});
	}
  	
  	//打开填写资料页面
  	private void openIgsQuestionStart(Button btn,final OrderNew item) {
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The questionnaire gets the order id under IGSOrderId rather than orderId, plus
                // the IGS type and level; openQuestionType is always 0 from this list.
                bundle.putInt("detectionIGSType", item.getDetectionIGSType());
                bundle.putInt("IGSOrderId", item.getOrderId());
                bundle.putInt("level", item.getLevel());
                bundle.putInt("openQuestionType",0);
                IntentUtils.startActivity(mActivity, IgsQuestionAllActivity.class, bundle);
			}
		});
	}
  	
  	//显示弹框
    private void showNiftyDialog(){
    	// Prompt with no title and one button that only dismisses; every expert-dependent handler
    	// shows it when isReplaceExpert is true.
    	NiftyDialogUtil.showPromptNiftyDialog(getActivity(), null, "工作人员正在处理更换专家,请稍候...", getString(R.string.button_ok), new NiftyDialogUtil.OnPromptDismissListener() {
    		
    		@Override
    		public void onDismiss(NiftyDialogBuilder dialog) {
    			dialog.dismiss();
    		}
    	});
    }

	private void finishConsult(Button btn,final OrderNew item) {
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The completion click opens the details screen unless an expert change is
				// pending; no request is sent from here.
				if(item.isReplaceExpert()) {
					showNiftyDialog();
				} else {
					openOrderDetailsActivity(item);
				}
			}
		});
	}

	private void finishConsultOrder(Button btn,final OrderNew item) {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Asks for confirmation through AppDialogBuilder; the listener passed last runs
                // the request, and the null argument leaves the other choice without a handler
                // here.
                AppDialogBuilder.showConfirmDialog(getActivity(), "提示", "确定要结束您的咨询订单吗?", "取消", "确定", null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressbar.setVisibility(View.VISIBLE);
                        com.android.framework.http.client.RequestParams params = new com.android.framework.http.client.RequestParams();
                        params.put("orderId", item.getOrderId() );
                        // Posts the int order id to COMFIRM_ORDER and reloads page 0 on status 1.
                        // Other statuses go through the token check and a toast, and a null body
                        // or network failure only toasts.
                        AsyncDownloadUtils.getJsonByPost(UserInterface.COMFIRM_ORDER, params, null, new com.android.framework.http.client.StringHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                super.onSuccess(statusCode, content);
                                mProgressbar.setVisibility(View.GONE);
                                if (content != null) {
                                    final BaseStatu parseJson = BaseStatu.parseJson(content);
                                    if (parseJson.getStatus() == 1) {
                                        loadData(false);
                                    } else {
                                        boolean tokenError = EnvUtil.tokenError(getActivity(), parseJson.getStatus(), parseJson.getMessage());
                                        if (!tokenError) {
                                            ToastUtils.show(getActivity(), parseJson.getMessage(), Toast.LENGTH_SHORT);
                                        }
                                    }
                                }else {
                                    ToastUtils.show(getActivity(), getString(R.string.no_data), Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                mProgressbar.setVisibility(View.GONE);
                                ToastUtils.show(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT);
                            }
                        });

                    }
                });

			}
		});
	}

    //IGS查看报告后发起在线咨询
	private void igsToConsult(Button btn,final OrderNew item) {
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item.isReplaceExpert()) {
					showNiftyDialog();
				} else {
					openOrderDetailsActivity(item);
				}
			}
		});
	}

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page name is a fixed prefix plus mCount, and onPause ends the same name,
        // so each start is paired with an end.
        MobclickAgent.onPageStart("订单列表-" + mCount);
        // Calling the visibility hook here means every resume shows the progress bar and reloads
        // page 0, which also resets pull-up.
        setUserVisibleHint(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订单列表-" + mCount);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only when becoming visible and after onCreate; a false hint does nothing.
        if (isVisibleToUser && !isFirst) {
            mProgressbar.setVisibility(View.VISIBLE);
            loadData(false);
        }
    }

	// The first visit asks the server whether chat history exists; later visits use the cached flag
	private void toImOneP2P(final OrderNew item) {
		// -1 is the default returned when no entry exists for this order id, meaning the server
		// has not been asked yet.
		int isIm = PreferencesUtils.getPreference(getActivity(), IM_P2P, item.getOrderId() + "", -1);
		if (isIm == -1) {
			mProgressbar.setVisibility(View.VISIBLE);
			RequestParams params = new RequestParams();
			params.put("orderId", item.getOrderId());
			// The flag is stored as 1 before the request is sent, so later taps skip the server
			// and open the chat without case info, whatever this request returns.
			PreferencesUtils.setPreferences(getActivity(), IM_P2P, item.getOrderId() + "", 1);
			AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_GET_ORDER_VISIT_RECORD, params, null, new StringHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, final String content) {
					// Hides the progress bar and any hint before the response is read.
					showOrHideExceptionView(2);
					final BaseStatu baseStatu = BaseStatu.parseJson(content);
					if (1 == baseStatu.getStatus()) {
						try {
							int im_count = baseStatu.getData().getInt("im_count");
							// No earlier messages (im_count 0) attach the case info, and any other
							// count leaves it out; a missing im_count throws and is handled like
							// 0.
							if (im_count == 0) {
								openP2PActivity(item, 1);
							} else {
								openP2PActivity(item, 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							openP2PActivity(item, 1);
						}
					} else {
						// On a token error no chat opens; any other error status opens it with
						// case info.
						boolean isTokenErr = EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage());
						if (!isTokenErr) {
							openP2PActivity(item, 1);
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// A failed request still opens the chat with case info and then hides the list
					// behind the no-network hint.
					openP2PActivity(item, 1);
					showOrHideExceptionView(0);
				}
			});

		} else if (isIm == 1) {
			openP2PActivity(item, 0);
		} else {
			// Any stored value other than -1 and 1 also opens the chat with case info.
			openP2PActivity(item, 1);
		}
	}

	// isIm == 1 attaches the patient's case info to the chat
	private void openP2PActivity(final OrderNew item, int isIm) {
		Bundle bundle = new Bundle();
		// The chat receives the order state and id, the IM account from getImId as chatUser, and
		// the expert name as chatUserName.
		bundle.putInt("orderStatus", item.getOrderState());
		bundle.putInt("orderId", item.getOrderId());
		bundle.putString("chatUser", item.getImId());
		bundle.putString("chatUserName", item.getExpertName());
		if (isIm == 1) {
			// Case info is built from the visiting person, illness age and illness and passed as a
			// Serializable extra; with isIm 0 the extra is left out.
			UserCaeInfoListener caseInfo = new UserCaeInfoListener();
			caseInfo.setName(item.getVisitingperson());
			caseInfo.setAge(item.getIllnessAge());
			caseInfo.setCaseInfo(item.getIllness());
			bundle.putSerializable(EXTRA_BACK_USER_CASE_INFO, caseInfo);
		}
		IntentUtils.startActivity(mActivity, ChatActivity.class, bundle);
	}
}
