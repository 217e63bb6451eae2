/*
 * Lists system messages page by page, with pull-to-refresh, load-more, selection of several rows
 * in edit mode (mStatus 1) for deletion, and a tap that opens the detail screen. mDatas stays null
 * until the first parsed response, and showOrHideExceptionView uses that to tell no-network
 * (null), empty and filled states apart. mRemoveList holds the checked items, so selections
 * survive row recycling. isRefresh blocks overlapping page requests and isDeleting blocks
 * overlapping deletes.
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
import com.obnelia.yuerdashi.model.SystemMessage;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageSystemFragment extends BaseEditFragment implements PullToRefreshListView.PullAndRefreshListViewListener, View.OnClickListener ,
        AdapterView.OnItemClickListener{

    private PullToRefreshListView mListView;
    private CommonAdapter<SystemMessage> mAdapter;

    /**
     * mDatas is null until displayData first runs; mRemoveList is the current selection and never
     * holds the same item twice.
     */
    private List<SystemMessage> mDatas,mRemoveList;
    private ProgressBar mPb;
    private HintViewManager mExceptionManager;

    /**
     * pageNo is the 0-based page last received and totalPage the server's page count; position is
     * the value posted on EventBus, -1 unless the arguments set it.
     */
    private int pageNo = 0, totalPage = 1 , position = -1;
    /**
     * isRefresh is true while a page request is in flight, and isDeleting while a delete request
     * is in flight.
     */
    private boolean isRefresh = false , isDeleting = false;

    @Override
    protected void loadViewLayout(LayoutInflater layoutInflater, ViewGroup parent) {
        mView = layoutInflater.inflate(R.layout.fragment_message_system,parent,false);
    }

    @Override
    protected void findViewById() {
        mListView = (PullToRefreshListView) findViewById(R.id.lv_doctor);
        mPb = (ProgressBar) findViewById(R.id.progressbar);
        mExceptionManager = new HintViewManager(getActivity(), mView);
    }

    @Override
    protected void setListener() {
        mListView.setPullAndRefreshListViewListener(this);
        mListView.setOnItemClickListener(this);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        Bundle args = getArguments();
        if(args != null){
            position = args.getInt("position");
        }

        mRemoveList = new ArrayList<SystemMessage>();
        // mDatas is still null here; rows arrive later through setDatas in displayData.
        mAdapter = new CommonAdapter<SystemMessage>(mActivity,R.layout.listitem_message_system,mDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, final SystemMessage item, int position) {
                helper.setText(R.id.tv_system_msg_title, item.getMessageTitle())
                        .setText(R.id.tv_system_msg_time, item.getTime());
                final CheckBox cb = (CheckBox) helper.getView(R.id.cb_ischeck);
                //code of check box
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean b) {
                        if( b && !mRemoveList.contains(item)){
                            mRemoveList.add(item);
                        }else if(!b && mRemoveList.contains(item)){
                            mRemoveList.remove(item);
                        }
                    }
                });

                if(mRemoveList != null && mRemoveList.contains(item)){
                    cb.setChecked(true);
                }else {
                    cb.setChecked(false);
                }

                // Statuses other than 0 and 1 leave the checkbox visibility as the recycled row
                // had it.
                switch (mStatus){
                    case 0:
                        cb.setVisibility(View.GONE);
                        break;
                    case 1:
                        cb.setVisibility(View.VISIBLE);
                        break;
                }

                ImageView ivNewMsg = (ImageView) helper.getView(R.id.has_new_msg);
                // The has_new_msg icon shows while isReaded() returns true; onItemClick sets it to
                // false, which hides the icon on the next redraw.
                if(item.isReaded()){
                    ivNewMsg.setVisibility(View.VISIBLE);
                }else{
                    ivNewMsg.setVisibility(View.GONE);
                }
            }
        };

        mListView.setAdapter(mAdapter);
        // Load-more stays off until a refresh call to loadData(false) enables it.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        refreshData();
    }

    private void refreshData() {
        // The list stays hidden behind the loading hint until showOrHideExceptionView decides what
        // to show.
        mListView.setVisibility(View.GONE);
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is running, so pull gestures cannot stack requests.
        if(!isRefresh)
            loadData(false);
    }

    @Override
    public void onLoadMore() {
        if(!isRefresh)
            loadData(true);
    }

    //isNext 为是否请求下一页数据
    public void loadData(final boolean isNext) {
        // For a next page, the request is pageNo+1 unless pageNo is already the last index. With
        // pageNo 0 and totalPage 3, page 1 is requested; with pageNo 2 and totalPage 3, nothing is
        // sent. A refresh always asks for page 0.
        int tempPage = 0;
        if(isNext){
            if(pageNo >= totalPage-1) return;
            tempPage = pageNo+1;
        }else {
            tempPage = 0;
            // A refresh turns load-more back on, and displayData turns it off again when the first
            // page is also the last.
            mListView.setPullLoadEnable(true);
        }

        // Set before the request is sent and cleared in both callbacks.
        isRefresh = true;

        RequestBiz.getPagingData(UserInterface.SYSTEM_MSG, tempPage, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                isRefresh = false;
                // A null body stops the pull indicators but leaves the list and hint as they were.
                if (content != null) {
                    displayData(isNext, content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                isRefresh = false;
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
        });
    }

    private void displayData(boolean isNext,String content){
        if(mDatas == null){
            mDatas = new ArrayList<SystemMessage>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        // When tokenError handles the status, nothing else runs, not even showOrHideExceptionView.
        if (!EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())) {
            try {
                // If the data has no messageList array, the toString call throws; the catch below
                // then skips the remaining steps, so pageNo, totalPage and the list stay as they
                // were.
                List<SystemMessage> tempData =
                        AutoParseJsonUtils.parseJson2List(baseStatu.getData().optJSONArray("messageList").toString(), SystemMessage.class);
                // optInt yields 0 for a missing field, so a reply without "totalPage" sets
                // totalPage to 0.
                pageNo = baseStatu.getData().optInt("page");
                totalPage = baseStatu.getData().optInt("totalPage");
                int totalReadedNumber = baseStatu.getData().optInt("totalReadedNumber");

                // With page 2 of totalPage 3, 2 >= 2 disables load-more; with totalPage 0 the
                // bound is -1, so it is always disabled.
                if(pageNo >= totalPage-1){
                    mListView.setPullLoadEnable(false);
                }
                // A null page, or an empty load-more page, leaves mDatas and the selections
                // unchanged; an empty refresh clears both.
                if(tempData != null && (tempData.size() > 0 || !isNext)){
                    if(!isNext) {
                        mDatas.clear();
                        mRemoveList.clear();
                    }
                    mDatas.addAll(tempData);
                    mAdapter.setDatas(mDatas);
                }

                ((MessageActivity)getActivity()).setMessageReadNum(-1,totalReadedNumber);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even after a parse exception, so a first load that fails to parse still
            // ends up on the empty-list state, because mDatas was created above.
            showOrHideExceptionView();
        }
    }

    @Override
    public void refreshPage() {
        // Both statuses just redraw; convert reads mStatus to decide checkbox visibility.
        switch (mStatus){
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
        if(mRemoveList.isEmpty()){
            ToastUtils.show(ThreeUOLApplication.context,"未选中任何数据",Toast.LENGTH_SHORT);
        }else{
            // Selecting every loaded row asks to delete all messages; otherwise the prompt counts
            // the selection, for example "删除3条消息" for 3 of 5 rows.
            String Message = mRemoveList.size() == mDatas.size() ? "删除所有消息？" : "删除"+mRemoveList.size()+"条消息";
            createDelDialog(Message);
        }
    }

    private void createDelDialog(String str){
        // onLeftBtnClick carries out the delete, while onRightBtnClick only dismisses the dialog.
        NiftyDialogUtil.showConfirmNiftyDialog(mActivity, str, getString(R.string.sure), getString(R.string.cancle),
                new NiftyDialogUtil.OnConfirmDismissListener() {

                    @Override
                    public void onRightBtnClick(NiftyDialogBuilder mDialog) {
                        mDialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClick(NiftyDialogBuilder mDialog) {
                        mDialog.dismiss();

                        // A second confirmation while a delete is still pending sends nothing.
                        if(!isDeleting){

                            RequestParams params = new RequestParams();
                            // Ids are joined with commas and the trailing comma is cut off: ids 4
                            // and 7 give "4,7," and then "4,7". delData opens this dialog only
                            // with a non-empty selection.
                            StringBuilder removeValue = new StringBuilder();
                            for(SystemMessage item : mRemoveList){
                                removeValue.append(item.getMessageId()+",");
                            }
                            params.put("messageStrId",removeValue.substring(0,removeValue.length()-1).toString()); //每个删除项的id用逗号隔开
                            isDeleting = true;
                            AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_SYSTEM_MSG, params, null, new StringHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    super.onSuccess(statusCode, content);

                                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                                    if (baseStatu.getStatus() == 1){
                                        // On success the selected items are removed locally
                                        // instead of reloading the page.
                                        mDatas.removeAll(mRemoveList);
                                        mRemoveList.clear();
                                        mAdapter.notifyDataSetChanged();
                                    }else{
                                        if (!EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())) {
                                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                        }else return;
                                    }
                                    // showOrHideExceptionView switches to the empty-list hint if
                                    // the delete removed every row.
                                    isDeleting = false;
                                    showOrHideExceptionView();
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    super.onFailure(error, content);
                                    // The selection is kept, so the user can confirm again.
                                    isDeleting = false;
                                    ToastUtils.show(ThreeUOLApplication.context,ThreeUOLApplication.context.getString(R.string.network_error),Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public List getData() {
        return mDatas;
    }

    private void showOrHideExceptionView(){
        // The progress bar is hidden and position is posted on the default EventBus on every call,
        // whatever state follows.
        mPb.setVisibility(View.INVISIBLE);
        EventBus.getDefault().post(position);
        // null means no response has been parsed yet, which is shown as the no-network state; an
        // empty list shows the no-message state.
        if(mDatas == null){
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        }else if(mDatas.size() == 0){
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoMessage();
        }else{
            mListView.setVisibility(View.VISIBLE);
            mExceptionManager.hide();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position_in, long id) {
        // ListView positions count header views, so subtracting them gives the index into mDatas.
        SystemMessage item = mDatas.get(position_in - mListView.getHeaderViewsCount());
        // The item is marked only locally, and the notifyDataSetChanged call below redraws its
        // row.
        item.setIsReaded(false);
        Bundle bundle = new Bundle();
        bundle.putString("title",item.getMessageTitle());
        bundle.putString("msgId",""+item.getMessageId());
        IntentUtils.startActivityForResult(mActivity, MessageSystemDetailsActivity.class,bundle,0);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause for MobclickAgent to pair start
        // and end.
        MobclickAgent.onPageStart("消息-系统消息");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息-系统消息");
    }
}
