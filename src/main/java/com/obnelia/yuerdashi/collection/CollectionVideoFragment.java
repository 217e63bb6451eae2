/*
 * Shows the user's collected videos in a pull-to-refresh list that loads page by page and lets
 * checked rows be deleted on the server. A refresh or load-more goes through loadData, which asks
 * for a page number; displayData parses the reply and then replaces or extends mDatas. Checkboxes
 * drawn by the adapter, shown only when mStatus is 1, add their rows to mRemoveList. delData and
 * createDelDialog confirm the deletion, post the joined ids, and remove the rows on success. After
 * each reply, showOrHideExceptionView picks the list, the empty text or the network-error view.
 * The flags isRefresh and isDeleting keep requests from overlapping.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.VideoInfo;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CollectionVideoFragment extends BaseEditFragment implements PullToRefreshListView.PullAndRefreshListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView mListView;

    private Button mBtnRefresh;

    private TextView mTvEmptyView;

    private ProgressBar mPb;

    private LinearLayout mLlExceptionView;

    /**
     * Built in init while mDatas is still null; displayData later hands it the real list through
     * setDatas.
     */
    private CommonAdapter<VideoInfo> mAdapter;

    /**
     * Stays null until the first reply reaches displayData, and showOrHideExceptionView reads null
     * as "never loaded", which shows the network-error view.
     */
    private List<VideoInfo> mDatas;

    /**
     * Rows checked for deletion, matched through VideoInfo equality by contains and removeAll; a
     * refresh clears it.
     */
    private List<VideoInfo> mRemoveList;


    /**
     * Zero-based number of the last page received, so with totalPage 3 the pages are 0, 1 and 2.
     */
    private int pageNo = 0;

    /**
     * Starting at 1 makes the last-page test pageNo >= totalPage - 1 true (0 >= 0), so load-more
     * does nothing before the first reply.
     */
    private int totalPage = 1;

    /**
     * 是否在刷新列表或翻页
     */
    private boolean isRefresh = false;

    /**
     * 是否正在删除
     */
    private boolean isDeleting = false;

    /**
     * Read from the arguments and posted on the EventBus after every reply; it stays -1 when there
     * are no arguments.
     */
    private int position = -1;

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_collection_video, container, false);
    }

    @Override
    protected void findViewById() {
        // setListener and init use these views, so they have to be looked up first.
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
        final Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
        }

        mRemoveList = new ArrayList<>();
        // convert runs for every visible row, including recycled ones, so each step below resets
        // state left over from a previous row.
        mAdapter = new CommonAdapter<VideoInfo>(mActivity, R.layout.listitem_collection_video, mDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, final VideoInfo item, int position) {
                helper
                        .setText(R.id.tv_comment_title, item.getTheme())
                        .setText(R.id.tv_exper_position, item.getExpert().isEmpty() ? "" : "专家：" + item.getExpert())
                        .setText(R.id.tv_come_from, item.getComefrom())
                        .setText(R.id.tv_time, item.getTime())
                        .loadImage(R.id.iv_image, item.getImgURL());

                CheckBox cb = (CheckBox) helper.getView(R.id.cb_ischeck);
                // The listener is replaced before setChecked runs, so checking a recycled box
                // cannot add or remove the item of the row that used it before.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked && !mRemoveList.contains(item)) {
                            mRemoveList.add(item);
                        } else if (!isChecked && mRemoveList.contains(item)) {
                            mRemoveList.remove(item);
                        }
                    }
                });

                // The checkbox mirrors mRemoveList, so scrolling away and back keeps the
                // selection.
                if (mRemoveList != null && mRemoveList.contains(item)) {
				    cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}

                // Only modes 0 and 1 change visibility; any other value leaves whatever the
                // recycled view had.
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
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until a refresh turns it on in loadData.
        mListView.setPullLoadEnable(false);

        mListView.showHeaderAndRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button on the network-error view starts a fresh load from page 0.
            case R.id.btn_refresh:
                mListView.showHeaderAndRefresh();

                break;
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is in flight; isRefresh is cleared only by a reply.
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
     * Example: with pageNo 1 and totalPage 4, load-more asks for page 2; with pageNo 3 it returns
     * at once and sends no request.
     */
    public void loadData(final boolean isLoadMore) {
        int targetPage;
        if (isLoadMore) {
            if (pageNo >= totalPage - 1) {
                return;
            }

            targetPage = pageNo + 1;
        } else {
            // A refresh always asks for page 0 and turns load-more back on. displayData turns it
            // off again once the last page is known, and only a reply changes pageNo.
            targetPage = 0;
            mListView.setPullLoadEnable(true);
        }

        // Set before the request, so onRefresh and onLoadMore ignore further calls until onSuccess
        // or onFailure clears it.
        isRefresh = true;
        RequestBiz.getPagingData(UserInterface.MY_COLLECTION_VIDEO, targetPage, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                mListView.stopRefresh(false);

                mListView.stopLoadMore();

                isRefresh = false;

                // A null body clears the loading state but leaves the list and views as they are.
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

                // If data was loaded before, mDatas is non-null and the old list stays on screen;
                // the error view appears only when nothing has loaded yet.
                showOrHideExceptionView();
            }
        });
    }

    private void displayData(boolean isLoadMore, String content) {
        // Created here even if parsing below fails, so from the first reply on,
        // showOrHideExceptionView shows the list or the empty text, never the network error.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        BaseStatu baseStatu = BaseStatu.parseJson(content);
        // Any parsing failure, such as a reply without a "list" array, is caught and logged before
        // pageNo or the list change, and the list keeps its contents.
        try {
            List<VideoInfo> tempData = AutoParseJsonUtils.parseJson2List(baseStatu.getData().optJSONArray("list")
                    .toString(), VideoInfo.class);

            // optInt gives 0 for a missing key; page 0 with totalPage 0 passes 0 >= -1 and turns
            // load-more off.
            pageNo = baseStatu.getData().optInt("page");
            totalPage = baseStatu.getData().optInt("totalPage");

            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }

            // Only a refresh replaces the list and drops the selection, even with an empty page.
            // A load-more appends and keeps any rows already checked.
            if (!isLoadMore) {
                mDatas.clear();
                mRemoveList.clear();
            }
            if (tempData != null && tempData.size() > 0) {
                mDatas.addAll(tempData);
            }
            // Called even when the page was empty, so a refresh that returned nothing empties the
            // adapter.
            mAdapter.setDatas(mDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showOrHideExceptionView();
    }

    @Override
    public void refreshPage() {
        // Both edit modes redraw all rows, so convert shows or hides every checkbox for the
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
            ToastUtils.show(ThreeUOLApplication.context, "未选中任何数据", Toast.LENGTH_SHORT);
        } else {
            // The prompt asks to delete all records when every loaded row is checked, or gives the
            // count otherwise.
            createDelDialog(mRemoveList.size() == mDatas.size() ? "删除所有记录？" : "删除" + mRemoveList.size() + "条记录");
        }
    }

    @Override
    public List getData() {
        // Returns the live list itself, which is null before the first load.
        return mDatas;
    }

    private void createDelDialog(String title) {
        // The left button carries the confirm text, so onLeftBtnClick performs the deletion and
        // onRightBtnClick only closes the dialog.
        NiftyDialogUtil.showConfirmNiftyDialog(mActivity, title, getString(R.string.sure), getString(R.string.cancle), new NiftyDialogUtil.OnConfirmDismissListener() {
            @Override
            public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                dialog.dismiss();

                // A second confirmation while a delete is in flight is ignored.
                if (!isDeleting) {
                    RequestParams params = new RequestParams();
                    StringBuilder removeValue = new StringBuilder();
                    for (VideoInfo item : mRemoveList) {
                        removeValue.append(item.getVideoId() + ",");
                    }
                    // delData opens this dialog only when mRemoveList is non-empty, so there is
                    // always a trailing comma to cut; ids 5 and 9 give "5,9".
                    params.put("collectionStrId", removeValue.substring(0, removeValue.length() - 1));
                    isDeleting = true;
                    AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_COLLECTION_VIDEO, params, null, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);

                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                            // Status 1 counts as success; any other status shows the server's
                            // message and keeps the selection.
                            if (baseStatu.getStatus() == 1) {
                                // Removes the deleted items from the list by equality and then
                                // clears the selection, so the next delete starts empty.
                                mDatas.removeAll(mRemoveList);
                                mRemoveList.clear();
                                mAdapter.notifyDataSetChanged();
                                ToastUtils.show(ThreeUOLApplication.context, "删除成功", Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                            }
                            isDeleting = false;
                            showOrHideExceptionView();
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // The selection is kept, so the user can confirm again once the
                            // network works.
                            isDeleting = false;
                            ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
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

    private void showOrHideExceptionView() {
        // Hides the loading indicator whatever the outcome.
        mPb.setVisibility(View.INVISIBLE);
        EventBus.getDefault().post(position);
        if (mDatas == null) {
            mListView.setVisibility(View.GONE);
            mLlExceptionView.setVisibility(View.VISIBLE);
            mTvEmptyView.setVisibility(View.GONE);
        } else if (mDatas.size() == 0) {
            mListView.setVisibility(View.GONE);
            mLlExceptionView.setVisibility(View.GONE);
            mTvEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mLlExceptionView.setVisibility(View.GONE);
            mTvEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions count the list's header rows, so they are subtracted: with one header,
        // a tap at position 1 opens mDatas item 0.
        VideoInfo videoInfo = mDatas.get(position - mListView.getHeaderViewsCount());
        Bundle bundle = new Bundle();
        // The detail screen gets the video id and theme under the keys "id" and "title".
        bundle.putInt("id", videoInfo.getVideoId());
        bundle.putString("title", videoInfo.getTheme());
        IntentUtils.startActivity(mActivity, WeCourseDetailActivity.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng page tracking under this page name; onPause ends it under the same name, so
        // the two strings must match.
        MobclickAgent.onPageStart("我的收藏-视频");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的收藏-视频");
    }

}
