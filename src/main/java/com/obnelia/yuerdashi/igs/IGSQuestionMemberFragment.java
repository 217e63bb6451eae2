/*
 * Lets the user pick a family member for the talent-test questionnaire, writes that member onto
 * the host activity's detection object, then asks the server whether the member already has a test
 * order. init reads the preselected baby id from the host, builds the adapter and calls
 * refreshData. refreshData hides everything and calls loadData, which posts a paged request;
 * displayData fills mDatas, and showOrHideExceptionView then shows the no-network, empty or list
 * state. The host must be an IgsQuestionAllActivity, because every navigation and data step casts
 * mActivity to it. After the order check, isEdit decides whether the user goes to the result
 * screen or to the question-writing screen.
 */
package com.obnelia.yuerdashi.igs;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.SelectAdapter;
import com.obnelia.yuerdashi.member.MemberEditActivity;
import com.obnelia.yuerdashi.model2.Member;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IGSQuestionMemberFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 是否是编辑
     */
    private boolean isEdit;

    private ProgressBar                  mProgressBar;
    private HintViewManager              mManager;
    private ImageButton                  mImgBtnBack;
    private TextView                     mTvTitle;
    private TextView                     mTvNext;
    private LinearLayout                 mLlContent;
    private TextView                     mTvProgress;
    private TextView                     mTvQuestionTitle;
    private PullToRefreshListView        mListView;
    private LinearLayout                 mLlHintView2;
    private Button                       mBtnAddMember;
    private SelectAdapter<Member>        mAdapter;
    private List<Member>                 mDatas;
    private AppProgressDialog            mDialog;
    //待选择的孩子的ID
    private int                          mMemberId = -1;
    /**
     * Zero-based page last reported by the server. Together with totalPage it decides whether
     * load-more may continue: page 0 of totalPage 1 gives 0 >= 0, so there are no more pages.
     */
    private int                          pageNo    = 0;
    private int                          totalPage = 1;

    /**
     * Pulling down reloads from page 0 and replaces the list; pulling up asks for the next page
     * and appends it.
     */
    PullToRefreshListView.PullAndRefreshListViewListener mListener =
            new PullToRefreshListView.PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    @Override
    protected void loadViewLayout(LayoutInflater inflater,ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_igs_question_member,container,false);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvNext = (TextView) findViewById(R.id.tv_right);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mTvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mLlHintView2 = (LinearLayout) findViewById(R.id.ll_hint_view2);
        mBtnAddMember = (Button) findViewById(R.id.btn_add_member);
        mManager = new HintViewManager(getActivity(),mView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(mListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
                // The pull-to-refresh list puts header rows before the data. Subtracting them
                // turns the raw row into an index into mDatas and the adapter.
                position -= mListView.getHeaderViewsCount();
                mAdapter.setSelectedPosition(position);
            }
        });
        mManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
        mBtnAddMember.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Throws ClassCastException if the host is not an IgsQuestionAllActivity.
        mMemberId = ((IgsQuestionAllActivity)mActivity).getDetection().getBabyId();
        mTvTitle.setText(getString(R.string.igs_question_title));
        if(getArguments() != null && getArguments().getBoolean("isEdit",false)){
            isEdit = true;
            mTvNext.setText(getString(R.string.confirm));
        } else {
            isEdit = false;
            mTvNext.setText(getString(R.string.next_step));
        }
        // The progress text is emptied and given zero width, so no progress indicator shows on
        // this step.
        mTvProgress.setText("");
        mTvProgress.setWidth(0);
        mTvQuestionTitle.setText(getString(R.string.igs_question_member));
        // Row selection follows a priority order: the adapter's current selection first, then the
        // member whose id equals mMemberId, then the member marked default. Binding a matching row
        // calls setSelectedPosition, so the rule only applies until something is selected;
        // refreshData resets it to -1.
        mAdapter = new SelectAdapter<Member>(mActivity,R.layout.listitem_member) {
            @Override
            protected void convert(ViewHolderHelper helper,final Member item,int position) {
                // Names longer than three characters are cut by ellipsize; the address row joins
                // area and address with no separator.
                helper.setText(R.id.tv_info,ellipsize(item.getName()) + "  " + item.getPhone())
                      .setText(R.id.tv_address,mDatas.get(position).getArea() + item.getAddress())
                      .setOnClickListener(R.id.iv_edit,new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              Intent intent = new Intent(mActivity,MemberEditActivity.class);
                              intent.putExtra("memberModel",item);
                              // Request code 22 is used for both edit and add, and
                              // onActivityResult only checks the result code.
                              startActivityForResult(intent,22);
                              mActivity.overridePendingTransition(R.anim.right_fade_in,
                                      R.anim.sham_translate);
                          }
                      });
                if(item.isDefault()){
                    helper.setVisibility(R.id.tv_default,View.VISIBLE)
                          .setTextColor(R.id.tv_info,getResources().getColor(R.color.red_f37857));
                } else {
                    helper.setVisibility(R.id.tv_default,View.INVISIBLE)
                          .setTextColor(R.id.tv_info,getResources().getColor(R.color.gray_333333));
                }
                // Once a selection exists, only that row shows the selected icon, whatever
                // mMemberId or the default flag say.
                if(-1 != getSelectedPosition()){
                    helper.setImageResource(R.id.iv_selected,getSelectedPosition() == position ?
                            R.mipmap.ic_selected : R.mipmap.ic_unselect);
                } else if(-1 != mMemberId){
                    if(mMemberId == item.getMemberId()){
                        setSelectedPosition(position);
                        helper.setImageResource(R.id.iv_selected,R.mipmap.ic_selected);
                    } else {
                        helper.setImageResource(R.id.iv_selected,R.mipmap.ic_unselect);
                    }
                } else {
                    if(item.isDefault()){
                        setSelectedPosition(position);
                        helper.setImageResource(R.id.iv_selected,R.mipmap.ic_selected);
                    } else {
                        helper.setImageResource(R.id.iv_selected,R.mipmap.ic_unselect);
                    }
                }
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until loadData(false) turns it on, and displayData turns it off
        // again on the last page.
        mListView.setPullLoadEnable(false);
        refreshData();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        //新增成员或编辑成员返回
        if(-1 == resultCode){
            if(mDatas != null && mDatas.size() > 0){
                mListView.setSelection(0);
                mListView.showHeaderAndRefresh();
            } else {
                refreshData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imgbtn_back:
                ((IgsQuestionAllActivity)mActivity).onBackPressed();
                break;
            case R.id.btn_add_member:
                //新增成员
                Intent intent = new Intent(mActivity,MemberEditActivity.class);
                // isFirst is true when no member has been loaded, either because mDatas is null or
                // because it is empty.
                intent.putExtra("isFirst",
                                mDatas == null || mDatas.size() <= 0);
                startActivityForResult(intent,22);
                mActivity.overridePendingTransition(R.anim.right_fade_in,
                        R.anim.sham_translate);
                break;
            case R.id.tv_right:
                //下一步
                //检查用户是否没有选择家庭成员
                if(-1 == mAdapter.getSelectedPosition()){
                    ToastUtils.show(mActivity,"请选择家庭成员",Toast.LENGTH_SHORT);
                    return;
                }
                //检查用户是否没有填写成员性别
                if(mDatas.get(mAdapter.getSelectedPosition()).getGender() == 0){
                    ToastUtils.show(mActivity,"请填写家庭成员的性别",Toast.LENGTH_SHORT);
                    return;
                }
                //向服务器提交
                //保存数据
                ((IgsQuestionAllActivity)mActivity).getDetection().setBabyId(
                        mDatas.get(mAdapter.getSelectedPosition()).getMemberId());
                ((IgsQuestionAllActivity)mActivity).getDetection().setDetectionName(
                        mDatas.get(mAdapter.getSelectedPosition()).getName());
                String gender;
                switch(mDatas.get(mAdapter.getSelectedPosition()).getGender()){
                    case 1:
                        gender = "男";
                        break;
                    case 2:
                        gender = "女";
                        break;
                    default:
                        gender = "未知";
                        break;
                }
                ((IgsQuestionAllActivity)mActivity).getDetection().setDetectionGender(gender);
                ((IgsQuestionAllActivity)mActivity).getDetection().setDetectionBirthday(
                        mDatas.get(mAdapter.getSelectedPosition()).getBirthday());
                //创建请求参数
                RequestParams params = new RequestParams();
                // These parameters are read back from the detection, so babyId and detectionName
                // are the values just written above.
                params.put("orderId",
                        ((IgsQuestionAllActivity)mActivity).getDetection().getIGSOrderId());
                params.put("babyId",
                        ((IgsQuestionAllActivity)mActivity).getDetection().getBabyId());
                params.put("detectionName",
                        ((IgsQuestionAllActivity)mActivity).getDetection().getDetectionName());
                //发送异步请求
                final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(
                        UserInterface.GET_IS_HAS_TALENT_ORDER,
                        params,
                        null,
                        new StringHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode,String content) {
                                // Both callbacks dismiss the loading dialog first.
                                hideDialog();
                                BaseStatu baseStatu = BaseStatu.parseJson(content);
                                if(baseStatu.getStatus() == 1){
                                    try {
                                        // getBoolean and getString throw if a key is missing. The
                                        // catch below only prints the trace, so the user stays on
                                        // this screen with no message.
                                        final boolean isRepeatOrders = baseStatu.getData().getBoolean("isRepeatOrders");
                                        final String prompt = baseStatu.getData().getString("prompt");
                                        //检查孩子是否有重复天赋测试
                                        if(isRepeatOrders){
                                            // Only one of the two buttons gets a listener, and it
                                            // navigates the same way as the no-repeat branch
                                            // below; the other button is passed null.
                                            AppDialogBuilder.showConfirmDialog2(mActivity,"提示",prompt,"否","是",null,new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,int which) {
                                                            //只有编辑进来的，点击确认时，才需要回到结果页
                                                            if(isEdit){
                                                                ((IgsQuestionAllActivity)mActivity).openResult();
                                                            } else {
                                                                ((IgsQuestionAllActivity)mActivity).openIgsQuestionWriteFragment();
                                                            }
                                                        }
                                                    });
                                        } else {
                                            //打开问题填写页面
                                        if(isEdit){
                                            //如果是编辑问题，则更新数据时，自动回到结果页
                                            ((IgsQuestionAllActivity)mActivity).openResult();
                                        } else {
                                            ((IgsQuestionAllActivity)mActivity).openIgsQuestionWriteFragment();
                                        }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    //看请求是否成功
                                    ToastUtils.show(ThreeUOLApplication.context,baseStatu.getMessage(),Toast.LENGTH_LONG);
                                }
                            }

                            @Override
                            public void onFailure(Throwable error,String content) {
                                hideDialog();
                                //请求失败
                                ToastUtils.show(ThreeUOLApplication.context,getString(R.string.network_error),Toast.LENGTH_LONG);
                            }
                        });
                //显示加载窗
                showDialog(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        requestHandle.cancel(true);
                    }
                });
                break;
        }
    }

    /**
     * 重新获取数据
     */
    private void refreshData(){
        // Next stays disabled until a response with status 1 re-enables it in displayData.
        // Clearing the selection lets convert re-apply the mMemberId or default-member rule to the
        // new rows.
        mTvNext.setEnabled(false);
        mAdapter.setSelectedPosition(-1);
        mLlContent.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLlHintView2.setVisibility(View.GONE);
        mBtnAddMember.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // All content stays hidden and the spinner stays visible until showOrHideExceptionView
        // runs in either callback.
        loadData(false);
    }

    /**
     * 获取数据
     *
     * @param isLoadMore true表示加载更多，false表示下拉刷新
     */
    private void loadData(final boolean isLoadMore){
        //构建分页信息
        int targetPage;
        // Example: pageNo 1 with totalPage 3 requests page 2; pageNo 2 with totalPage 3 returns
        // without sending a request.
        if(isLoadMore){
            if(pageNo >= totalPage - 1){
                return;
            }
            //当前页数小于总页数，可以继续加载更多
            targetPage = pageNo + 1;
        } else {
            // A refresh requests page 0 and turns load-more back on; displayData turns it
            // off again when only one page exists.
            targetPage = 0;
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        params.put("page",targetPage);
        // Ten members per page.
        params.put("size",10);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_MEMBER_LIST,params,null,new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,String content) {
                super.onSuccess(statusCode,content);
                // Both indicators are stopped whichever gesture started the load.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                displayData(isLoadMore,content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error,String content) {
                super.onFailure(error,content);
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
        });
    }

    /**
     * 展示数据
     *
     * @param isLoadMore 是否刷新更多（追加数据）
     */
    private void displayData(boolean isLoadMore,String json){
        // mDatas is created on any HTTP success, even when the status is not 1. After that,
        // showOrHideExceptionView shows the empty state rather than no-network.
        if(null == mDatas){
            mDatas = new ArrayList<>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if(1 == baseStatu.getStatus()){
            mTvNext.setEnabled(true);
            // The page counters come from the response, not from the requested targetPage, and
            // default to 0 and 1 when the keys are missing.
            pageNo = baseStatu.getData().optInt("page",0);
            totalPage = baseStatu.getData().optInt("totalPage",1);
            if(pageNo >= totalPage - 1){
                mListView.setPullLoadEnable(false);
            }
            try {
                List<Member> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(),Member.class);
                if(null != data){
                    // A refresh replaces the list and load-more appends to it; a null parse result
                    // leaves the list unchanged.
                    if(!isLoadMore){
                        mDatas.clear();
                    }
                    mDatas.addAll(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is handed the list even when parsing threw, so rows are redrawn from
            // whatever mDatas already holds.
            mAdapter.setDatas(mDatas);
        }
    }

    /**
     * 显示或隐藏异常View
     */
    private void showOrHideExceptionView(){
        // There are three outcomes: null data means no response ever arrived (no-network view); an
        // empty list shows the empty hint with the add button; otherwise the list shows with the
        // add button.
        mProgressBar.setVisibility(View.GONE);
        if(mDatas == null){
            //请求出现异常
            mManager.showNoNetwork();
            mLlContent.setVisibility(View.GONE);
            mLlHintView2.setVisibility(View.GONE);
            mBtnAddMember.setVisibility(View.GONE);
        } else if(mDatas.size() <= 0){
            mManager.hide();
            mLlContent.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mLlHintView2.setVisibility(View.VISIBLE);
            mBtnAddMember.setVisibility(View.VISIBLE);
        } else {
            mManager.hide();
            mLlContent.setVisibility(View.VISIBLE);
            mLlHintView2.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mBtnAddMember.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏>3个字的名字
     *
     * @param str 原来的字符串
     * @return 替换后的字符串
     */
    private String ellipsize(@NonNull String str){
        // Counts UTF-16 chars: "ABCDE" becomes "ABC...", while "ABC" is returned unchanged.
        return (3 < str.length()) ? (str.substring(0,3) + "...") : str;
    }

    /**
     * 显示加载框
     */
    private void showDialog(DialogInterface.OnCancelListener listener){
        // One dialog is created lazily and reused. Its cancel listener is replaced on every show,
        // so cancelling targets the latest request.
        if(null == mDialog){
            mDialog = new AppProgressDialog(mActivity);
            mDialog.setMessage("加载中...");
            mDialog.setCancelable(true);
        }
        mDialog.setOnCancelListener(listener);
        mDialog.show();
    }

    /**
     * 隐藏加载框
     */
    private void hideDialog(){
        // Safe to call when the dialog was never created or is already gone.
        if(null != mDialog && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }
}
