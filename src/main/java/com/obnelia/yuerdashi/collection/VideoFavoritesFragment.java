/*
 * Lists the user's favourite videos in a pull-to-refresh list, loaded by POST ten per page and
 * read from the reply's list array. A row tap starts WeCourseDetailActivity for a result, and an
 * OK result for that request code reloads the list from the top. loadData sends the page request.
 * displayData updates pageNo, totalPage and mDatas, and showOrHideExceptionView picks between the
 * list and a hint view inside the inflated layout. A long press confirms, then delete posts the
 * removal behind a cancelable progress dialog and drops the row on status 1.
 */
package com.obnelia.yuerdashi.collection;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Video;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 我的收藏-视频
 */
public class VideoFavoritesFragment extends BaseFragment{

    private PullToRefreshListView mListView;
    private CommonAdapter<Video> mAdapter;
    private HintViewManager mManager;
    private ProgressBar mProgressBar;
    /**
     * Null until a reply reaches displayData. showOrHideExceptionView treats null as the
     * no-network case and an empty list as no favourites.
     */
    private List<Video> mDatas;
    private AppProgressDialog mDialog;

    /**
     * Zero-based last loaded page, and the server's page count. Paging continues only while pageNo
     * < totalPage - 1; for example, page 0 of 2 allows one more request.
     */
    private int pageNo = 0;
    private int totalPage = 1;


    @Override
    protected void loadViewLayout(LayoutInflater inflater,ViewGroup container) {
        mView = inflater.inflate(R.layout.include_list, container, false);
    }

    @Override
    protected void findViewById() {
        mListView = (PullToRefreshListView)findViewById(R.id.listview);
        // The hint manager is given the fragment's inflated root, so its hint views live in this
        // fragment's layout.
        mManager = new HintViewManager(getActivity(), mView);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Subtracting the header count maps the list position to an mDatas index. Taps on
                // header rows give a negative index and are ignored.
                int index = position - mListView.getHeaderViewsCount();
                if(index >= 0){
                    Intent intent = new Intent(getActivity(), WeCourseDetailActivity.class);
                    intent.putExtra("id", mDatas.get(index).getVideoId());
                    intent.putExtra("title", mDatas.get(index).getTitle());
                    // Started for a result so that onActivityResult can reload the favourites when
                    // the detail screen finishes with RESULT_OK.
                    startActivityForResult(intent, Constant.REQUEST_CODE_COLLECT_VIDEO);
                    getActivity().overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
                }


            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The index is taken at the moment of the long press. delete reads the Video at
                // that index only after the dialog is confirmed.
                final int index = position - mListView.getHeaderViewsCount();
                if(index < 0){
                    return false;
                }

                AppDialogBuilder.showConfirmDialog2(mContext, null,
                        "确定要删除该视频吗？", getString(R.string.cancel),
                        getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(index);
                            }
                        });

                // Consuming the long press keeps the click listener from also opening the detail
                // screen.
                return true;
            }
        });

        mManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {


        // mDatas can still be null when the adapter is built. displayData later passes the filled
        // list through setDatas.
        mAdapter = new CommonAdapter<Video>(mActivity, R.layout.listitem_video, mDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, Video item, int position) {
                helper.setText(R.id.tv_title, item.getTitle()).
                        setText(R.id.tv_page_view, TypeTransformUtil.parseInt2String(item.getPlayNum())).
                        setText(R.id.tv_like_num, TypeTransformUtil.parseInt2String(item.getPraiseNum())).
                        loadImage(R.id.iv_image, item.getImage());
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(true);
        // Load-more starts disabled; the refresh branch of loadData enables it once a request goes
        // out.
        mListView.setPullLoadEnable(false);

        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的收藏-视频");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的收藏-视频");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode && Constant.REQUEST_CODE_COLLECT_VIDEO == requestCode){
            // An OK result for the collection request code triggers a reload through the list
            // widget's showHeaderAndRefresh.
            mListView.showHeaderAndRefresh();
        }
    }

    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    /**
     * Used from init and from the hint view's retry click. It hides the list, shows the first-load
     * state and requests page 0.
     */
    private void refreshData() {
        mListView.setVisibility(View.GONE);
        mManager.showFirstLoadingList();
        loadData(false);
    }

    /**
     * 加载数据
     *
     * @param isLoadMore 是否加载下一页
     */
    public void loadData(final boolean isLoadMore) {
        int page = 0;
        if (isLoadMore) {
            // A load-more on the last page returns without a request. For example, pageNo 0 with
            // totalPage 1 gives 0 >= 0.
            if (pageNo >= totalPage - 1) {
                return;
            }
            page = pageNo + 1;
        } else {
            // A refresh requests page 0 and turns load-more back on until the reply shows whether
            // more pages exist.
            page = 0;
            mListView.setPullLoadEnable(true);
        }

        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("size", 10);
        AsyncDownloadUtils.getJsonByPost(UserInterface.MY_COLLECTION_VIDEO, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // The indicators are stopped in both callbacks, so each request ends with the list
                // out of its loading state.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                displayData(isLoadMore, content);
                showOrHideExceptionView();
            }


            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                // A failure keeps mDatas as it was, so earlier rows stay, or the no-network hint
                // shows if no reply has succeeded.
                showOrHideExceptionView();
            }
        });
    }

    private void displayData(boolean isLoadMore, String content){

        // The list is created by the first reply of any status, which moves the empty state from
        // no-network to no favourites.
        if(mDatas == null){
            mDatas = new ArrayList<Video>();
        }

        BaseStatu baseStatu = BaseStatu.parseJson(content);
        // A reply that EnvUtil.tokenError reports as a token error changes nothing further here.
        if (EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())) {
            return;
        }

        if (1 == baseStatu.getStatus()) {
            pageNo = baseStatu.getData().optInt("page", 0);
            // Defaults of 0 and 1 describe a single page, which disables load-more because 0 >= 1
            // - 1.
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }

            try {
                // On a refresh the old rows are replaced only if a list was parsed. A missing list
                // key is printed as a JSONException and the old rows remain.
                List<Video> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Video.class);
                if (data != null) {
                    if (!isLoadMore) {
                        mDatas.clear();
                    }
                    mDatas.addAll(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mAdapter.setDatas(mDatas);
        }
    }



    /**
     * 显示或者隐藏异常布局
     */
    private void showOrHideExceptionView(){
        // Runs after every reply, so the progress bar is always hidden once a request ends.
        mProgressBar.setVisibility(View.GONE);
        if(mDatas == null){
            mManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        }else if(mDatas.size() <=0 ){
            mManager.showNoColectWecourse();
            mListView.setVisibility(View.GONE);
        }else{
            mManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除
     */
    private void delete(final int index){
        RequestParams param = new RequestParams();
        // The Video object is read before sending, and that same object is removed on success, not
        // whatever row now sits at the index.
        final Video video = mDatas.get(index);
        param.put("collectionStrId", String.valueOf(video.getVideoId()));
        // The handle is kept for the dialog's cancel listener.
        RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_COLLECTION_VIDEO, param, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                hideDialog();
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                if (1 == baseStatu.getStatus()) {
                    // The item read when the delete was confirmed is removed, so a reload
                    // finishing before this reply cannot remove a different row.
                    mDatas.remove(video);
                    if(mDatas.size()>0){
                        mAdapter.notifyDataSetChanged();
                    }else{
                        // Removing the last favourite hands over to showHeaderAndRefresh instead
                        // of only redrawing the adapter.
                        mListView.showHeaderAndRefresh();
                    }

                } else {
                    // Errors other than a token error show the server message as a short toast.
                    if (!EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())) {
                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideDialog();
                ToastUtils.show(ThreeUOLApplication.context, "删除失败,稍候重试！", Toast.LENGTH_SHORT);
            }
        });

        // The progress dialog opens after the request is sent. Cancelling it cancels the request
        // through its handle, and the row stays.
        showDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestHandle.cancel(true);
            }
        });
    }

    /**
     * Built on first use and reused afterwards. Each call replaces the cancel listener so it
     * points at the current request.
     */
    private void showDialog(DialogInterface.OnCancelListener listener) {
        if (mDialog == null) {
            mDialog = new AppProgressDialog(getActivity());
            mDialog.setMessage("正在删除...");
            mDialog.setCancelable(true);
        }
        mDialog.setOnCancelListener(listener);
        mDialog.show();
    }

    private void hideDialog() {

        // Only dismisses a dialog that exists and is showing, so late replies after a cancel are
        // harmless here.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
