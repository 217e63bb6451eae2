/*
 * Shows a paged, pull-to-refresh list of collected experts, with an edit mode in which row
 * checkboxes pick experts to delete. init builds the adapter. onRefresh and onLoadMore call
 * loadData, and a successful reply goes to displayData, which updates pageNo, totalPage and the
 * rows. showOrHideExceptionView then chooses between the list, the empty text and the
 * network-error panel, and posts this fragment's position on EventBus so the hosting activity can
 * redraw its toolbar. mRemoveList holds the checked experts and is shared by the row checkboxes,
 * delData and the delete request. The inherited mStatus is 0 to hide the checkboxes and 1 to show
 * them.
 */
package com.obnelia.yuerdashi.collection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.book.ExpertDetailActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.Exper;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CollectionExperFragment extends BaseEditFragment implements PullToRefreshListView.PullAndRefreshListViewListener,View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Stays null until the first successful reply; null is what makes showOrHideExceptionView show
     * the network-error panel instead of the empty text.
     */
    private List<Exper> mDatas;
    /**
     * Selection is kept here rather than in the row views, so a checked expert stays checked when
     * its row is recycled.
     */
    private List<Exper> mRemoveList;

    private PullToRefreshListView mListView;
    private CommonAdapter<Exper> mAdapter;
    /**
     * Zero-based page index; the last page is totalPage - 1.
     */
    private int pageNo = 0;
    private int totalPage = 1;
    /**
     * True while a page request is in flight; it is set before the request and cleared in both
     * callbacks, so overlapping loads are refused.
     */
    private boolean isRefresh = false;

    private ProgressBar mPb;
    private TextView mTvEmptyView;


    private LinearLayout mLlExceptionView;
    private Button mBtnRefresh;
    /**
     * Stays -1 when no arguments are set; the value is posted on EventBus and compared with the
     * activity's current page.
     */
    private int position=-1;

    private boolean isDeleting = false; // 标识删除中，防止用户多次发起删除事件


    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_collection_exper, container, false);
    }

    @Override
    protected void findViewById() {
        mListView = (PullToRefreshListView) findViewById(R.id.lv_doctor);
        mTvEmptyView = (TextView) findViewById(R.id.tv_data_exception);
        mPb = (ProgressBar) findViewById(R.id.progressbar);
        mLlExceptionView = (LinearLayout) findViewById(R.id.ll_network_exception);
        mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
    }

    @Override
    protected void setListener() {
        mListView.setPullAndRefreshListViewListener(this);
        mListView.setOnItemClickListener(this);
        mBtnRefresh.setOnClickListener(this);
    }

    @Override
    protected void init() {
        Bundle args = getArguments();
        if(args != null){
            position = args.getInt("position");
        }
        mRemoveList = new ArrayList<Exper>();
        // mDatas is still null at this point; displayData later hands the list over with setDatas.
        mAdapter = new CommonAdapter<Exper>(mActivity,R.layout.listitem_collection_exper,mDatas) {

            @Override
            protected void convert(ViewHolderHelper helper, final Exper item, int position) {
                helper.setText(R.id.tv_comment_title,item.getName())
                        .setText(R.id.tv_exper_position,item.getIdentity())
                        .setText(R.id.tv_expert_score,item.getScore()+"分")
                        .loadImage(R.id.iv_head_portrai,item.getIcon());
                RatingBar rb = helper.getView(R.id.ratingBar);
                rb.setRating(item.getScore());

                CheckBox cb = helper.getView(R.id.cb_ischeck);
                // The listener is replaced before setChecked runs, so the setChecked below fires
                // the listener for this row's own item. The contains checks make that a no-op,
                // because the checked state already matches the membership in mRemoveList.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The contains guard keeps mRemoveList free of duplicates.
                        if (isChecked && !mRemoveList.contains(item)) {
                            mRemoveList.add(item);
                        }else if(!isChecked && mRemoveList.contains(item)) {
                            mRemoveList.remove(item);
                        }
                    }
                });
                if (mRemoveList.contains(item)) {
                    cb.setChecked(true);
                }else {
                    cb.setChecked(false);
                }
                switch (mStatus) {
                    case 0:
                        cb.setVisibility(View.GONE);
                        break;
                    case 1:
                        cb.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.showHeaderAndRefresh();
    }

    public void loadData(final boolean isLoadMore) {
        int targetPage = 0;
        if(isLoadMore){
            // Load-more stops on the last page; for example, with totalPage 3 and pageNo 2, 2 >= 2
            // returns. With totalPage 0, 0 >= -1 also returns.
            if(pageNo >= totalPage-1){
                return;
            }
            targetPage = pageNo + 1;
        }else {
            // A refresh asks for page 0 and re-enables load-more; only a reply changes pageNo.
            targetPage = 0;
            mListView.setPullLoadEnable(true);
        }
        isRefresh = true;
        RequestBiz.getPagingData(UserInterface.MY_COLLECTION_EXPERTS, targetPage, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Both indicators are stopped because the same callback serves refresh and
                // load-more.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                isRefresh = false;
                // A null body leaves the rows and the visible panels unchanged.
                if (content != null) {
                    displayData(isLoadMore,content);
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                isRefresh = false;
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                // mDatas is not touched here, so the error panel only appears if no page has ever
                // loaded; otherwise the old rows stay visible.
                showOrHideExceptionView();
            }
        });
    }
    private void displayData(boolean isLoadMore,String content) {
        if (mDatas == null) {
            mDatas = new ArrayList<Exper>();
        }
        // Any exception in this block is printed and skips the row update, including the one
        // thrown when the reply has no "list" array (optJSONArray returns null before toString).
        // The panels are still updated afterwards.
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        try {
            List<Exper> tempData = AutoParseJsonUtils.parseJson2List(baseStatu.getData().optJSONArray("list").toString(), Exper.class);
            pageNo = baseStatu.getData().optInt("page");
            totalPage = baseStatu.getData().optInt("totalPage");
            // optInt gives 0 for a missing field; for example, page 1 with totalPage 2 disables
            // load-more.
            if(pageNo >= totalPage-1){
                mListView.setPullLoadEnable(false);
            }
            // A refresh clears the old rows and selections, so an empty refresh shows the empty
            // view.
            if (!isLoadMore) {
                mDatas.clear();
                mRemoveList.clear();
            }
            if (tempData != null && tempData.size() > 0) {
                mDatas.addAll(tempData);
            }
            mAdapter.setDatas(mDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showOrHideExceptionView();
    }

    @Override
    public void refreshPage() {
        // Both modes only re-bind the rows, so each checkbox is shown or hidden according to the
        // current mStatus.
        switch (mStatus) {
            case 0:
                mAdapter.notifyDataSetChanged();
                break;
            case 1:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void delData() {
        if (mRemoveList.isEmpty()) {
            ToastUtils.show(ThreeUOLApplication.context,"未选中任何数据",Toast.LENGTH_SHORT);
        }else {
            // The title depends on how many experts are checked; for example, 2 checked out of 5
            // asks to delete 2, while 5 out of 5 asks to delete all.
            createDelDialog(mRemoveList.size()==mDatas.size()?"删除所有专家？":"删除"+mRemoveList.size()+"个专家");
        }
    }

    @Override
    public List getData() {
        return mDatas;
    }

    private void createDelDialog(String title){
        NiftyDialogUtil.showConfirmNiftyDialog(mActivity, title,
                getString(R.string.sure), getString(R.string.cancle), new NiftyDialogUtil.OnConfirmDismissListener() {
                    @Override
                    public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                        dialog.dismiss();
                        // Ignores a confirm while a delete is pending; isDeleting is cleared in
                        // both callbacks.
                        if(!isDeleting){
                            RequestParams params = new RequestParams();
                            StringBuilder removeValue = new StringBuilder();
                            for (Exper item : mRemoveList) {
                                // Builds a comma-joined id list and drops the trailing comma; for
                                // example, ids 4 and 9 give "4,9". delData only opens the dialog
                                // when mRemoveList is non-empty, so there is always a comma to
                                // drop.
                                removeValue.append(item.getExpertId()+",");
                            }
                            params.put("expertId",removeValue.substring(0,removeValue.length()-1));
                            isDeleting = true;
                            AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_COLLECTION_EXPERTS, params, null, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    super.onSuccess(statusCode, content);
                                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                                    // Status 1 means the server deleted them; the same items are
                                    // then removed locally and the selection is cleared.
                                    if (baseStatu.getStatus() == 1) {
                                        mDatas.removeAll(mRemoveList);
                                        mRemoveList.clear();
                                        mAdapter.notifyDataSetChanged();
                                        ToastUtils.show(ThreeUOLApplication.context,"删除成功", Toast.LENGTH_SHORT);
                                    }else {
                                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                    }
                                    isDeleting = false;
                                    // Runs on both outcomes so the activity re-checks its toolbar;
                                    // for example, deleting every expert hides the edit and delete
                                    // buttons.
                                    showOrHideExceptionView();
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    super.onFailure(error, content);
                                    // On failure the selection is kept, so the user can confirm
                                    // the delete again.
                                    isDeleting = false;
                                    ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRightBtnClick(NiftyDialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Pull gestures are ignored while a page load is pending.
        if (!isRefresh) {
            loadData(false);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isRefresh) {
            loadData(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                mListView.showHeaderAndRefresh();
                break;
        }
    }


    private void showOrHideExceptionView(){
        mPb.setVisibility(View.INVISIBLE);
        // The Integer is posted on every outcome; the activity only acts on it when it matches the
        // page being shown.
        EventBus.getDefault().post(position);
        if (mDatas == null) {
            mListView.setVisibility(View.GONE);
            mLlExceptionView.setVisibility(View.VISIBLE);
            mTvEmptyView.setVisibility(View.GONE);
        }else if(mDatas.size()==0){
            mListView.setVisibility(View.GONE);
            mLlExceptionView.setVisibility(View.GONE);
            mTvEmptyView.setVisibility(View.VISIBLE);
        }else {
            mListView.setVisibility(View.VISIBLE);
            mLlExceptionView.setVisibility(View.GONE);
            mTvEmptyView.setVisibility(View.GONE);
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so the header count is subtracted to index mDatas.
        Exper item = mDatas.get(position-mListView.getHeaderViewsCount());
        Bundle bundle = new Bundle();
        bundle.putInt("id",item.getExpertId());
        IntentUtils.startActivity(mActivity, ExpertDetailActivity.class,bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page name for analytics, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("我的收藏-专家");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的收藏-专家");
    }
}
