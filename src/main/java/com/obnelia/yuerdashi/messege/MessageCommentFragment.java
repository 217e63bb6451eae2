/*
 * Shows the user's comment messages as a paged, pull-to-refresh list and lets them check rows and
 * delete them in an edit mode. init builds the adapter and starts the first load; loadData
 * requests one page, and its handler passes the JSON to displayData, which merges rows into
 * mDatas, updates the paging counters and then calls showOrHideExceptionView to pick between the
 * list, an empty hint and a no-network hint. The checkboxes drawn in convert fill mRemoveList,
 * which delData and createDelDialog read to build and send the delete request. The isRefresh and
 * isDeleting flags keep a second request from starting while one is outstanding.
 */
package com.obnelia.yuerdashi.messege;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.collection.BaseEditFragment;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.MyComment;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论
 */
public class MessageCommentFragment extends BaseEditFragment implements
        PullToRefreshListView.PullAndRefreshListViewListener, View.OnClickListener {

    /**
     * Stays null until the first successful response reaches displayData, so
     * showOrHideExceptionView can read null as "never loaded" and show the no-network hint.
     */
    private List<MyComment> mDatas;
    private PullToRefreshListView mListView;
    private CommonAdapter<MyComment> mAdapter;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;
    /**
     * Rows currently checked for deletion. The checkbox listeners fill it, and it is cleared on a
     * full refresh and after a successful delete.
     */
    private List<MyComment> mRemoveList;

    /**
     * Zero-based index of the last page the server returned, checked against totalPage: with
     * totalPage 3, pages 0, 1 and 2 can load, and load-more stops once pageNo reaches 2.
     */
    private int pageNo = 0;
    private int totalPage = 1;
    /**
     * Read from the fragment arguments and posted on the EventBus each time the hint view updates.
     * It stays -1 when no arguments are given.
     */
    private int position = -1;
    /**
     * True while a paging request is in flight; onRefresh and onLoadMore ignore pulls while it is
     * set.
     */
    private boolean isRefresh = false;
    private boolean isDeleting = false;

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_message_comment, container,
                false);
    }

    @Override
    protected void findViewById() {
        mListView = (PullToRefreshListView) findViewById(R.id.lv_doctor);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mExceptionManager = new HintViewManager(getActivity(), mView);
    }

    @Override
    protected void setListener() {
        mListView.setPullAndRefreshListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list's position counts header views, so they are subtracted to index mDatas.
                // A click on a header gives a negative index and is ignored.
                int cindex = position
                        - mListView.getHeaderViewsCount();
                if (cindex >= 0) {
                    final MyComment bean = mDatas.get(cindex);
                    // Clearing this flag hides the has_new_msg icon when convert runs again, which
                    // notifyDataSetChanged below triggers.
                    bean.setIsReaded(false);
                    Bundle b=new Bundle();
                    b.putString("title", bean.getTitle());
                    b.putInt("commentsId",
                            bean.getCommentsId());
                    IntentUtils.startActivityForResult(getActivity(),
                            CommentListNewActivity.class,
                            b,0);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // Tapping the error or empty hint reloads from the first page.
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {

            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
        }
        mRemoveList = new ArrayList<MyComment>();
        // mDatas is still null here; displayData later hands the filled list to the adapter
        // through setDatas.
        mAdapter = new CommonAdapter<MyComment>(mActivity,
                R.layout.listitem_message_comment, mDatas) {
            @Override
            protected void convert(final ViewHolderHelper helper,
                                   final MyComment item, int position) {
                // The content line is hidden for comment statuses 3 and 5 and shown for every
                // other status.
                helper.setText(R.id.tv_comment_title, item.getTitle())
                        .setText(R.id.tv_time, item.getTime())
                        .setText(R.id.tv_commentators, getCommentatorText(item))
                        .setVisibility(
                                R.id.tv_comment_content,
                                3 == item.getCommentStatus() || 5 == item.getCommentStatus() ? View.GONE
                                        : View.VISIBLE)
                        .setText(R.id.tv_comment_content,
                                "" + item.getContent())
                        .loadImage(R.id.iv_image,
                                item.getVideoPicturesURL());

                // 选择框
                CheckBox cb = (CheckBox) helper.getView(R.id.cb_ischeck);
                // Row views are reused, so the listener for this item is attached before
                // setChecked below. When setChecked fires it, the contains checks make the call a
                // no-op, because the state already matches mRemoveList.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked && !mRemoveList.contains(item)) {
                            mRemoveList.add(item);
                        } else if (!isChecked && mRemoveList.contains(item)) {
                            mRemoveList.remove(item);
                        }
                    }
                });
                // The checked state comes from mRemoveList, not from the reused view, so a
                // scrolled-in row shows its own selection.
                if (mRemoveList != null && mRemoveList.contains(item)) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
                // Checkboxes show only in edit mode (mStatus 1). Any value other than 0 or 1
                // leaves the visibility as it was.
                switch (mStatus) {
                    case 0:
                        cb.setVisibility(View.GONE);
                        break;
                    case 1:
                        cb.setVisibility(View.VISIBLE);
                        break;
                }

                ImageView ivNewMsg = (ImageView) helper.getView(R.id.has_new_msg);
                // The new-message icon is shown when isReaded() is true.
                if(item.isReaded()){
                    ivNewMsg.setVisibility(View.VISIBLE);
                }else{
                    ivNewMsg.setVisibility(View.GONE);
                }
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until loadData(false) turns it on; displayData turns it off again
        // when the last page is reached.
        mListView.setPullLoadEnable(false);
        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // The list stays hidden behind the loading hint until showOrHideExceptionView decides what
        // to show.
        mListView.setVisibility(View.GONE);
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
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

    /**
     * 请求数据
     */
    public void loadData(final boolean isLoadMore) {
        // A refresh always asks for page 0; a load-more asks for the page after pageNo.
        int temp;
        if (isLoadMore) {
            // Nothing is requested once the last page is loaded. For example, with totalPage 1 and
            // pageNo 0, 0 >= 0 returns at once.
            if (pageNo >= totalPage - 1) {
                return;
            }
            temp = pageNo + 1;
        } else {
            temp = 0;
            // Refresh turns load-more back on, since the list is rebuilt from page 0.
            mListView.setPullLoadEnable(true);
        }
        // Set before the request so that pulls made while it runs are dropped.
        isRefresh = true;
        RequestBiz.getPagingData(UserInterface.MY_COMMMENT, temp,
                new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // Both indicators are stopped, because the handler does not track whether
                        // this was a refresh or a load-more.
                        mListView.stopRefresh(false);
                        mListView.stopLoadMore();
                        isRefresh = false;
                        // A null body leaves the list and hint view as they were.
                        if (content != null) {
                            displayData(isLoadMore, content);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        isRefresh = false;
                        mListView.stopRefresh(false);
                        mListView.stopLoadMore();
                        // mDatas is unchanged on failure, so the no-network hint appears only if
                        // no page has ever loaded.
                        showOrHideExceptionView();
                    }
                });
    }

    private void displayData(boolean isLoadMore, String content) {
        // Once a response arrives the list exists, even if empty, so the hint view switches from
        // no-network to no-data.
        if (mDatas == null) {
            mDatas = new ArrayList<MyComment>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        // When tokenError returns true, the method returns before the hint view is updated.
        if (EnvUtil.tokenError(getActivity(), baseStatu.getStatus(),
                baseStatu.getMessage())) {
            return;
        }
        try {
            // Status 1 marks success; any other status shows the server message as a toast.
            if (baseStatu.getStatus() == 1) {
                List<MyComment> tempData;
                // Any exception thrown while parsing the data object is caught below, and the hint
                // view is still updated afterwards.
                tempData = AutoParseJsonUtils.parseJson2List(
                        baseStatu.getData()
                                .optJSONArray("messageList").toString(),
                        MyComment.class);
                // optInt gives 0 for a missing key; with totalPage 0 the test 0 >= -1 turns
                // load-more off.
                pageNo = baseStatu.getData().optInt("page");
                totalPage = baseStatu.getData().optInt("totalPage");
                int totalReadedNumber= baseStatu.getData().optInt("totalReadedNumber");
                // For example, page 2 with totalPage 3 gives 2 >= 2, so no further page is
                // offered.
                if(pageNo >= totalPage - 1){
                    mListView.setPullLoadEnable(false);
                }
                // An empty load-more page leaves the current list and selection unchanged; an
                // empty refresh clears both.
                if (tempData != null && (tempData.size() > 0 || !isLoadMore)) {
                    if (!isLoadMore) {
                        mDatas.clear();
                        mRemoveList.clear();
                    }
                    mDatas.addAll(tempData);
                    // The same list object is handed back, so the adapter sees the merged rows.
                    mAdapter.setDatas(mDatas);
                }
                ((MessageActivity) getActivity()).setMessageReadNum(totalReadedNumber, -1);
            } else {
                ToastUtils.show(getActivity(), baseStatu.getMessage(),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showOrHideExceptionView();
    }

    @Override
    public void refreshPage() {
        // Both modes only rebind the rows, so convert applies the checkbox visibility for the
        // current mStatus. Other values do nothing.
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
        // An empty selection shows a toast and opens no dialog.
        if (mRemoveList.isEmpty()) {
            ToastUtils.show(ThreeUOLApplication.context, "未选中任何数据",
                    Toast.LENGTH_SHORT);
        } else {
            String title;
            // When every loaded row is checked, the title asks to delete all. Otherwise it names
            // the count, so 3 checked out of 10 gives "删除3条评论".
            if (mRemoveList.size() == mDatas.size()) {
                // 全选
                title = "删除所有评论？";
            } else {
                title = "删除" + mRemoveList.size() + "条评论";
            }
            createDelDialog(title);
        }
    }

    private void createDelDialog(final String title) {
        // The left button confirms the delete and the right button only closes the dialog.
        NiftyDialogUtil.showConfirmNiftyDialog(mActivity, title, getString(R.string.sure), getString(R.string.cancle), new NiftyDialogUtil.OnConfirmDismissListener() {
            @Override
            public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                dialog.dismiss();
                if (!isDeleting) {// 防止重复点击
                    final RequestParams params = new RequestParams();

                    // The comment ids are joined with a trailing comma, and substring drops the
                    // last one: ids 5 and 9 build "5,9," and send "5,9". delData only opens the
                    // dialog for a non-empty selection, so the string is never empty here.
                    StringBuilder removeValue = new StringBuilder();
                    for (MyComment item : mRemoveList) {
                        removeValue.append(item.getCommentsId() + ",");
                    }
                    params.put("commentsStrId", removeValue.substring(0, removeValue.length() - 1));
                    // Set before the request, so a second confirm made while it runs sends
                    // nothing.
                    isDeleting = true;
                    AsyncDownloadUtils.getJsonByPost(
                            UserInterface.DEL_COMMENT, params, null,
                            new StringHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode,
                                                      String content) {
                                    super.onSuccess(statusCode, content);
                                    BaseStatu baseStatu = BaseStatu
                                            .parseJson(content);
                                    if (baseStatu.getStatus() == 1) {
                                        // removeAll matches rows by MyComment.equals. The
                                        // selection is cleared so later deletes start empty.
                                        mDatas.removeAll(mRemoveList);
                                        mRemoveList.clear();
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        if (EnvUtil.tokenError(
                                                getActivity(),
                                                baseStatu.getStatus(),
                                                baseStatu.getMessage())) {
                                            return;
                                        }
                                        ToastUtils.show(
                                                ThreeUOLApplication.context,
                                                baseStatu.getMessage(),
                                                Toast.LENGTH_SHORT);
                                    }
                                    // Reset here so the next confirmed delete can send a request.
                                    isDeleting = false;
                                    showOrHideExceptionView();
                                }

                                @Override
                                public void onFailure(Throwable error,
                                                      String content) {
                                    super.onFailure(error, content);
                                    // On network failure the list and the selection are kept, so
                                    // the user can confirm again.
                                    isDeleting = false;
                                    ToastUtils
                                            .show(ThreeUOLApplication.context,
                                                    ThreeUOLApplication.context
                                                            .getString(R.string.network_error),
                                                    0);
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
    public List getData() {
        // Can return null before the first successful load.
        return mDatas;
    }

    private void showOrHideExceptionView() {
        // Hides the progress bar on every outcome, whether success, failure or delete.
        mProgressBar.setVisibility(View.INVISIBLE);
        EventBus.getDefault().post(
                position);
        // Three states: null means never loaded, empty means loaded with no rows, and anything
        // else shows the list.
        if (mDatas == null) {// 没有网络
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (mDatas.size() == 0) {// 没有数据
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoMessage();
        } else {
            mListView.setVisibility(View.VISIBLE);
            mExceptionManager.hide();
        }
    }

    /**
     * Builds the line that says who commented or liked, from the comment status. A null item or an
     * unmatched status gives an empty string.
     */
    private String getCommentatorText(MyComment item) {
        if (item == null) {
            return "";
        }
        switch (item.getCommentStatus()) {
            case 1:
                // 我发表了评论并且没有针对谁 status值为1
                return "我评论了";
            case 2:
                // 我发表了评论并且针对谁 status值为2
                return "我评论了 " + item.getToNickname();
            case 3:
                // 谁谁谁评论了我 status值为3
                return item.getToNickname() + " 评论了我";
            case 4:
                // 我点赞了谁的评论 status值为4
                return "我给 " + item.getToNickname() + " 的评论点赞";
            case 5:
                // 我的评论被点赞 status值为5
                return item.getToNickname() + " 给我的评论点赞";
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed to onPageStart is the same one passed to onPageEnd in onPause, so
        // each visit to this screen is recorded as one page view.
        MobclickAgent.onPageStart("我的消息-我的评论");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的消息-我的评论");
    }

}
