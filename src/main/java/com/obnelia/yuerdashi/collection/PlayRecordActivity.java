/*
 * Shows the play record as a pull-to-refresh list of videos, fetched by POST ten per page, and
 * lets the user open or delete entries. init builds the adapter and calls refreshData. loadData
 * asks for a page, and each reply goes through displayData, which updates pageNo, totalPage and
 * mDatas. showOrHideExceptionView then shows either the list or a hint view. Tapping a row opens
 * WeCourseDetailActivity with the video id and title. A long press confirms, then delete posts a
 * removal request behind a cancelable progress dialog and drops the row when the server reports
 * status 1.
 */
package com.obnelia.yuerdashi.collection;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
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
 * 观看记录
 */
public class PlayRecordActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mListView;
    private HintViewManager mManager;
    private ProgressBar mProgressBar;
    private AppProgressDialog mDialog;
    private CommonAdapter<Video> mAdapter;
    /**
     * Stays null until a successful reply reaches displayData. showOrHideExceptionView reads null
     * as the no-network state and an empty list as no records, so this field is never created up
     * front.
     */
    private List<Video> mDatas;

    /**
     * Zero-based index of the last page loaded, and the page count reported by the server.
     * Load-more is possible only while pageNo < totalPage - 1; for example, pageNo 1 with
     * totalPage 3 still allows page 2.
     */
    private int pageNo = 0;
    private int totalPage = 1;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_list2);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (PullToRefreshListView)findViewById(R.id.listview);
        mManager = new HintViewManager(this, null);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows of the pull-to-refresh list come first in the positions, so the
                // position is shifted to index into mDatas. A negative index means a header was
                // tapped and nothing opens.
                int index = position - mListView.getHeaderViewsCount();
                if(index >= 0){
                    Bundle intent = new Bundle();
                    intent.putInt("id", mDatas.get(index).getVideoId());
                    intent.putString("title", mDatas.get(index).getTitle());
                    IntentUtils.startActivity(PlayRecordActivity.this, WeCourseDetailActivity.class, intent);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // index is fixed when the long press happens; delete reads the item at it once the
                // dialog is confirmed.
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

                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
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
        setGrayStatusBar();

        mTvTitle.setText(R.string.play_record);

        // mDatas may still be null here. The adapter receives the real list later through setDatas
        // in displayData.
        mAdapter = new CommonAdapter<Video>(this, R.layout.listitem_video, mDatas) {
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
        // Load-more stays off until loadData's refresh branch turns it on, so paging cannot start
        // before the first request.
        mListView.setPullLoadEnable(false);

        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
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
     * Hides the list behind the hint view's loading state and reloads from page 0. It runs from
     * init and from the hint view's retry click.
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
            // On the last page a load-more does nothing. For example, with pageNo 2 and totalPage
            // 3, 2 >= 2 returns at once. Otherwise it asks for the page after pageNo.
            if (pageNo >= totalPage - 1) {
                return;
            }
            page = pageNo + 1;
        } else {
            // A refresh always requests page 0 again and turns load-more back on; displayData
            // turns it off again if the reply shows a single page.
            page = 0;
            mListView.setPullLoadEnable(true);
        }

        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("size", 10);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_PLAY_RECORD, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Both callbacks stop the refresh and load-more indicators before anything else,
                // so a failed request does not leave them running.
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
                // mDatas is untouched on failure. Rows already loaded stay visible, and if nothing
                // ever loaded the null list shows the no-network hint.
                showOrHideExceptionView();
            }
        });
    }

    private void displayData(boolean isLoadMore, String content){

        // Created on the first reply that arrives, even one with an error status. From then on the
        // empty-record hint is used instead of the no-network hint.
        if(mDatas == null){
            mDatas = new ArrayList<Video>();
        }

        BaseStatu baseStatu = BaseStatu.parseJson(content);
        // When EnvUtil.tokenError returns true, the reply is dropped and paging and rows stay as
        // they were.
        if (EnvUtil.tokenError(this, baseStatu.getStatus(), baseStatu.getMessage())) {
            return;
        }

        // Only status 1 updates paging and rows. Any other status leaves both unchanged.
        if (1 == baseStatu.getStatus()) {
            // Missing keys default to page 0 and totalPage 1, which counts as a single page: 0 >=
            // 1 - 1, so load-more is switched off again.
            pageNo = baseStatu.getData().optInt("page", 0);
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }

            try {
                // The old rows are cleared on a refresh only after a list has been parsed. If the
                // array key is missing, the JSONException is printed and the previous rows remain.
                List<Video> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("playingRecordewList").toString(), Video.class);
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
        // The progress bar is hidden after every reply, success or failure.
        mProgressBar.setVisibility(View.GONE);
        if(mDatas == null){
            mManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        }else if(mDatas.size() <=0 ){
            mManager.showNoPlayRecord();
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
        // The Video object is read once, before the request is sent, and that object is what the
        // success callback removes.
        final Video video = mDatas.get(index);
        param.put("playingRecordStrId", String.valueOf(video.getVideoId()));
        // The returned handle is kept so that cancelling the progress dialog can cancel this
        // request.
        RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_VIDEO_RECORD, param, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                hideDialog();
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                if (1 == baseStatu.getStatus()) {
                    // The row is removed by the item read when the delete was confirmed, so a
                    // reload while the request is in flight cannot remove a different row.
                    mDatas.remove(video);
                    if(mDatas.size()>0){
                        mAdapter.notifyDataSetChanged();
                    }else{
                        // When the last row is deleted, the list widget's showHeaderAndRefresh
                        // runs instead of a plain redraw.
                        mListView.showHeaderAndRefresh();
                    }

                } else {
                    // For a non-success status that is not a token error, the server's message is
                    // shown as a short toast on the application context.
                    if (!EnvUtil.tokenError(PlayRecordActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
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

        // The dialog opens after the request has started. Cancelling the dialog calls cancel on
        // the handle, and since neither callback runs then, the row is kept.
        showDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestHandle.cancel(true);
            }
        });
    }

    /**
     * The dialog is built once and reused. Only its cancel listener is swapped, so a cancel always
     * targets the latest delete request.
     */
    private void showDialog(DialogInterface.OnCancelListener listener) {
        if (mDialog == null) {
            mDialog = new AppProgressDialog(this);
            mDialog.setMessage("正在删除...");
            mDialog.setCancelable(true);
        }
        mDialog.setOnCancelListener(listener);
        mDialog.show();
    }

    private void hideDialog() {

        // Dismisses only a dialog that exists and is showing, so replies that arrive after a
        // cancel do nothing here.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
