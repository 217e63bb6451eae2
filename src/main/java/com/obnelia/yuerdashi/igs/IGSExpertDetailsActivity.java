/*
 * Shows one expert's detail page and lets the user order that expert's service or browse the
 * expert's service packages. The expert id and the optional type, level and consultType values
 * come from intent extras. loadData posts them, plus the device location when one is known, to the
 * expert-details endpoint, and displayData fills the header, intro, addresses and comments from
 * the reply. displayData stores status and mExpertModel, and showOrHideExceptionView reads them to
 * choose between the content and the no-network hint. The title bar fades from transparent to
 * opaque as the scroll view moves past the header, and the buy button either submits an order and
 * opens payment or opens the service list.
 */
package com.obnelia.yuerdashi.igs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.OrderByNoPay;
import com.obnelia.yuerdashi.model2.Address;
import com.obnelia.yuerdashi.model2.Comment;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.payment.IGSPayActivity;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.ui.ExpandTextView;
import com.obnelia.yuerdashi.ui.ExtendScrollView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.TextFormatUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.List;

/**
 * 描述：专家详情页
 */
public class IGSExpertDetailsActivity extends BaseAppCompatActivity implements
        View.OnClickListener{

    /**
     * Title bar whose background alpha, title colour and back icon are driven by the scroll offset
     * in setListener.
     */
    private RelativeLayout mRlTitleBar;
    private ImageButton mImgBtnBack; //返回
    private TextView mTvTitle; //标题
    private ExtendScrollView mScrollView;
    private RelativeLayout mRlHeader; //头部
    private ImageView mIvPhoto; //大头照
    private TextView mTvUsername; //姓名
    private TextView mTvPosition; //职称
    private LinearLayout mLlContent; //专家详情页显示部分
    private TextView mTvConsultedNum; //咨询人数
    private ExpandTextView mTvExpertIntro; //专家简介
    private LinearLayout mLlIntroMore; //查看更多
    private ImageView mIvIntroMore;
    private LinearLayout mLlAddressContainer; //服务地址容器
    private FrameLayout mFlHint;
    private TextView mTvNoAddress; //暂无地址
    private LinearLayout mLlComment; //评论区
    private TextView mTvAllEvaluation; //查看全部评价
    private ExpandListView mLvComment; //评论列表
    private Button mBtnBuy; //购买

    /**
     * Defaults to 0 when the launching intent has no "id" extra, and is sent as expertId in both
     * requests.
     */
    private int mExpertId;
    /**
     * This field, mLevel and mConsultType are -1 when their extra is missing; only when all three
     * differ from -1 does the buy button submit an order directly.
     */
    private int mType;
    private int mLevel;
    private int mConsultType;
    /**
     * Status code of the last expert-details reply, where 1 means success; it is read by
     * showOrHideExceptionView after displayData sets it.
     */
    private int status;
    /**
     * Set only when a details reply has status 1; a non-null value is the second condition for
     * showing the content.
     */
    private Expert mExpertModel;
    private List<Comment> mCommentDatas;
    private CommonAdapter<Comment> mCommentAdapter;
    private HintViewManager mExceptionManager;
    private ProgressBar mProgressBar;

    /**
     * Created on first use in showProgressDialog and reused for later submits.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_igs_expert_details);
    }

    @Override
    protected void findViewById() {
        mRlTitleBar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mScrollView = (ExtendScrollView) findViewById(R.id.scrollview);
        mRlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mTvPosition = (TextView) findViewById(R.id.tv_position);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mTvConsultedNum = (TextView) findViewById(R.id.tv_consulted_num);
        mTvExpertIntro = (ExpandTextView) findViewById(R.id.tv_expert_intro);
        mLlIntroMore = (LinearLayout) findViewById(R.id.ll_intro_more);
        mIvIntroMore = (ImageView) findViewById(R.id.iv_intro_more);
        mLlAddressContainer = (LinearLayout) findViewById(R.id.ll_address_container);
        mFlHint = (FrameLayout) findViewById(R.id.fl_hint);
        mTvNoAddress = (TextView) findViewById(R.id.tv_no_address);
        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mTvAllEvaluation = (TextView) findViewById(R.id.tv_all_evaluation);
        mLvComment = (ExpandListView) findViewById(R.id.lv_comment);
        mBtnBuy = (Button) findViewById(R.id.btn_buy);

        // Its retry click, wired in setListener, reloads the details through refreshData.
        mExceptionManager = new HintViewManager(this, null);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        // t is the vertical scroll offset; the title bar is fully transparent at the top, fades in
        // across the header height and is fully opaque past it.
        mScrollView.setOnScrollChangeListener(new ExtendScrollView.OnScrollChangeListener(){

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (t <= 0) {
                    setTransparentTitleBar();
                } else if (t <= mRlHeader.getHeight()) {
                    // 修改alpha值(即透明度)，实现动画效果
                    float alpha = (float) t / mRlHeader.getHeight();
                    setStatusBarColor(Color.argb((int) (alpha * 255), 204, 204, 204));
                    // mutate() gives this view its own drawable state, so changing the alpha does
                    // not change other users of the same background drawable.
                    mRlTitleBar.getBackground().mutate().setAlpha((int) (alpha * 255));
                    mTvTitle.setTextColor(Color.argb((int) (alpha * 255), 51, 51, 51));
                    // 按钮颜色
                    if (t <= mRlHeader.getHeight() / 3) {
                        setWhiteIcon();
                    }else {
                        setBlackIcon();
                    }
                } else {
                    setWhiteTitleBar();
                }
            }

        });
        // Status -1 shows the down arrow, 1 shows the up arrow, and 0 hides the toggle row
        // entirely.
        mTvExpertIntro.setOnStatusChangeListener(new ExpandTextView.OnStatusChangeListener(){

            @Override
            public void onStatusChanged(int status) {
                switch (status){
                    case -1:
                        mIvIntroMore.setImageResource(R.mipmap.ic_open_down);
                        mLlIntroMore.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        mLlIntroMore.setVisibility(View.GONE);
                        break;
                    case 1:
                        mIvIntroMore.setImageResource(R.mipmap.ic_close_up);
                        mLlIntroMore.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        mLlIntroMore.setOnClickListener(this);
        mTvAllEvaluation.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);

        // The hint's click triggers the same reload as the first load in init.
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener(){

            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        // init reads the views bound in findViewById, so those views must be found before this
        // runs.
        mExpertId = getIntent().getIntExtra("id", 0);
        mType = getIntent().getIntExtra("type", -1);
        mLevel = getIntent().getIntExtra("level", -1);
        mConsultType = getIntent().getIntExtra("consultType", -1);

        setTransparentTitleBar();
        ImageUtils.setImageViewScale(this, mRlHeader, 750, 420, 0, 0);
        mTvExpertIntro.setShowLines(6);
        // Null comment items leave the row unchanged; the score is shown both as a rating and as a
        // number with the 分 suffix, and the time is formatted as yyyy-MM-dd HH:mm.
        mCommentAdapter = new CommonAdapter<Comment>(this, R.layout.listitem_igs_comment){

            @Override
            protected void convert(ViewHolderHelper helper, Comment item, int position) {
                if(item != null){
                    helper.setText(R.id.tv_username, item.getUsername())
                            .setRating(R.id.ratingbar, item.getCommentScore())
                            .setText(R.id.tv_score, item.getCommentScore() + "分")
                            .setText(R.id.tv_content, item.getContent())
                            .setText(R.id.tv_tag, item.getTag())
                            .setText(R.id.tv_date, TypeTransformUtil.formatTime(
                                    item.getCommentTime(), "yyyy-MM-dd HH:mm"))
                            .loadImage(R.id.iv_avatar, item.getAvatar(), R.mipmap.default_person_icon);
                }
            }
        };
        mLvComment.setAdapter(mCommentAdapter);

        // Uses the same all-three-present check as onClick, so the button label matches what a
        // click on it will do.
        if(-1 != mType && -1 != mLevel && -1 != mConsultType){
            mBtnBuy.setText("选择专家，立即下单");
        }else{
            mBtnBuy.setText("选择解读套餐");
        }

        // The first load shows the progress bar, which is hidden again by either network callback.
        refreshData();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()){
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.btn_buy:
                // With all three values present the order is submitted for the logged-in user;
                // otherwise the service list opens for this expert's id.
                if(-1 != mType && -1 != mLevel && -1 != mConsultType){
                    submitOrder();
                }else {
                    bundle = new Bundle();
                    bundle.putInt("id", mExpertId);
                    IntentUtils.startActivity(this, IGSServiceListActivity.class, bundle);
                }
                break;
            case R.id.ll_intro_more: //展开或收缩
                // Status -1 means the intro is collapsed, so a click expands it; any other status
                // collapses it.
                if(-1 == mTvExpertIntro.getStatus()){
                    mTvExpertIntro.expandText();
                }else{
                    mTvExpertIntro.hideText();
                }
                break;
            case R.id.tv_all_evaluation:
                bundle = new Bundle();
                bundle.putInt("id", mExpertId);
                IntentUtils.startActivity(this, IGSExpertCommentListActivity.class, bundle);
                break;
        }
    }

    /**
     * 设置透明标题栏
     */
    private void setTransparentTitleBar(){
        // Matches the t ≤ 0 state of the scroll listener, with every alpha at 0 and the white back
        // icon.
        setStatusBarColor(Color.argb(0, 204, 204, 204));
        mRlTitleBar.getBackground().mutate().setAlpha(0);
        mTvTitle.setTextColor(Color.argb(0, 51, 51, 51));
        setWhiteIcon();
    }

    /**
     * 设置白色标题栏
     */
    private void setWhiteTitleBar(){
        // Matches the state past the header, with every alpha at 255 and the black back icon.
        setStatusBarColor(Color.argb(255, 204, 204, 204));
        mRlTitleBar.getBackground().mutate().setAlpha(255);
        mTvTitle.setTextColor(Color.argb(255, 51, 51, 51));
        setBlackIcon();
    }

    private void setWhiteIcon(){
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_white);
    }

    private void setBlackIcon(){
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_black);
    }

    /**
     * Used by init and by the hint's retry click; the progress bar is hidden in
     * showOrHideExceptionView.
     */
    private void refreshData(){
        mProgressBar.setVisibility(View.VISIBLE);
        loadData();
    }

    /**
     * 获取专家详情
     */
    private void loadData(){
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        // Type and level are sent only when both are above 0, which differs from the -1 check used
        // for ordering. For example, type 0 with level 2 allows ordering, but this request leaves
        // both values out.
        if(0 < mType && 0 < mLevel){
            params.put("type", mType);
            params.put("level", mLevel);
        }
        // LocationService.result is a static value; latitude and longitude are sent as strings,
        // and only when a result exists and reports success.
        if(null != LocationService.result && LocationService.result.getStatus()){
            params.put("lat", String.valueOf(LocationService.result.getLatitude()));
            params.put("lng", String.valueOf(LocationService.result.getLngitude()));
        }
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IGS_EXPERT_DETAILS, params, null,
                new StringHttpResponseHandler(){

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // displayData must run first because it sets the status and model that
                        // showOrHideExceptionView reads.
                        displayData(content);
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // The failure path hides the progress bar and picks the view from the
                        // status and model values already held.
                        showOrHideExceptionView();
                    }
                });
    }

    private void displayData(String json){
        Json4Object<Expert> json4List = Json4Object
                .fromJson(json, Expert.class);
        status = json4List.getStatus();
        // Any non-1 status leaves mExpertModel as it was and goes to the token check.
        if(1 == status){
            mExpertModel = json4List.getData();
            if(mExpertModel != null){
                UniversalImageLoadTool.disPlay(mExpertModel.getBigIcon(), mIvPhoto,
                        R.mipmap.bg_expert_profile);
                mTvTitle.setText(mExpertModel.getExpertName());
                mTvUsername.setText(mExpertModel.getExpertName());
                mTvPosition.setText(mExpertModel.getPosition());
                // For example, 12 consultations gives "12人已咨询"; the colour covers index 0 to
                // length − 3, which is just "12", because the suffix is three characters long.
                String text = mExpertModel.getConsulted() + "人已咨询";
                mTvConsultedNum.setText(TextFormatUtils.getMutilColorText(text,
                        getResources().getColor(R.color.colorPrimary), 0, text.length() - 3));
                // An empty or null intro hides both the text and its toggle row; otherwise the
                // status is reset to -1 (collapsed) before the text is set.
                if(TextUtils.isEmpty(mExpertModel.getIntro())){
                    mTvExpertIntro.setVisibility(View.GONE);
                    mLlIntroMore.setVisibility(View.GONE);
                }else{
                    mTvExpertIntro.setVisibility(View.VISIBLE);
                    mTvExpertIntro.setStatus(-1);
                    mTvExpertIntro.setExpandText(mExpertModel.getIntro());
                }
                // A null or empty address list shows the no-address text instead of the container.
                if(null != mExpertModel.getAddresseList() &&
                        0 < mExpertModel.getAddresseList().size()){
                    mLlAddressContainer.setVisibility(View.VISIBLE);
                    mTvNoAddress.setVisibility(View.GONE);
                    addAddress(mExpertModel.getAddresseList());
                }else{
                    mLlAddressContainer.setVisibility(View.GONE);
                    mTvNoAddress.setVisibility(View.VISIBLE);
                }
                // Visibility follows the evaluation count, not the size of the comment list, and
                // the "all evaluations" link appears only above 3. For example, 4 shows the link
                // and 3 hides it.
                if(0 >= mExpertModel.getUserEvaluateNum()){
                    mLlComment.setVisibility(View.GONE);
                }else{
                    mLlComment.setVisibility(View.VISIBLE);
                    mCommentDatas = mExpertModel.getCommentList();
                    mCommentAdapter.setDatas(mCommentDatas);
                    if(3 >= mExpertModel.getUserEvaluateNum()){
                        mTvAllEvaluation.setVisibility(View.GONE);
                    }else{
                        mTvAllEvaluation.setVisibility(View.VISIBLE);
                    }
                }
            }
        }else{
            // The method ends here whether or not tokenError reports a token problem.
            if (EnvUtil.tokenError(this, status, json4List.getMsg())) {
                return;
            }
        }
    }

    private void showOrHideExceptionView(){
        mProgressBar.setVisibility(View.GONE);
        // On failure the buy button uses INVISIBLE instead of GONE, so it keeps its space in the
        // layout.
        if(1 == status && null != mExpertModel){
            mExceptionManager.hide();
            mLlContent.setVisibility(View.VISIBLE);
            mBtnBuy.setVisibility(View.VISIBLE);
        }else{
            mExceptionManager.showNoNetwork();
            mLlContent.setVisibility(View.GONE);
            mBtnBuy.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 添加服务地址列表
     */
    private void addAddress(List<Address> list) {
        // Existing rows are removed first so that a repeated refresh does not add the addresses
        // twice.
        if (list != null) {
            // clear childViews
            mLlAddressContainer.removeAllViews();
            View mChildView;
            for (int i = 0; i < list.size(); i++) {
                mChildView = createAddressView(i, list.get(i));
                // The divider of the last row is hidden, so dividers appear only between
                // addresses.
                if(i == list.size() - 1){
                    mChildView.findViewById(R.id.divider).setVisibility(View.GONE);
                }
                mLlAddressContainer.addView(mChildView);
            }

            // The hint frame is shown only for two or more addresses.
            if(1 < list.size()){
                mFlHint.setVisibility(View.VISIBLE);
            }else{
                mFlHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 创建单个服务地址视图
     *
     * @param position
     *            地址序号(从0开始)
     * @return 地址视图
     */
    private View createAddressView(int position, Address data) {
        View view = LayoutInflater.from(this).inflate(R.layout.listitem_igs_address, null);
        TextView tvIndex = (TextView) view.findViewById(R.id.tv_index);
        TextView tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        // The label numbers from 1, so position 0 shows as "服务地址1".
        tvIndex.setText("服务地址" + (position + 1));
        tvDistance.setText(data.getDistance());
        tvAddress.setText(data.getAddress());
        return view;
    }

    /**
     * 提交订单
     */
    private void submitOrder(){
        // A user who is not logged in is sent to the login screen, and no order request is made.
        if (!AccountUtils.isLogin(this)) { // 未登录
            IntentUtils.startActivity(this, LoginActivity.class, null);
        }else{
            RequestParams params = new RequestParams();
            params.put("expertId", mExpertId);
            params.put("level", mLevel);
            // The type value goes out under the key detectionIGSType here, not under "type" as in
            // the details request.
            params.put("detectionIGSType", mType);
            params.put("consultType", mConsultType);
            showProgressDialog();
            AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IGS_ORDER, params, null,
                    new StringHttpResponseHandler(){

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            hideProgressDialog();
                            Json4Object<OrderByNoPay> json4Object =
                                    Json4Object.fromJson(content, OrderByNoPay.class);
                            // Success needs a parsed object, status 1 and non-null data; the
                            // returned orderId is then handed to the payment screen.
                            if(json4Object != null && 1 == json4Object.getStatus() &&
                                    null != json4Object.getData()){
                                ToastUtils.show(mContext, "提交预约订单成功！", Toast.LENGTH_LONG);
                                Bundle bundle = new Bundle();
                                bundle.putInt("orderId", json4Object.getData().getOrderId());
                                IntentUtils.startActivity((Activity) mContext, IGSPayActivity.class,
                                        bundle);
                            }else if (json4Object != null && EnvUtil.tokenError(IGSExpertDetailsActivity.this,
                                    json4Object.getStatus(), json4Object.getMsg())) {
                            }else{
                                // The fixed fallback text is used when the reply did not parse or
                                // its message is exactly the empty string.
                                String reason = (null != json4Object && !"".equals(json4Object.getMsg())) ?
                                        json4Object.getMsg() : "提交预约订单失败,稍候重试！";
                                NiftyDialogUtil.showPromptNiftyDialog(mContext, reason,
                                        "我知道了", null);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            hideProgressDialog();
                            // The toast uses the application context rather than this activity.
                            ToastUtils.show(ThreeUOLApplication.context, "提交预约订单失败,稍候重试！",
                                    Toast.LENGTH_LONG);
                        }
                    });
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("正在提交中...");
            // The dialog can be cancelled by the user; cancelling it does not stop the request,
            // whose callbacks still run.
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Checking for null and isShowing makes this do nothing if the dialog was never created or
        // was already cancelled.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
